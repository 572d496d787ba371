/*
 * Checks the install-referrer path end to end under Robolectric. A broadcast carrying the
 * URL-encoded referrer is delivered, and the receiver must start TrackingReferrerService. The test
 * then runs that service's onHandleIntent itself and polls the local Backend until its first
 * recorded hit appears. That hit's cs and cm fields must hold the referrer's utm_source and
 * utm_medium values.
 */
package com.cymetec.pointcenter.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Backend;
import stub.Phone;

/** The Play Store's install referrer reaches Google Analytics' stand-in with the campaign's source and medium. */
@RunWith(RobolectricTestRunner.class)
public class TrackingReferrerServiceTest {

    @Test
    public void installReferrerTracksTheCampaignSourceAndMedium() throws Exception {
        Backend backend = Backend.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .putExtra("referrer", "utm_source%3Dfacebook%26utm_medium%3Dbanner%26utm_term%3D%26utm_campaign%3Dspring"));
            // Broadcasts are queued on the main looper; idling it runs the receiver, so the
            // started service can be read on the next line.
            shadowOf(Looper.getMainLooper()).idle();

            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(TrackingReferrerService.class.getName(), started.getComponent().getClassName());
            // Robolectric only records startService, so the test creates the service and calls
            // onHandleIntent with the same intent directly.
            Robolectric.buildService(TrackingReferrerService.class, started).create().get().onHandleIntent(started);
            // Polls for up to 5000 ms and reads the hits list while holding backend's monitor;
            // null means no hit yet.
            JsonObject hit = Phone.until(() -> {
                synchronized (backend) {
                    JsonArray hits = backend.list("hits");
                    return hits.size() > 0 ? hits.get(0).getAsJsonObject() : null;
                }
            }, 5000);
            assertEquals("facebook", hit.get("cs").getAsString());
            assertEquals("banner", hit.get("cm").getAsString());
        } finally {
            backend.stop();
        }
    }
}
