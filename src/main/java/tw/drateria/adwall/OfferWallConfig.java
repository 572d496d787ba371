/*
 * Holds SDK-wide mutable settings as static fields and sets up the ORM database that the SDK uses.
 */
package tw.drateria.adwall;

import android.content.Context;

import tw.drateria.adwall.activeandroid.ActiveAndroid;
import tw.drateria.adwall.activeandroid.Configuration;
import tw.drateria.adwall.util.AdUtil;

public class OfferWallConfig {

	/*
	 * Application context shared by the SDK
	 */
	public static volatile Context context;

	public static String appKey     = "";
	public static String appName    = "OnlineOfferWall";

	public static String tempDirName = "online_sdk_temp";
	public static String logDirName  = "online_sdk_log";
	
	public static int rootFlag = 0;

	public static String userId = "";
	
	public static int testMode = 0;

	public static Context getContext() {
		return context;
	}
	
	public static void initDatabase(Context ctx) {
		// The database name is AdUtil.md5 of the host package name joined to a fixed suffix, so
		// each host app gets its own name. Version 2 routes upgrades to DataMigration.
		Configuration orm_configuration = new Configuration.Builder(ctx)
			.setDatabaseName(AdUtil.md5(ctx.getPackageName() + "DK_Kl8lg-mg.aTHNGA"))
			.setMigration(new DataMigration())
			.setDatabaseVersion(2)
			.create();

		ActiveAndroid.initialize(orm_configuration);

		// ORM logging is turned off only after initialization has run.
		ActiveAndroid.setLoggingEnabled(false);
	}
}
