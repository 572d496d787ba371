/*
 * Checks the hub page of the earn-points tab. The first test checks the turning banner and its
 * link, then taps each tile and checks which page it opens. The mission_2 tile is tried without a
 * log-in, so it first shows the log-in dialog. The second test checks that the banner stops
 * turning while another tab is shown and turns again once the hub is back.
 */
package com.cymetec.pointcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.cymetec.pointcenter.mission.ContinueOpenListFragment;
import com.cymetec.pointcenter.mission.DemandFragment;
import com.cymetec.pointcenter.mission.DownloadFragment;
import com.cymetec.pointcenter.mission.InviteFriendFragment;
import com.cymetec.pointcenter.mission.SignFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Phone;

@RunWith(RobolectricTestRunner.class)
public class MissionVerTwoFragmentTest extends MissionScreens {

    @Test
    public void theBannerTurnsAndOpensItsPageAndTheTilesOpenTheirPagesAfterALogInWhereOneIsNeeded() throws Exception {
        openHub();
        ViewPager banner = until(() -> {
            ViewPager pager = (ViewPager) page().getView().findViewById(R.id.viewpager);
            return pager.getAdapter() != null ? pager : null;
        });
        assertEquals(3, banner.getAdapter().getCount()); // api_ADList2: the stand-in's place-2 ads
        until(() -> banner.getCurrentItem() == 1 ? true : null);
        // The banner's pages carry their position as tag, so this finds the page shown at item 1.
        banner.findViewWithTag(1).performClick();
        assertEquals("http://localhost/page/download", shadowOf(main).getNextStartedActivity().getDataString());

        // No member is logged in in this test, so this tile asks for a log-in first.
        tap(R.id.mission_2);
        assertEquals(main.getString(R.string.login_reward), dialogText());
        tap(dialog().findViewById(R.id.dialog_right_button));
        pageOf(SignFragment.class);
        main.onBackPressed();
        // Tiles and the pages they open are matched by index.
        int[] tiles = {R.id.mission_1, R.id.mission_3, R.id.mission_4, R.id.mission_6};
        Class<?>[] pages = {InviteFriendFragment.class, DownloadFragment.class, DemandFragment.class, ContinueOpenListFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            // Waits for the hub again after each back press, so the tap lands on its view.
            pageOf(MissionVerTwoFragment.class);
            tap(tiles[i]);
            pageOf(pages[i].asSubclass(Fragment.class));
            main.onBackPressed();
        }
    }

    @Test
    public void theBannerStopsTurningWhenTheHubIsLeftAndTurnsAgainWhenItIsBack() throws Exception {
        openHub();
        ViewPager left = (ViewPager) page().getView().findViewById(R.id.viewpager);
        until(() -> left.getCurrentItem() == 1 ? true : null);
        tap(((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(3));
        until(() -> page() instanceof AccountFragment ? true : null);
        int shown = left.getCurrentItem();
        // The supplier never gives a value, so this only runs the app for 4.5 seconds.
        Phone.until(() -> null, 4500);
        assertEquals(shown, left.getCurrentItem());

        openHub();
        // The pager is looked up afresh on the reopened hub rather than reusing left.
        ViewPager back = (ViewPager) page().getView().findViewById(R.id.viewpager);
        until(() -> back.getCurrentItem() == 1 ? true : null);
    }
}
