/*
 * Sends one Google Analytics screen-view hit carrying the campaign source and medium extras that
 * TrackingReferrerReceiver puts into the intent. It runs on the IntentService worker thread, one
 * intent at a time.
 */
package com.cymetec.pointcenter.service;

import android.app.IntentService;
import android.content.Intent;

import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.receiver.TrackingReferrerReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

/**
 * 安裝來源 (Google Analytics 活動追蹤的 utm_source / utm_medium)
 */
public class TrackingReferrerService extends IntentService {

    public TrackingReferrerService() {
        super("TrackingReferrerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // "&cs" and "&cm" are the Measurement Protocol campaign source and medium fields; a
        // missing extra sets null. A new tracker is built on every intent.
        GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)).send(new HitBuilders.ScreenViewBuilder()
                .set("&cs", intent.getStringExtra(TrackingReferrerReceiver.UTM_SOURCE))
                .set("&cm", intent.getStringExtra(TrackingReferrerReceiver.UTM_MEDIUM)).build());
    }
}
