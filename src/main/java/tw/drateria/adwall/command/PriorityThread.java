/*
 * Pool thread that sets its own priority from the factory when it starts, because
 * Process.setThreadPriority applies to the calling thread, and then runs its task.
 */
package tw.drateria.adwall.command;

import android.os.Process;

class PriorityThread extends Thread {
	final CommandExecutor.PoolThreadFactory factory;

	PriorityThread(CommandExecutor.PoolThreadFactory factory, Runnable r, String name) {
		super(r, name);
		this.factory = factory;
	}

	@Override
	public void run() {
		Process.setThreadPriority(factory.priority);
		super.run();
	}

}
