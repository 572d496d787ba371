package com.cymetec.pointcenter.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The Play Store's install referrer reaches the campaign tracking with its source and medium. */
@RunWith(RobolectricTestRunner.class)
public class TrackingReferrerServiceTest {

    @Test
    public void installReferrerTracksTheCampaignSourceAndMedium() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dfacebook%26utm_medium%3Dbanner%26utm_campaign%3Dspring"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrackingReferrerService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(TrackingReferrerService.class, started).create().get().onHandleIntent(started);
        assertEquals("campaign source : facebook / medium : banner", ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg);
    }
}
