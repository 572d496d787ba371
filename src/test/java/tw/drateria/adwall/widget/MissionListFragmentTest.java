/*
 * Checks that MissionListFragment loads the next page when its list is scrolled to the end, and
 * stops once a page comes back empty. The scroll is simulated by handing the list's own scroll
 * listener a ListView whose last visible row is the footer. Two such scrolls bring the missions
 * from four to six and leave hasMore false.
 */
package tw.drateria.adwall.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.drateria.adwall.WallTest;
import tw.drateria.adwall.activity.OLOfferWallActivity;

@RunWith(RobolectricTestRunner.class)
public class MissionListFragmentTest extends WallTest {

    @Test
    public void scrollingToTheBottomLoadsPagesUntilAnEmptyOne() throws Exception {
        OLOfferWallActivity wall = openWall();
        ListView list = find(wall.getWindow().getDecorView(), ListView.class);
        // the wall pager's first page (FragmentPagerAdapter's tag)
        MissionListFragment fragment = (MissionListFragment) wall.getSupportFragmentManager().findFragmentByTag("android:switcher:" + android.R.id.background + ":0");
        assertEquals(4, fragment.missions.size());
        for (int scroll = 0; scroll < 2; scroll++) {
            // getCount is the missions plus one footer row, and the last visible position equals
            // the mission count, which is that footer row, so the listener sees the bottom.
            ListView atBottom = new ListView(list.getContext()) {
                @Override
                public int getCount() {
                    return fragment.missions.size() + 1;
                }

                @Override
                public int getLastVisiblePosition() {
                    return fragment.missions.size();
                }
            };
            shadowOf(list).getOnScrollListener().onScrollStateChanged(atBottom, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // Waiting for loading to clear keeps each scroll a separate page request.
            waitFor(() -> !fragment.loading);
        }
        // The first scroll adds page two (4 to 6 missions); the second gets an empty third page,
        // which adds nothing.
        assertEquals(6, fragment.missions.size());
        assertFalse("the empty third page ends the paging", fragment.hasMore);
    }
}
