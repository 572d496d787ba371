/*
 * Registers the device for Google Cloud Messaging and reports the registration to a backend push
 * API, storing the result in private SharedPreferences keyed by the app version code. The
 * constructor first checks Play Services. It then reads any stored registration id and member
 * number, and starts a background registration for each one that is missing or was saved under a
 * different version code. Both background tasks call sendRegistrationIdToBackend. It posts the
 * registration id, device identifiers and app id as JSON, and only an HTTP 200 reply causes the id
 * or member number to be saved. Without that reply, the next construction tries again.
 */
package com.cymetec.pointcenter.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.cymetec.pointcenter.R;
import com.cymetec.game.channel.sdk.cls.HttpReturnResult;
import com.cymetec.pointcenter.cls.MemberInfo;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GCManger {

    private static final String TAG               = "GCManger";
    /**
     * Two preference pairs are stored: the member number with its version code, and the
     * registration id with its version code.
     */
    private static final String MEMBER_SEND       = "member_send";
    private static final String MEMBER_APP_VERSION       = "member_appVersion";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_REG_ID      = "registration_id";
    private String              regid;
    private GoogleCloudMessaging gcm;
    private Context             context;
    private String              SENDER_ID;
    /**
     * A value of 0 means no member registration is stored for the current app version.
     */
    private int                 member_no;       // 如果有登入

    public GCManger(Context context){
        this.context = context;
        SENDER_ID = context.getString(R.string.gcm_id);
        // Check device for Play Services APK. If check succeeds, proceed with
        // GCM registration.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(context);
            // ** 註冊id 跟會員id要同時取得 **//
            regid = getRegistrationId(context);

            Log.i(TAG,regid);
            // An empty id means none is stored or it was saved under another version code, so a
            // new registration starts.
            if (regid.isEmpty()) {
                registerInBackground();
            }

            member_no = getMemberNo();
            // Runs independently of the check above, so on a fresh install both background tasks
            // can start and each calls gcm.register.
            if (member_no == 0) {
                registerAndMemberInBackground();
            }

        } else {
            Log.i(TAG,"No valid Google Play Services APK found.");
        }
    }

    private int getMemberNo() {
        final SharedPreferences prefs = getGCMPreferences(context);
        int  memeberID = prefs.getInt(MEMBER_SEND, 0);
        int memberVersion = prefs.getInt(MEMBER_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A version code mismatch counts as not sent, so the member is registered again after each
        // app update.
        if (memberVersion != currentVersion) {
            Log.i(TAG,"App version changed.");
            return 0;
        }
        return memeberID;
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG,"Registration not found.");
            return "";
        }
        // Integer.MIN_VALUE as the default means a missing stored version never matches a real
        // version code.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG,"App version changed.");
            return "";
        }
        return registrationId;
    }

    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(GCManger.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(),0);
            return packageInfo.versionCode;
        }catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found; if it is not, this is turned into an
            // unchecked failure.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerAndMemberInBackground() {
        @SuppressWarnings("unchecked")
        AsyncTask<String,Void,String> task = new AsyncTask<String,Void,String>() {
            @Override
            protected String doInBackground(String... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // gcm.register blocks on the network, which is why it runs inside
                    // doInBackground.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    Log.i(TAG,regid);

                    // 如果有登入的狀況 直接送出註冊資料
                    AuthTokenManger authTokenManger = new AuthTokenManger();
                    // Without an auth token, nothing is sent and the constructor's member check
                    // will run again next time.
                    if (!authTokenManger.existsAuthToken(context)) {
                        return msg;
                    } else {
                        // Loads the logged-in member from stored JSON and sets member_no before
                        // the send, so sendRegistrationIdToBackend picks the member payload and,
                        // on success, storeMember.
                        MemberInfo.setMemberInfo((new Gson()).fromJson(new SharedPreferencesManger(context).getMemberInfoJsonString(),
                            MemberInfo.class));
                        member_no = MemberInfo.getMemberInfo().getMemberNo();
                        // ** 送出backend **//
                        sendRegistrationIdToBackend();
                    }

                }catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        };
        task.execute(null,null,null);

    }

    private void registerInBackground() {

        @SuppressWarnings("unchecked")
        AsyncTask<String,Void,String> task = new AsyncTask<String,Void,String>() {
            @Override
            protected String doInBackground(String... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    Log.i(TAG,regid);

                    // ** 送出backend **//
                    sendRegistrationIdToBackend();
                }catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        };
        task.execute(null,null,null);
    }

    /**
     * Gson uses these field names as JSON keys, for example "RegistrationID" and "WifiMac".
     */
    private class GCMFields{
        private String RegistrationID;
        private String IMEI;
        private String WifiMac;
        private String AdvertisingID;
        private int    AppID;
        private int    DeviceType;

        public int getAppID() {
            return AppID;
        }

        public void setAppID(int appID) {
            AppID = appID;
        }

        public int getDeviceType() {
            return DeviceType;
        }

        public void setDeviceType(int deviceType) {
            DeviceType = deviceType;
        }

        public String getRegistrationID() {
            return RegistrationID;
        }

        public void setRegistrationID(String registrationID) {
            RegistrationID = registrationID;
        }

        public String getIMEI() {
            return IMEI;
        }

        public void setIMEI(String iMEI) {
            IMEI = iMEI;
        }

        public String getWifiMac() {
            return WifiMac;
        }

        public void setWifiMac(String wifiMac) {
            WifiMac = wifiMac;
        }

        public String getAdvertisingID() {
            return AdvertisingID;
        }

        public void setAdvertisingID(String advertisingID) {
            AdvertisingID = advertisingID;
        }
    }

    /**
     * Adds MemberID to the JSON when a member number is known.
     */
    private class GCMAndMemberFields extends GCMFields{
        private int MemberID;

        public int getMemberID() {
            return MemberID;
        }

        public void setMemberID(int memberID) {
            this.MemberID = memberID;
        }
    }

    private void sendRegistrationIdToBackend() {
        // 送出registid到後端
        Resources resources = context.getResources();
        // ** 取出device 硬體網卡mac address **//
        WifiManager wimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wimanager.getConnectionInfo();
        String macAddress = wInfo.getMacAddress();

        // ** 取出IMEI **//
        String IMEI = "";
        TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mngr != null) {
            // getDeviceId can return null, and a null value is replaced by an empty string.
            IMEI = mngr.getDeviceId() == null ? "" : mngr.getDeviceId();
        }
        

        GCMFields gcmFields;
        // ** 有登入狀況 帶入 不同的value **//
        if (member_no != 0) {
            gcmFields = new GCMAndMemberFields();
            ((GCMAndMemberFields) gcmFields).setMemberID(member_no);
        }else {
            gcmFields = new GCMFields();
        }
        gcmFields.setAdvertisingID((new Advertising()).getIdThread(context));
        gcmFields.setRegistrationID(regid);
        // The appId string resource must parse as an integer, or Integer.valueOf throws
        // NumberFormatException.
        gcmFields.setAppID(Integer.valueOf(resources.getString(R.string.appId)));
        gcmFields.setIMEI(IMEI);
        gcmFields.setWifiMac(macAddress);
        gcmFields.setDeviceType(1);
        BaseHttpRequest baseHttpRequest = new BaseHttpRequest();
        HttpReturnResult httpReturnResult = baseHttpRequest.postHttpResponse(context,context.getResources().getString(R.string.api_Push),
            (new Gson()).toJson(gcmFields));
        // With member_no set, only the member pair is saved, not the registration id.
        if (httpReturnResult.getHttpCode() == HttpURLConnection.HTTP_OK) {
            if (member_no == 0) {
                storeRegistrationId(context, regid);
            } else {
                storeMember(context);
            }
        }
    }


    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG,"Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, which suits this background thread.
        editor.commit();
    }

    private void storeMember(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG,"Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(MEMBER_SEND, member_no);
        editor.putInt(MEMBER_APP_VERSION, appVersion);
        editor.commit();
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }
}
