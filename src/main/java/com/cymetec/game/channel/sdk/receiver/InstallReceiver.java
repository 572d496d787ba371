/*
 * Turns package-added and package-removed broadcasts into InstallService requests. Each request
 * carries the bare package name and an action key, so the database work happens in the service
 * rather than in onReceive.
 */
package com.cymetec.game.channel.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cymetec.game.channel.sdk.service.InstallService;

public class InstallReceiver extends BroadcastReceiver {
    public static final String INTENT_ACTION = "action";
    public static final String INTENT_PACKAGENAME = "packageName";
    /**
     * Keys start at 1, and Bundle.getInt returns 0 for a missing extra, so an absent key matches
     * neither branch in the service.
     */
    public static final int INTENT_ACTION_ADDED_KEY = 1;
    public static final int INTENT_ACTION_REMOVED_KEY = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        String installPackageName = intent.getDataString();
        // The data string has the form package:<name>, so keeping the text after the first colon
        // turns "package:com.example.app" into "com.example.app".
        installPackageName = installPackageName.substring(installPackageName.indexOf(':') + 1);
        //有新增App
        if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
            Intent i = new Intent(context, InstallService.class);
            i.putExtra(INTENT_PACKAGENAME, installPackageName);
            i.putExtra(INTENT_ACTION, INTENT_ACTION_ADDED_KEY);
            context.startService(i);
        }

        //有刪除App
        if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
            Intent i = new Intent(context, InstallService.class);
            i.putExtra(INTENT_PACKAGENAME, installPackageName);
            i.putExtra(INTENT_ACTION, INTENT_ACTION_REMOVED_KEY);
            context.startService(i);
        }

        //有變更App
        if(Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())){

        }

        //有replace App
        if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())){

        }

    }
}
