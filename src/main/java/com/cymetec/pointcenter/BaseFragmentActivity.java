package com.cymetec.pointcenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.request.HttpRequestTool;

/**
 * 基礎FragmentActivity類別：GA紀錄
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HttpRequestTool.initialize(getApplicationContext());
    }

    public void sendGoogleAnalytics(String screenName, GoogleAnalytics googleAnalytics) {
        Log.i("GoogleAnalytics", "screen : " + screenName + " event : " + googleAnalytics.getCategory() + " / "
                + googleAnalytics.getAction() + " / " + googleAnalytics.getLabel());
    }
}
