// Stands in for Play Services' Google Analytics v4 com.google.android.gms.analytics.GoogleAnalytics: it hands out trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
