// Stands in for the Facebook Android SDK 3.x com.facebook.Settings: the install ping goes to the backend stand-in.
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public final class Settings {

    /**
     * Sends the install event to a local host, not to Facebook, and only logs the outcome.
     */
    public static void publishInstallAsync(Context context, final String applicationId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost/" + applicationId + "/activities").openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.getOutputStream().write("event=MOBILE_APP_INSTALL".getBytes("UTF-8"));
                    Log.i("Settings", "publishInstall : " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    Log.i("Settings", "publishInstall : " + e);
                }
            }
        }).start();
    }
}
