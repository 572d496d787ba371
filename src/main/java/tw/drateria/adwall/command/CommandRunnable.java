/*
 * Adapts a command to the pool's Runnable interface, so execute, with its start notification and
 * run, happens on a pool thread.
 */
package tw.drateria.adwall.command;

class CommandRunnable implements Runnable {
	final CommandExecutor executor;
	final BaseCommand command;

	CommandRunnable(CommandExecutor executor, BaseCommand command) {
		this.executor = executor;
		this.command = command;
	}

	@Override
	public void run() {
		command.execute();
	}

}
