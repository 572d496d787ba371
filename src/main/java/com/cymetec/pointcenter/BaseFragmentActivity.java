/*
 * Base activity for screens. onCreate initialises HttpRequestTool before any subclass code runs,
 * so subclasses must call super.onCreate first. It also offers an analytics event helper.
 */
package com.cymetec.pointcenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.request.HttpRequestTool;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * 基礎FragmentActivity類別：GA紀錄
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not the activity, is passed, so the tool cannot hold this
        // activity through this argument.
        HttpRequestTool.initialize(getApplicationContext());
    }

    public void sendGoogleAnalytics(String screenName, GoogleAnalytics googleAnalytics) {
        // Builds the same category, action and label event as the BaseFragment helper, using a
        // fresh tracker.
        Tracker tracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.EventBuilder(googleAnalytics.getCategory(), googleAnalytics.getAction())
                .setLabel(googleAnalytics.getLabel()).build());
    }
}
