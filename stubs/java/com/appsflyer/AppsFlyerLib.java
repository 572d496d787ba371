// Stands in for AppsFlyer's old static SDK com.appsflyer.AppsFlyerLib: in-app events are written to the log.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i("AppsFlyerLib", eventName + " : " + eventValue);
    }
}
