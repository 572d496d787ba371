/*
 * Drives the download-missions list against the test backend: it opens the hub, pages the list to
 * its end, ends one mission in the backend's data, pulls to reload, and checks that the list then
 * pages without that mission. It then opens a mission's detail page, where the download button,
 * with no log-in set up, shows the log-in dialog. Each wait uses until, whose lambda returns null
 * to keep polling and a non-null value to stop.
 */
package com.cymetec.pointcenter.mission;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;

import com.cymetec.pointcenter.MissionDetailFragment;
import com.cymetec.pointcenter.MissionScreens;
import com.cymetec.pointcenter.MissionVerTwoFragment;
import com.cymetec.pointcenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest extends MissionScreens {

    @Test
    public void theListPagesByTenAPullReloadsItAndAMissionAsksForALogIn() throws Exception {
        openHub();
        tap(R.id.mission_3);
        pageOf(DownloadFragment.class);
        ListView list = listWith(R.id.earnpoint_customListView, "三國英雄傳");
        // Only the first page is loaded at first: ten rows, counted without the pull header or any
        // loading footer.
        assertEquals(10, missions(list));
        // Each poll scrolls half a list height so the list reaches its end and fetches the next
        // page; the wait ends once twelve mission rows are present.
        until(() -> {
            list.scrollListBy(list.getHeight() / 2); // a user's swipes to the bottom
            return missions(list) == 12 ? true : null;
        });
        // row gives an adapter position that includes the headers; subtracting the header count
        // and adding one makes it a one-based rank, e.g. position 11 with one header gives 11 - 1
        // + 1 = 11.
        assertEquals(11, row(list, "拼圖樂園") - list.getHeaderViewsCount() + 1);

        // The backend's threads read the same data, so the edit is made while holding its lock.
        synchronized (backend) { // meanwhile the first mission ended
            backend.list("missions").get(0).getAsJsonObject().addProperty("EndDate", "2015-01-01T00:00:00.0");
        }
        // The pull below starts from the top of the list, so the list is first scrolled back until
        // its first row shows.
        until(() -> {
            list.scrollListBy(-list.getHeight() / 2);
            return list.getFirstVisiblePosition() == 0 ? true : null;
        });
        // DOWN at y 0, then MOVE and UP at y 3000, all at x 10, is a long pull down from the top
        // that triggers the refresh.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 3000}, {MotionEvent.ACTION_UP, 3000}}) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
        until(() -> missions(list) == 10 && row(list, "三國英雄傳") < 0 ? true : null);
        until(() -> { // the eleven missions left page again
            list.scrollListBy(list.getHeight() / 2);
            return missions(list) == 11 ? true : null;
        });

        tapRow(list, "拼圖樂園");
        pageOf(MissionDetailFragment.class);
        tap(until(() -> {
            Button b = (Button) page().getView().findViewById(R.id.download_button);
            return b.getText().length() > 0 ? b : null;
        }));
        assertEquals(main.getString(R.string.login_reward), dialogText());
        tap(dialog().findViewById(R.id.dialog_right_button));
        pageOf(MissionVerTwoFragment.class);
    }

    /**
     * Counts only mission rows: the adapter's count less header and footer views, so neither the
     * pull header nor a loading footer is counted.
     */
    private static int missions(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
