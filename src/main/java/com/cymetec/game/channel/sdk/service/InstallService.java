/*
 * Mirrors the device's installed apps into the apps_list table, handling one request at a time on
 * the IntentService worker thread. For an addition it reads the label, version code and version
 * name from PackageManager and upserts them by package name. For a removal it deletes that
 * package's row. Each request reinitialises the SQLiteManger singleton before using it.
 */
package com.cymetec.game.channel.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import com.cymetec.game.channel.sdk.cls.PInfo;
import com.cymetec.game.channel.sdk.lib.SQLiteManger;
import com.cymetec.game.channel.sdk.receiver.InstallReceiver;

public class InstallService extends IntentService {
    public InstallService() {
        super("InstallService");
    }

    /**
     * Used only as a started service, so binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle b = intent.getExtras();
            // A missing action extra reads as 0 and leads to no work.
            int action = b.getInt(InstallReceiver.INTENT_ACTION);
            String packageName = b.getString(InstallReceiver.INTENT_PACKAGENAME);

            //若有新增App
            if (action == InstallReceiver.INTENT_ACTION_ADDED_KEY) {
                // initInstance must come before getInstance, which is null until the first call.
                SQLiteManger.initInstance(this);
                try {
                    // Throws NameNotFoundException if the package is gone by the time the request
                    // runs, for example when it was uninstalled right after install; nothing is
                    // written then.
                    PackageInfo pInfo = getPackageManager().getPackageInfo(packageName, 0);
                    PInfo newInfo = new PInfo();
                    newInfo.setAppname(pInfo.applicationInfo.loadLabel(getPackageManager()).toString());
                    newInfo.setPname(packageName);
                    newInfo.setVersionCode(pInfo.versionCode);
                    newInfo.setVersionName(pInfo.versionName);
                    SQLiteManger.getInstance().insertAppsList(newInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }//若有刪除App
            else if (action == InstallReceiver.INTENT_ACTION_REMOVED_KEY) {
                SQLiteManger.initInstance(this);
                SQLiteManger.getInstance().deleteApp(packageName);
            }

        }

    }
}
