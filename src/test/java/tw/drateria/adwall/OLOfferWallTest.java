/*
 * Runs the offer wall as a host app would, on the setup WallTest provides. hasOffer must first
 * report 1. After a simulated new process, openOfferWall must start nothing until resume brings
 * the SDK back, and the opened wall lists four missions. Finally, a config value changed on the
 * backend must reach the saved preferences when the wall is opened again.
 */
package tw.drateria.adwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.drateria.adwall.activity.OLOfferWallActivity;
import tw.drateria.adwall.comm.JsonPrefs;

@RunWith(RobolectricTestRunner.class)
public class OLOfferWallTest extends WallTest {

    @Test
    public void hostAppAsksForOffersThenResumesAndOpensTheWall() throws Exception {
        // An array so the anonymous listener can write to it; -1 means no result yet, and waitFor
        // stops at the first value of 0 or more.
        final int[] state = {-1};
        OLOfferWall.hasOffer(new OLOfferWall.HasMissionListener() {
            @Override
            public void onResult(int s) {
                state[0] = s;
            }
        });
        waitFor(() -> state[0] >= 0);
        assertEquals(1, state[0]);

        newProcess();
        OLOfferWall.openOfferWall(host);
        assertNull("not opened before the SDK is back", shadowOf(host).getNextStartedActivity());
        OLOfferWall.resume(host);
        OLOfferWallActivity wall = openWall();

        ListView list = find(wall.getWindow().getDecorView(), ListView.class);
        // Footer views such as a loading row count in the adapter but are not missions, so they
        // are subtracted.
        assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount());
        String screen = texts(wall.getWindow().getDecorView());
        assertTrue(screen, screen.contains("領取任務\n兌換獎勵\n") && screen.contains("快樂農場\n") && screen.contains("30點\n"));

        // a later change of the server's config, kept for the next start
        backend.state.getAsJsonObject("offerWall").getAsJsonObject("config").addProperty("pointName", "金幣");
        openWall();
        // The new pointName must show up as pointUnit in online_offerwall_config once the reopened
        // wall has fetched the config again.
        waitFor(() -> "金幣".equals(new JsonPrefs("online_offerwall_config").getString("pointUnit", "")));
    }
}
