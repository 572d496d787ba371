/*
 * Reacts to package install and removal broadcasts by starting InstallService with the package
 * name and an action key: 1 for added, 2 for removed. An install also starts PlayGameTimerService.
 * Changed and replaced broadcasts are matched but do nothing.
 */
package com.cymetec.pointcenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cymetec.pointcenter.service.InstallService;
import com.cymetec.pointcenter.service.PlayGameTimerService;

public class InstallReceiver extends BroadcastReceiver {

	/**
	 * Extra keys under which the package name and the action key are put on the service intent.
	 */
	public static final String INTENT_PACKAGENAME = "packageName";
	public static final String INTENT_ACTION = "action";
	public static final int INTENT_ACTION_ADDED_KEY = 1;
	public static final int INTENT_ACTION_REMOVED_KEY = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		
    String installPackageName = intent.getDataString();
    // The data string is a URI such as "package:com.example.app", and everything after the first
    // colon is kept, giving "com.example.app". Without a colon, indexOf returns -1 and the whole
    // string stays. The broadcast is expected to carry a data URI.
    installPackageName = installPackageName.substring(installPackageName.indexOf(':') + 1);
    
		if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			Intent serviceIntent = new Intent(context, InstallService.class);
			serviceIntent.putExtra(INTENT_PACKAGENAME, installPackageName);
			serviceIntent.putExtra(INTENT_ACTION, INTENT_ACTION_ADDED_KEY);
			context.startService(serviceIntent);
			context.startService(new Intent(context, PlayGameTimerService.class));
		}
		if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			Intent serviceIntent = new Intent(context, InstallService.class);
			serviceIntent.putExtra(INTENT_PACKAGENAME, installPackageName);
			serviceIntent.putExtra(INTENT_ACTION, INTENT_ACTION_REMOVED_KEY);
			context.startService(serviceIntent);
		}
		if(Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {}
		if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {}
	}
}
