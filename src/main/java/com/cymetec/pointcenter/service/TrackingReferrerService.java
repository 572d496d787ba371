package com.cymetec.pointcenter.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.cymetec.pointcenter.receiver.TrackingReferrerReceiver;

/**
 * 安裝來源 (Google Analytics 活動追蹤的 utm_source / utm_medium)
 */
public class TrackingReferrerService extends IntentService {

    public TrackingReferrerService() {
        super("TrackingReferrerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("GoogleAnalytics", "campaign source : " + intent.getStringExtra(TrackingReferrerReceiver.UTM_SOURCE)
                + " / medium : " + intent.getStringExtra(TrackingReferrerReceiver.UTM_MEDIUM));
    }
}
