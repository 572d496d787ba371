/*
 * Covers the newbie task: whether its hub tile shows depends on the member's creation date and on
 * the isTiro preference, which the app sets at start or at a first Facebook log-in. The task's
 * page lists four steps; a finished step has no click listener, the download and demand steps open
 * their mission lists, and the invite step shows a dialog and then opens the Facebook link. With
 * the server gone when the tile is tapped, the connection error dialog is shown.
 */
package com.cymetec.pointcenter.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cymetec.pointcenter.MissionScreens;
import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.lib.SharedPreferencesManger;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TiroFragmentTest extends MissionScreens {

    @Test
    public void theOpenNewbieTaskHasATileWhoseUnfinishedStepsLeadToTheirMissions() throws Exception {
        synchronized (backend) { // a member since yesterday who has signed in once
            // Created one day ago, in the date pattern the backend's fields use, so the task is
            // open; its deadline shown below is today plus six days, which is the creation day
            // plus seven.
            backend.list("members").get(0).getAsJsonObject().addProperty("Created", LocalDateTime.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.S")));
            // Signed in today, so the first step is already finished.
            backend.list("members").get(0).getAsJsonObject().addProperty("SignLast", LocalDate.now().toString());
        }
        loggedIn(1);
        startApp();
        // isTiro is set some time after the start; waiting for it keeps openHub from reading the
        // hub before the flag is known.
        until(() -> new SharedPreferencesManger(app).isTiro() ? true : null);
        openHub();
        until(() -> page().getView().findViewById(R.id.mission_8).getVisibility() == View.VISIBLE ? true : null);
        tap(R.id.mission_8);
        pageOf(TiroFragment.class);
        View root = until(() -> page().getView().findViewById(R.id.root_layout).isShown() ? page().getView() : null);
        // The page's texts in order, each ended by a newline; the deadline is shown with slashes,
        // hence the replace on the ISO date.
        assertEquals("新手任務\n完成四個步驟送好禮\n任務期限：" + LocalDate.now().plusDays(6).toString().replace('-', '/') + "\n"
                + "1\n完成一次每日簽到\n2\n完成一個下載任務\n3\n完成一個索取任務\n4\n邀請一位好友\n", texts(root));
        ViewGroup steps = (ViewGroup) root.findViewById(R.id.mission_layout);
        assertFalse(steps.getChildAt(0).hasOnClickListeners()); // the sign-in is done
        // Index 0 is null because the finished first step is not tapped; steps 1 and 2 map to the
        // fragment each one opens.
        Class<?>[] pages = {null, DownloadFragment.class, DemandFragment.class};
        for (int i = 1; i < 3; i++) {
            tap(steps.getChildAt(i));
            pageOf(pages[i].asSubclass(Fragment.class));
            // The progress bar going GONE marks the list as loaded, so back is pressed only after
            // the list's requests finish.
            until(() -> page().getView().findViewById(R.id.progressBar).getVisibility() == View.GONE ? true : null); // its list loaded
            main.onBackPressed();
            pageOf(TiroFragment.class);
        }
        // The invite step shows a dialog first; only its button starts the Facebook link, which
        // until waits for.
        tap(steps.getChildAt(3));
        assertEquals(main.getString(R.string.tiro_invite), dialogText());
        tap(dialog().findViewById(R.id.dialog_button));
        assertEquals(main.getString(R.string.url_fb), until(() -> shadowOf(app).getNextStartedActivity()).getDataString());
    }

    @Test
    public void theNewbieTaskOutOfReachOfTheServerShowsTheConnectionError() throws Exception {
        synchronized (backend) { // a member since yesterday
            backend.list("members").get(0).getAsJsonObject().addProperty("Created", LocalDateTime.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.S")));
        }
        loggedIn(1);
        openHub();
        until(() -> page().getView().findViewById(R.id.mission_8).getVisibility() == View.VISIBLE ? true : null);
        // settle answers the hub's pending requests so that stopping the backend affects only the
        // tile's request.
        stub.Phone.settle(); // the hub's own requests (its banner) answered first
        backend.stop(); // the phone loses the server
        tap(R.id.mission_8);
        assertEquals(main.getString(R.string.http_error), dialogText());
    }

    @Test
    public void aFirstLoginShowsTheNewbieTileAtOnce() throws Exception {
        // The property makes the log-in below use a new member's Facebook id; finally clears it so
        // other tests never see it.
        System.setProperty("facebook.user", "100000000000009"); // a new member
        try {
            startApp();
            ((ListView) main.findViewById(R.id.left_drawer)).getChildAt(0).findViewById(R.id.loginout_layout).performClick();
            until(() -> new SharedPreferencesManger(app).isTiro() ? true : null);
        } finally {
            System.clearProperty("facebook.user");
        }
        openHub();
        until(() -> page().getView().findViewById(R.id.mission_8).getVisibility() == View.VISIBLE ? true : null);
    }

    @Test
    public void aClosedNewbieTaskLosesItsTileAtTheNextStart() throws Exception {
        // A true left from the last run; the start has to reset it because member 1 was created
        // long ago.
        new SharedPreferencesManger(app).setTiro(true); // open when the app ran last
        loggedIn(1); // a member since 2015
        startApp();
        until(() -> !new SharedPreferencesManger(app).isTiro() ? true : null);
        openHub();
        // Waits for the pager's adapter so the tile's visibility is read only after the tiles are
        // set up.
        until(() -> ((ViewPager) page().getView().findViewById(R.id.viewpager)).getAdapter() != null ? true : null); // the tiles are in
        assertEquals(View.GONE, page().getView().findViewById(R.id.mission_8).getVisibility());
    }
}
