/*
 * Reads the Google Play services advertising ID and returns "" if any exception occurs.
 */
package com.cymetec.pointcenter.lib;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class Advertising {

	public String getIdThread(Context context) {
		String response = "";
		try {
			// This call blocks and throws when run on the main thread.
			response = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) { 
		}
		return response;
	}
}
