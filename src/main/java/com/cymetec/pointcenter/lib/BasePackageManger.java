/*
 * Reads the installed packages from PackageManager, turns each into a PInfo with label, package
 * name and version, and hands the list to SQLiteManger for storage. A flag in
 * SharedPreferencesManger is set only after the insert reports success.
 */
package com.cymetec.pointcenter.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cymetec.game.channel.sdk.cls.PInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安裝APP列表存入 Database
 */
public class BasePackageManger {
	private Context context;

	public BasePackageManger(Context context) {
		this.context = context;
	}

	/**
	 * @param getSysPackages 是否包含沒有版本名稱的系統套件
	 */
	public void initInstalledApps(boolean getSysPackages) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		ArrayList<PInfo> res = new ArrayList<PInfo>();
		for (PackageInfo p : packs) {
			// With getSysPackages false, packages whose versionName is null are skipped; with
			// true, every installed package is kept.
			if (!getSysPackages && p.versionName == null) {
				continue;
			}
			PInfo newInfo = new PInfo();
			// loadLabel resolves the label shown to users, which can differ from the package name.
			newInfo.setAppname(p.applicationInfo.loadLabel(pm).toString());
			newInfo.setPname(p.packageName);
			newInfo.setVersionName(p.versionName);
			newInfo.setVersionCode(p.versionCode);
			res.add(newInfo);
		}
		// If the insert returns false, the flag stays unchanged and a later call repeats the whole
		// scan.
		if (SQLiteManger.getInstance().insertAppsList(res)) {
			new SharedPreferencesManger(context).setIsSQLiteExistAPPList(true);
		}
	}
}
