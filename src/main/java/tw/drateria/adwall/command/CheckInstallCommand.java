/*
 * Confirms that the package of the Mission passed as the parameter value is installed. The result
 * is code 5 with success when it is installed, and code 3 with failure when it is not. Null
 * params, a non-Mission value or an empty package name return without notifying anyone.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.controller.ControllerRegistry;
import tw.drateria.adwall.controller.PackageController;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.StringUtils;

public class CheckInstallCommand extends BaseMissionCommand {
    @Override
    public void run() {
        if (this.getParams() == null) return;
        if (!(this.getParams().getValue() instanceof Mission)) return;
        Mission mission = (Mission) this.getParams().getValue();
        String packageName = mission.packageName;
        if (StringUtils.isEmpty(packageName)) return;
        PackageController packageController = ControllerRegistry.getController(PackageController.class);
        // The package list is refreshed and checked once more before failing, so an app installed
        // since the last refresh is still found.
        if (!packageController.isInstalled(packageName)) {
            packageController.refreshPackages();
            if (!packageController.isInstalled(packageName)) {
                getResult().setCode(3);
                notifyFailure();
                return;
            }
        }
        getResult().setCode(5);
        notifySuccess();
    }
}
