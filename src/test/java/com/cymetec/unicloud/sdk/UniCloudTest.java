package com.cymetec.unicloud.sdk;

import android.app.Activity;
import com.cymetec.unicloud.core.ApiClient;
import com.cymetec.unicloud.core.Config;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stub.Backend;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UniCloudTest
{
    @Test
    public void launchAuthorizesThenSendsEventsTheStandInOpensWithTheIssuedToken() throws Exception
    {
        System.setProperty("stub.http.port", "0");
        System.setProperty("stub.ntp.port", "0");
        Backend backend = Backend.start();
        try
        {
            Config.host = "api.service.example";
            Config.port = backend.httpPort();
            SdkClient.init(RuntimeEnvironment.getApplication());
            ApiClient.resetAuth();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            UniCloud.launchApp(activity, "Huanduola", "VERBOSE", "APP01");
            JsonObject launch = event(backend, 0);
            assertEquals(backend.state.getAsJsonObject("uniCloudApps").getAsJsonObject("Huanduola").get("appId"), launch.get("appId"));
            assertEquals("launchApp", launch.getAsJsonObject("eventData").get("event").getAsString());
            assertEquals("APP01", launch.getAsJsonObject("clientInfo").get("channel").getAsString());

            UniCloud.onPause(activity);
            assertEquals("onPause", event(backend, 1).getAsJsonObject("eventData").get("event").getAsString());
        }
        finally
        {
            backend.stop();
            System.clearProperty("stub.http.port");
            System.clearProperty("stub.ntp.port");
        }
    }

    // the i-th event the stand-in opened and kept
    private static JsonObject event(Backend backend, int i) throws InterruptedException
    {
        for (int wait = 0; wait < 100; wait++)
        {
            synchronized (backend)
            {
                JsonArray events = backend.list("uniCloudEvents");
                if (events.size() > i) return events.get(i).getAsJsonObject();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the stand-in kept no event " + i);
    }
}
