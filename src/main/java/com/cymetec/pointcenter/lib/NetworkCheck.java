/*
 * Reports the network as available only when an active network exists and is both connected and in
 * the CONNECTED state; a missing ConnectivityManager or active network gives false.
 */
package com.cymetec.pointcenter.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheck {

    private Context context;
    
    public NetworkCheck(Context context){
        this.context = context;
    }
    public boolean isNetworkAvailable() {
        boolean isNetworkAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if ((networkInfo != null) && networkInfo.isConnected() && (networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
                isNetworkAvailable = true;
            }
        }
        return isNetworkAvailable;
    }
}
