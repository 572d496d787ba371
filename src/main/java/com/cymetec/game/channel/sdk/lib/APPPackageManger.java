/*
 * Reads installed packages from the platform PackageManager and converts each into a PInfo,
 * skipping system apps when asked. It passes the whole list to the SQLiteManger singleton in one
 * call. Only after that call returns does it record in SharedPreferencesManger that the app list
 * exists.
 */
package com.cymetec.game.channel.sdk.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cymetec.game.channel.sdk.cls.PInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 取得已安裝的app並寫入SQLite
 */
public class APPPackageManger {

	private Context context;

	public APPPackageManger(Context context) {
		this.context = context;
	}

	/**
	 * @param getSysPackages 是否包含系統app
	 */
	public void initAllInstalledApps(boolean getSysPackages) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		ArrayList<PInfo> res = new ArrayList<PInfo>();
		for (PackageInfo p : packs) {
			// System apps are recognised by the FLAG_SYSTEM bit in the application flags; this
			// filter applies only when getSysPackages is false.
			if (!getSysPackages && (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			PInfo newInfo = new PInfo();
			// loadLabel resolves the user-visible app name through the PackageManager.
			newInfo.setAppname(p.applicationInfo.loadLabel(pm).toString());
			newInfo.setPname(p.packageName);
			newInfo.setVersionName(p.versionName);
			newInfo.setVersionCode(p.versionCode);
			res.add(newInfo);
		}
		SQLiteManger.getInstance().insertAppsList(res);
		new SharedPreferencesManger(context).setIsSQLiteExistAPPList(true);
	}
}
