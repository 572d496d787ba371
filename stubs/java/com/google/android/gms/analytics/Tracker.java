// Stands in for Play Services' Google Analytics v4 com.google.android.gms.analytics.Tracker: each hit is posted with its
// Measurement Protocol fields to the backend stand-in (/collect, kept in its hits).
package com.google.android.gms.analytics;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    /**
     * Posts each hit at once on a new thread and only logs the outcome, unlike the library, which
     * queues hits and dispatches them in batches.
     */
    public void send(Map<String, String> params) {
        final Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder body = new StringBuilder("v=1");
                    for (Map.Entry<String, String> e : hit.entrySet()) {
                        body.append('&').append(e.getKey().substring(1)).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost/collect").openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
                    Log.i("Tracker", "send : " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    Log.i("Tracker", "send : " + e);
                }
            }
        }).start();
    }
}
