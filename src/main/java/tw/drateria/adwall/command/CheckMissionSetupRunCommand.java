/*
 * Makes sure a mission's app is installed and has been launched once, launching it when needed.
 * Success always carries code 5, and a missing app fails with code 3.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.controller.ControllerRegistry;
import tw.drateria.adwall.controller.PackageController;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.AdwallLogger;

public class CheckMissionSetupRunCommand extends BaseMissionCommand {

    @Override
    public void run() {
        if (getParams() == null || !(getParams().getValue() instanceof Mission))
            return;

        Mission mission = (Mission) getParams().getValue();

        PackageController packageController = ControllerRegistry.getController(PackageController.class);
        if (!packageController.isInstalled(mission.packageName)) {
            // The known package list may be stale, so it is refreshed once and the check repeated
            // before giving up.
            packageController.refreshPackages();

            if (!packageController.isInstalled(mission.packageName)) {
                AdwallLogger.logWithCaller("CheckMissionSetupRun 1: " + mission.packageName + " -> " + packageController.getKnownPackages().toString());

                getResult().setCode(3);
                notifyFailure();

                return;
            }
        }

        if (mission.launched != 1) {
            boolean launched = AdUtil.launchApp(mission.packageName);

            if (launched) {
                // The flag is set only on the in-memory Mission; this command does not persist it.
                mission.launched = 1;
                AdwallLogger.logWithCaller("CheckMissionSetupRun 3:  " + mission.packageName);
                getResult().setCode(5);
                notifySuccess();
            } else {
                // A failed launch leaves the result code at its default of 0.
                notifyFailure();
            }
        } else {
            AdwallLogger.logWithCaller("CheckMissionSetupRun 4:  " + mission.packageName);
            getResult().setCode(5);
            notifySuccess();
        }
    }

}
