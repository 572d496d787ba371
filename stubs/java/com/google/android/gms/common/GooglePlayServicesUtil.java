// Stands in for Play Services' com.google.android.gms.common.GooglePlayServicesUtil: Play Services are present.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
