/*
 * Tests the splash screen, LoadingPageActivity, with a Backend started and Phone.install called
 * before each test. Each test builds the activity with Robolectric and steers it by changing the
 * network state, the backend's state or one of its handlers. Outcomes are read from the latest
 * dialog, the next started activity, ShadowProcess's kill record and the backend's "installs"
 * list.
 */
package com.cymetec.pointcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import stub.Backend;
import stub.Phone;

/** The splash: the network gate, the version gate, then the main screen; the Facebook install ping. */
@RunWith(RobolectricTestRunner.class)
public class LoadingPageActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        Phone.install();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void withoutNetworkTheNoNetworkDialogShows() throws Exception {
        // A null active network is the no-network case.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LoadingPageActivity splash = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
        assertEquals(splash.getString(R.string.dialog_no_network_text), text(ShadowDialog.getLatestDialog(), R.id.main_textView));
        // Phone.until returns null when the time runs out, so this asserts that nothing was
        // started within 3000 ms.
        assertNull(Phone.until(() -> shadowOf(splash).getNextStartedActivity(), 3000));
    }

    @Test
    public void aNewerServerVersionAsksForTheUpdateInTheMarket() throws Exception {
        // A VersionCode of 2 in the backend state is treated as newer than the installed app.
        backend.state.addProperty("VersionCode", 2);
        LoadingPageActivity splash = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
        // The update dialog comes after the version request answers, so it is polled for up to 10
        // s.
        Dialog dialog = Phone.until(ShadowDialog::getLatestDialog, 10000);
        assertEquals(splash.getString(R.string.dialog_app_update_text), text(dialog, R.id.main_textView));
        assertEquals(splash.getString(R.string.dialog_app_update_button_text), text(dialog, R.id.dialog_button));
        // Clicking update opens the package's market page and then kills the process.
        dialog.findViewById(R.id.dialog_button).performClick();
        assertEquals("market://details?id=" + splash.getPackageName(), shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // No other screen may start after the update prompt.
        assertNull(Phone.until(() -> shadowOf(splash).getNextStartedActivity(), 3000));
    }

    @Test
    public void theCurrentVersionGoesOnToTheMainScreenAndTheInstallIsPinged() throws Exception {
        LoadingPageActivity splash = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
        Intent next = Phone.until(() -> shadowOf(splash).getNextStartedActivity(), 10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after starting MainActivity.
        assertTrue(splash.isFinishing());
        JsonObject ping = Phone.until(() -> {
            synchronized (backend) {
                // Read under the backend's lock.
                JsonArray installs = backend.list("installs");
                return installs.size() > 0 ? installs.get(0).getAsJsonObject() : null;
            }
        }, 5000);
        // The install event is posted to the path built from the fb_ads_id resource.
        assertEquals("/" + splash.getString(R.string.fb_ads_id) + "/activities", ping.get("path").getAsString());
        assertEquals("MOBILE_APP_INSTALL", ping.get("event").getAsString());
    }

    @Test
    public void aFailedVersionCheckSaysSoAndClosesTheAppInsteadOfStayingOnTheSplash() throws Exception {
        // The version check answers with a 500 error.
        backend.api.put("GetVerCode", r -> Backend.Answer.error(500, "An error has occurred."));
        LoadingPageActivity splash = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
        String noNetwork = splash.getString(R.string.dialog_no_network_text);
        // Only a dialog showing the no-network text ends the wait; any other latest dialog is
        // skipped.
        Dialog dialog = Phone.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.main_textView) != null && noNetwork.equals(text(d, R.id.main_textView)) ? d : null;
        }, 10000);
        dialog.findViewById(R.id.dialog_button).performClick();
        // Dismissing the dialog kills the process rather than leaving the splash on screen.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Helper that returns the text of a TextView inside a dialog, looked up by its view id.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
