/*
 * Checks that APPPackageManger's scan of installed apps writes the ordinary package to the SDK's
 * SQLite database, keeps the package flagged FLAG_SYSTEM out, and then sets the SharedPreferences
 * flag that the list exists. Both packages go into the shadow package manager before the scan.
 * SQLiteManger.initInstance must run before getInstance is used.
 */
package com.cymetec.game.channel.sdk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.cymetec.game.channel.sdk.cls.PInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APPPackageMangerTest {

	/**
	 * Builds a package whose flags sit on its applicationInfo, where the system flag is read from.
	 */
	private static PackageInfo pack(String name, String version, int flags) {
		PackageInfo p = new PackageInfo();
		p.packageName = name;
		p.versionName = version;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = name;
		p.applicationInfo.flags = flags;
		return p;
	}

	/** 系統app不寫入SDK的資料庫 (遊戲的按鈕由 GameStoreGoodaTest 從 MainActivity 測) */
	@Test
	public void leavesSystemAppsOutOfTheSdkDatabase() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The flag starts false, so the scan below is what sets it.
		assertFalse(new SharedPreferencesManger(ctx).isSQLiteExistAPPList());
		shadowOf(ctx.getPackageManager()).installPackage(pack("com.game.same", "1.0", 0));
		shadowOf(ctx.getPackageManager()).installPackage(pack("com.android.sys", "9", ApplicationInfo.FLAG_SYSTEM));
		SQLiteManger.initInstance(ctx);
		new APPPackageManger(ctx).initAllInstalledApps(false);

		assertEquals("1.0", SQLiteManger.getInstance().selectApps("com.game.same").getVersionName());
		PInfo sys = new PInfo();
		sys.setPname("com.android.sys");
		// contains uses PInfo.equals, so this check can see the system app only if equals matches
		// on the package name set here.
		assertFalse(SQLiteManger.getInstance().selectAppsList().contains(sys));
		assertTrue(new SharedPreferencesManger(ctx).isSQLiteExistAPPList());
	}
}
