/*
 * Maps a numeric mission code to the command class that checks it.
 */
package tw.drateria.adwall.comm;

import tw.drateria.adwall.command.BaseMissionCommand;
import tw.drateria.adwall.command.CheckInstallCommand;
import tw.drateria.adwall.command.CheckMissionIntervalCommand;
import tw.drateria.adwall.command.CheckMissionSetupRunCommand;

public class CommandMapper {
    public static Class<? extends BaseMissionCommand> getCommandClass(int code) {
        // 238 and 250 map to the setup-run check, 246 and 254 to the interval check, and 248 to
        // the install check.
        switch (code) {
            case 238:
            case 250:
                return CheckMissionSetupRunCommand.class;
            case 246:
            case 254:
                return CheckMissionIntervalCommand.class;
            case 248:
                return CheckInstallCommand.class;
            // Unknown codes also get the setup-run check, so the method never returns null.
            default:
                return CheckMissionSetupRunCommand.class;
        }
    }
}
