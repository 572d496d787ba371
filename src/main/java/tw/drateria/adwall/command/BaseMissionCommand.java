/*
 * Mission-related command base whose run does nothing.
 */
package tw.drateria.adwall.command;

public class BaseMissionCommand extends BaseCommand {

    @Override
    public void run() {

    }

}
