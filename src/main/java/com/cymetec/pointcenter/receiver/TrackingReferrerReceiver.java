/*
 * Reads the broadcast's "referrer" string extra, URL-decodes it as UTF-8 and splits it into query
 * parameters. When both utm_source and utm_medium are present, it starts TrackingReferrerService
 * with those two values as extras. Any failure while decoding or parsing is printed and leaves the
 * map null, so no service is started.
 */
package com.cymetec.pointcenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cymetec.pointcenter.service.TrackingReferrerService;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class TrackingReferrerReceiver extends BroadcastReceiver {
  private static final String LOGTAG = TrackingReferrerReceiver.class
      .getSimpleName();
  
  public static final String UTM_SOURCE = "utm_source";
  public static final String UTM_MEDIUM = "utm_medium";

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i(LOGTAG + "_demo", "TrackingReferrerReceiver = " + intent.getStringExtra("referrer"));

    Map<String, String> map = null;
    try {
      // Decoding happens before splitting, so an encoded "%26" or "%3D" in the raw extra also acts
      // as a separator once decoded.
      map = getQueryMap(URLDecoder.decode(intent.getStringExtra("referrer"), "UTF-8"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Hand utm_source and utm_medium to the service only when both are present
    if (map != null && map.get(UTM_SOURCE) != null && map.get(UTM_MEDIUM) != null) {
      Intent serviceIntent = new Intent(context, TrackingReferrerService.class);
      serviceIntent.putExtra(UTM_SOURCE, map.get(UTM_SOURCE));
      serviceIntent.putExtra(UTM_MEDIUM, map.get(UTM_MEDIUM));
      context.startService(serviceIntent);
    }
  }

  private static Map<String, String> getQueryMap(String query) {
    String[] arrayStr = query.split("&");

    Map<String, String> map = new HashMap<String, String>();
    for (String str : arrayStr) {
      String key = str.split("=")[0];
      // A split limit of 2 keeps any "=" inside the value: "a=b=c" gives key "a" and value "b=c".
      // A pair without "=" has no index 1, so it throws; onReceive catches that and nothing is
      // sent. With duplicate keys the later pair wins.
      String value = str.split("=", 2)[1];
      map.put(key, value);
    }
    return map;
  }
}
