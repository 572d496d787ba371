/*
 * Keeps PackageController's package list in step with app install and remove broadcasts. After
 * resuming OLOfferWall, it strips the scheme from the intent's data string and passes the package
 * name to addPackage or removePackage according to the action. Any other action changes nothing.
 */
package tw.drateria.adwall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.drateria.adwall.OLOfferWall;
import tw.drateria.adwall.controller.ControllerRegistry;
import tw.drateria.adwall.controller.PackageController;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.StringUtils;

/**
 * 接收App安裝移除廣播
 */
public class OLPackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 變更資料之前，應先確認是否有執行實體存在
        OLOfferWall.resume(context.getApplicationContext());
        if (intent.getDataString() != null) {
            PackageController appController = ControllerRegistry.getController(PackageController.class);
            // The 8 characters dropped are "package:", so "package:com.example.app" becomes
            // "com.example.app".
            String packageName = intent.getDataString().substring(8); // 去掉開頭的"package:"
            // A data string of exactly "package:" leaves an empty name, so nothing is recorded.
            if (StringUtils.isEmpty(packageName)) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                appController.addPackage(packageName);
                AdwallLogger.flushLog("+ Package add: " + packageName);
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                appController.removePackage(packageName);
                AdwallLogger.flushLog("- Package remove: " + packageName);
            }
        }
    }

}
