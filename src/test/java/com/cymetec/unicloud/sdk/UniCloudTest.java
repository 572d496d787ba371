/*
 * Drives MainActivity through setup, pause and resume, and checks in order the four events the
 * local Backend records under uniCloudEvents. Each event must name MainActivity as its key and
 * carry the appId the backend holds for the Huanduola app. It must also report channel APP01 in
 * its client info. The event helper polls the backend's list under its monitor until the i-th
 * entry exists.
 */
package com.cymetec.unicloud.sdk;

import com.cymetec.pointcenter.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stub.Backend;
import stub.Phone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UniCloudTest
{
    @Test
    public void mainScreenLaunchesPausesAndResumesWithEventsTheStandInOpensWithTheIssuedToken() throws Exception
    {
        Backend backend = Backend.start();
        try
        {
            Phone.install();

            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            main.pause().resume();

            // setup yields launchApp and the first onResume; pause and resume then add onPause and
            // a second onResume.
            String[] events = {"launchApp", "onResume", "onPause", "onResume"};
            for (int i = 0; i < events.length; i++)
            {
                JsonObject event = event(backend, i);
                assertEquals(events[i], event.getAsJsonObject("eventData").get("event").getAsString());
                assertEquals(MainActivity.class.getName(), event.getAsJsonObject("eventData").get("key").getAsString());
                assertEquals(backend.state.getAsJsonObject("uniCloudApps").getAsJsonObject("Huanduola").get("appId"), event.get("appId"));
                assertEquals("APP01", event.getAsJsonObject("clientInfo").get("channel").getAsString());
            }
        }
        finally
        {
            Phone.settle(); // the main screen's requests answered before the stand-in goes
            backend.stop();
        }
    }

    // the i-th event the stand-in opened and kept
    private static JsonObject event(Backend backend, int i) throws Exception
    {
        // Waits up to 10000 ms for the list to grow past index i; a null result is turned into an
        // assertion failure naming the missing index, instead of a NullPointerException later.
        JsonObject event = Phone.until(() -> {
            synchronized (backend)
            {
                JsonArray events = backend.list("uniCloudEvents");
                return events.size() > i ? events.get(i).getAsJsonObject() : null;
            }
        }, 10000);
        if (event == null) throw new AssertionError("the stand-in kept no event " + i);
        return event;
    }
}
