/*
 * Tests routing of notification pushes in MainActivity. The activity is built with the first
 * route's push intent, which also carries url_address. The remaining pushes are then delivered
 * with controller.newIntent while the activity runs, checking the content fragment and the current
 * tab each time. routes() is package-visible, so a subclass can replace the table for another
 * flavour; the test method itself is inherited.
 */
package com.cymetec.pointcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TabHost;

import com.cymetec.pointcenter.service.GcmIntentService.GCMPushType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.Backend;
import stub.Phone;

/** A push opened from its notification: the main screen goes where the push's type says, at start and while it runs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPushTest {

    /** each push type, the page it opens and its tab, in this flavour; the first is opened at start */
    Object[][] routes() {
        // In this flavour, Url and Open land on FlowerPointFragment in tab 1, and Exchange lands
        // on ExchangeFragment in tab 0.
        return new Object[][] {{GCMPushType.Url, FlowerPointFragment.class, 1}, {GCMPushType.Exchange, ExchangeFragment.class, 0},
                {GCMPushType.Open, FlowerPointFragment.class, 1}};
    }

    @Test
    public void eachPushTypeOpensItsPage() throws Exception {
        Backend backend = Backend.start();
        // The finally block settles pending requests and stops the backend even when an assertion
        // fails.
        try {
            Phone.install();
            Object[][] routes = routes();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                    push((GCMPushType) routes[0][0]).putExtra("url_address", "http://localhost/page/event")).setup();
            MainActivity main = controller.get();
            // The url_address of the start push is opened as a started activity with that address
            // as data.
            assertEquals("http://localhost/page/event", shadowOf(main).getNextStartedActivity().getDataString());
            for (int i = 0; i < routes.length; i++) {
                // Route 0 was already delivered in the build intent, so only later routes need
                // newIntent.
                if (i > 0) {
                    controller.newIntent(push((GCMPushType) routes[i][0]));
                }
                assertPage(main, (Class<?>) routes[i][1], (Integer) routes[i][2]);
            }
        } finally {
            Phone.settle(); // the pages' requests answered before the stand-in goes
            backend.stop();
        }
    }

    private static Intent push(GCMPushType type) {
        // The push type, an enum, travels as a Serializable extra, with its name as the title.
        return new Intent().putExtra(MainActivity.GCM_BUNDLE_KEY, type).putExtra(MainActivity.GCM_TITLE, type.name());
    }

    private static void assertPage(MainActivity main, Class<?> page, int tab) throws Exception {
        // Each check waits up to 5 s for the content fragment to become the expected class.
        Fragment shown = Phone.until(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
            return f != null && f.getClass() == page ? f : null;
        }, 5000);
        assertEquals(page, shown.getClass());
        assertEquals(tab, ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
    }
}
