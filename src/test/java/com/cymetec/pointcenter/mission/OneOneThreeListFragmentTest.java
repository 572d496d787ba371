package com.cymetec.pointcenter.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cymetec.pointcenter.MainActivity;
import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.lib.SharedPreferencesManger;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stub.Backend;
import tw.drateria.adwall.WallTest;
import tw.drateria.adwall.receiver.OLPackageReceiver;

@RunWith(RobolectricTestRunner.class)
public class OneOneThreeListFragmentTest extends WallTest {

    @Test
    public void theTileOpensThe113WallWhoseRewardReachesTheApp() throws Exception {
        MainActivity main = open113List();
        Application app = RuntimeEnvironment.getApplication();
        ListView offers = (ListView) main.findViewById(R.id.earnpoint_customListView);
        // its rows (the pull-to-refresh header above them is folded to no height)
        StringBuilder rows = new StringBuilder();
        // Only data rows are read, from after the headers up to before the footers.
        for (int i = offers.getHeaderViewsCount(); i < offers.getAdapter().getCount() - offers.getFooterViewsCount(); i++) {
            rows.append(texts(offers.getAdapter().getView(i, null, offers)));
        }
        // Each row's texts come in order: name, task, reward, button.
        assertTrue(rows.toString(), rows.toString().startsWith("快樂農場\n安裝並開啟一次\n+30 點\n立即安裝\n料理達人\n"));
        assertTrue(rows.toString(), rows.toString().contains("\n尋寶地圖\n")); // the stand-in's second page of offers too

        // The first offer is the row right after the headers.
        shadowOf(offers).performItemClick(offers.getHeaderViewsCount());
        // the offer loaded: its button has its click listener
        waitFor(() -> main.findViewById(R.id.obtain_offer) != null && main.findViewById(R.id.obtain_offer).hasOnClickListeners());
        Button obtain = (Button) main.findViewById(R.id.obtain_offer);
        obtain.performClick();
        // Confirms the dialog that takes the offer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the offer taken first (the dialog posts its click): its reserve time counts down, then the store
        waitFor(() -> ((TextView) main.findViewById(R.id.offer_reserve_time)).getText().toString().startsWith("任務保留時間："));
        // The store is opened with a market: link to the offer's package.
        assertEquals("market://details?id=com.example.farm", shadowOf(main).getNextStartedActivity().getDataString());

        // The package is installed, so the package manager finds it when the broadcast is handled.
        PackageInfo farm = new PackageInfo();
        farm.packageName = "com.example.farm";
        shadowOf(app.getPackageManager()).installPackage(farm);
        // as the system delivers it (Robolectric's manifest receivers carry no data scheme)
        new OLPackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.farm")));
        // The reward step waits until the backend has recorded the install.
        waitFor(() -> {
            synchronized (backend) { // read as the stand-in's threads write it
                return backend.state.getAsJsonObject("offerWall").getAsJsonArray("actions").toString().contains("install");
            }
        });
        // Once the install is recorded, the offer's button claims the reward.
        assertEquals("領取獎勵", obtain.getText().toString());
        obtain.performClick();
        // the app's receiver logs each reward it gets
        waitFor(() -> ShadowLog.getLogsForTag("offerwalldemo").size() == 6);
        // the reward's message, with its own button
        waitFor(() -> "恭喜您，成功領取獎勵 。".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals("確認", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("offerwalldemo")) logged.append(item.msg).append('\n');
        // The amount 30 matches the row's +30 points, and the last line carries member number 1.
        assertTrue(logged.toString(), logged.toString().contains("amount: 30\nmemo: 王小明\n") && logged.toString().endsWith("user: 1\n"));
        // sent to the app's own receivers only
        Intent reward = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("tw.drateria.adwall.ADD_POINTS", reward.getAction());
        // The broadcast's package is set to the app's own.
        assertEquals(app.getPackageName(), reward.getPackage());
    }

    @Test
    public void anOfferTakenWithNoNetworkSaysSoAndOneTakenWithNoStoreAppOpensNothing() throws Exception {
        MainActivity main = open113List();
        ListView offers = (ListView) main.findViewById(R.id.earnpoint_customListView);
        shadowOf(offers).performItemClick(offers.getHeaderViewsCount());
        // the offer loaded: its button has its click listener
        waitFor(() -> main.findViewById(R.id.obtain_offer) != null && main.findViewById(R.id.obtain_offer).hasOnClickListeners());
        Button obtain = (Button) main.findViewById(R.id.obtain_offer);

        // taken with no network: the wall's network message
        stub.Phone.settle(); // the wall's and the hub's requests answered first
        // Stopped only after the settle above, so no request already made runs into the stopped
        // server.
        backend.stop();
        obtain.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "網路異常，請稍候再重試".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        // back online, on a phone with neither the Play store nor another app for its link
        backend = Backend.start();
        // With activity checks on, a start that no activity resolves throws. The offer must still
        // be taken without it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        obtain.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reserve time still counts down, so the take succeeded even though nothing could open
        // the link.
        waitFor(() -> ((TextView) main.findViewById(R.id.offer_reserve_time)).getText().toString().startsWith("任務保留時間："));
    }

    /** the app from its start, for a logged-in member: the earn-points tab's 113 tile opens the wall's list */
    private MainActivity open113List() throws Exception {
        // the app's start asks the SNTP stand-in at port 123 for the time (the wall's tests move it off)
        stub.Phone.settle(); // the wall's first requests (its initialize's) answered first
        // The property is cleared before the restart, so the new backend answers time on the port
        // the app asks.
        backend.stop();
        System.clearProperty("stub.ntp.port");
        backend = Backend.start();
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        // a logged-in member of the app whose member info is not read yet
        backend.state.getAsJsonObject("tokens").addProperty("T1", 1);
        new SharedPreferencesManger(app).setPointCenterAuthToken("T1");
        new SharedPreferencesManger(app).setIsNewFBLogin(true);
        // the app from its start: the main screen's earn-points tab, the missions hub
        stub.Phone.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        waitFor(() -> main.findViewById(R.id.mission_113) != null);

        main.findViewById(R.id.mission_113).performClick();
        // Waits for the adapter too, since the list view can exist before it is filled.
        waitFor(() -> main.findViewById(R.id.earnpoint_customListView) != null
                && ((ListView) main.findViewById(R.id.earnpoint_customListView)).getAdapter() != null);
        return main;
    }

    @Test
    public void aPullThatFindsNoOffersEndsAndShowsTheEmptyText() throws Exception {
        MainActivity main = open113List();
        ListView offers = (ListView) main.findViewById(R.id.earnpoint_customListView);
        JsonArray all;
        synchronized (backend) { // meanwhile the wall's offers ended
            // A copy is kept to restore later, and the backend's offers are emptied in its place.
            all = backend.state.getAsJsonObject("offerWall").getAsJsonArray("offers").deepCopy();
            backend.state.getAsJsonObject("offerWall").add("offers", new JsonArray());
        }
        pull(offers);
        // Only the header and footer rows are left, with no offer rows.
        waitFor(() -> offers.getAdapter().getCount() == offers.getHeaderViewsCount() + offers.getFooterViewsCount());
        assertTrue(main.findViewById(R.id.no_mission_textView).isShown());
        // The header is back to its resting tip, so the refresh ended even though it found
        // nothing.
        assertEquals("下拉刷新", ((TextView) offers.findViewById(com.cymetec.game.channel.sdk.R.id.lvHeaderTipsTv)).getText().toString());

        synchronized (backend) { // and new ones came
            backend.state.getAsJsonObject("offerWall").add("offers", all);
        }
        pull(offers);
        waitFor(() -> offers.getAdapter().getCount() > offers.getHeaderViewsCount() + offers.getFooterViewsCount());
        assertFalse(main.findViewById(R.id.no_mission_textView).isShown());
    }

    /** a user's pull down from the list's top */
    private static void pull(ListView list) {
        // Down at y 0, three moves of 1000 each to y 3000, then up, all at x 10. Each event uses
        // the same time for down and event time.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_MOVE, 3000}, {MotionEvent.ACTION_UP, 3000}}) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
    }
}
