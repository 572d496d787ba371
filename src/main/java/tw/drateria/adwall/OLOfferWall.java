/*
 * Lets the host app check for offers, set up the offer-wall SDK and open its screen, with shared
 * state kept in OfferWallConfig and DeviceToken. initialize stores one application context, reads
 * the app key from manifest meta-data when none is set yet, records the root flag, sets up the
 * database, and loads the saved device token before setting the user identifier and memo. It then
 * fills in a serial and Android ID only where they are empty, saves them, and marks the SDK
 * initialized. resume repeats most of this but does not reload preferences or set the user
 * identifier and memo, and it sets up the database only when the SDK is not yet initialized.
 * openOfferWall does nothing until one of the two has completed.
 */
package tw.drateria.adwall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import tw.drateria.adwall.activity.OLOfferWallActivity;
import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.command.CommandExecutor;
import tw.drateria.adwall.command.HasMissionCommand;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.StringUtils;

public final class OLOfferWall {
	
	/**
	 * Set to true only at the end of initialize or resume; an early return for a missing app key
	 * leaves it unchanged.
	 */
	public static boolean initialized = false;
	
	/**
	 * Query whether there are offers in OfferWall
	 * 
	 * @param listener the callback when check completed 
	 */
	public static void hasOffer(HasMissionListener listener) {
		// HasOfferCallback reports the outcome to the listener as 1 on success and 0 on failure.
		CommandExecutor.getInstance().execute(HasMissionCommand.class, new HasOfferCallback(listener));
	}
	
	/**
	 * Initialize OnLineOfferWall
	 * 
	 * The app key is read from this meta-data in AndroidManifest.xml
	 * <pre>
	 * {@code
	 * <meta-data android:name="online_offerwall_app_key" android:value="yourAppKey" />
	 * }
	 * </pre>
	 * 
	 * @param context Main application's context (will share from application level)
	 * @param uidString User identifier
	 * @param memoString Memo string stored along with the user identifier
	 */
	public static void initialize(Context context, String uidString, String memoString) {
		// Only the first non-null context is kept, so later calls never replace the shared
		// context, and a null context skips this step.
		if (context != null && OfferWallConfig.context == null) {
			Context applicationContext = context.getApplicationContext();
			
			if (applicationContext == null) {
				applicationContext = context;
			}

			// Shared application by SDK 
			OfferWallConfig.context = applicationContext;
		}

		// The manifest lookup runs only while the app key is empty; a missing meta-data key or any
		// exception logs and returns before anything else is set up.
		if (StringUtils.isEmpty(OfferWallConfig.appKey)) {
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA); 

				if (!ai.metaData.containsKey("online_offerwall_app_key")) {
					AdwallLogger.logMessage("OLOfferWall: Undefine meta-data");
					return;
				}

				OfferWallConfig.appKey = ai.metaData.getString("online_offerwall_app_key");
				// Replaces the default appName with the host package name.
				OfferWallConfig.appName = context.getPackageName();
			} catch (Exception e) {
				AdwallLogger.logMessage(e.getMessage());
				return;
			}
		}
	
		// Check rooted device
		OfferWallConfig.rootFlag = AdUtil.isRooted() ? 1 : 0;
		
		// Init database
		OfferWallConfig.initDatabase(context);
		
		// Load application preferences
		DeviceToken.getInstance().loadFromPreferences();

		// Set UserIdent
		DeviceToken.getInstance().setUserIdent(uidString);

		// Set memo
		DeviceToken.getInstance().setMemo(memoString);
		
		// SerialId
		if (StringUtils.isEmpty(DeviceToken.getInstance().getSerial()) == true) {
			// Only when no serial is held yet: the telephony device ID is tried first, then the
			// Wi-Fi MAC address, and an empty string is stored if the MAC is null.
			TelephonyManager tel = (TelephonyManager)OfferWallConfig.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String devSerial = tel.getDeviceId();

            if (StringUtils.isEmpty(devSerial) == true) {
            	WifiManager wifiManager = (WifiManager)OfferWallConfig.getContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                devSerial = wInfo.getMacAddress()!= null ? wInfo.getMacAddress() : "";
            }
            
			DeviceToken.getInstance().setSerial(devSerial);
		}
		
		// AndroidId
		if (StringUtils.isEmpty(DeviceToken.getInstance().getAndroidId()) == true) {
			// Looked up only when DeviceToken holds no Android ID, so an existing value is kept.
			String androidId = Secure.getString(OfferWallConfig.getContext().getContentResolver(), Secure.ANDROID_ID);
			
			DeviceToken.getInstance().setAndroidId(androidId);				
		}

		// Save application preferences
		DeviceToken.getInstance().saveToPreferences();
		
		// Reached only after the token is saved, which lets openOfferWall proceed.
		initialized = true;
	}
	
    public static boolean isInitialized() {
    	return initialized;
    }
    
	/**
	 * Open OnLineOfferWall, shows offer wall on the screen
	 * 
	 * @param context
	 */
	public static void openOfferWall(Context context) {
		// Without initialization, this logs and returns without starting the activity.
		if (OLOfferWall.initialized == false) {
			AdwallLogger.logMessage("OLOfferWall wasn't initialize!");
			return;
		}
		
        // The intent carries no extra flags, so the caller's context must be able to start an
        // activity directly.
        Intent intent = new Intent(context, OLOfferWallActivity.class);
        context.startActivity(intent);		
	}

	/**
	 * Re-applies the SDK configuration and device identifiers,
	 * initializing the database if it wasn't done yet
	 */
	public static void resume(Context context) {
		// Follows the same rule as initialize: the first non-null context wins.
		if (context != null && OfferWallConfig.context == null) {
			Context applicationContext = context.getApplicationContext();
			
			if (applicationContext == null) {
				applicationContext = context;
			}

			// Shared application by SDK 
			OfferWallConfig.context = applicationContext;
		}

		if (StringUtils.isEmpty(OfferWallConfig.appKey)) {
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA); 

				if (!ai.metaData.containsKey("online_offerwall_app_key")) {
					AdwallLogger.logMessage("OLOfferWall: Undefine meta-data");
					return;
				}

				OfferWallConfig.appKey = ai.metaData.getString("online_offerwall_app_key");
				OfferWallConfig.appName = context.getPackageName();
			} catch (Exception e) {
				AdwallLogger.logMessage(e.getMessage());
				return;
			}
		}
	
		// Check rooted device
		OfferWallConfig.rootFlag = AdUtil.isRooted() ? 1 : 0;
		
		// Init database
		if (initialized == false) {
			// Skipping this after initialization avoids setting up the database a second time.
			OfferWallConfig.initDatabase(context);
		}
		
		// SerialId
		if (StringUtils.isEmpty(DeviceToken.getInstance().getSerial()) == true) {
			TelephonyManager tel = (TelephonyManager)OfferWallConfig.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String devSerial = tel.getDeviceId();

            if (StringUtils.isEmpty(devSerial) == true) {
            	WifiManager wifiManager = (WifiManager)OfferWallConfig.getContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                devSerial = wInfo.getMacAddress()!= null ? wInfo.getMacAddress() : "";
            }
            
			DeviceToken.getInstance().setSerial(devSerial);
		}
		
		// AndroidId
		if (StringUtils.isEmpty(DeviceToken.getInstance().getAndroidId()) == true) {
			String androidId = Secure.getString(OfferWallConfig.getContext().getContentResolver(), Secure.ANDROID_ID);
			
			DeviceToken.getInstance().setAndroidId(androidId);				
		}

		// Save application preferences
		DeviceToken.getInstance().saveToPreferences();
		
		// Marks the SDK initialized even if initialize was never called.
		initialized = true;
	}
	
	/**
	 * onResult receives 1 when the HasMissionCommand succeeds and 0 when it fails.
	 */
	public static abstract class HasMissionListener {
		public abstract void onResult(int state);
	}

}
