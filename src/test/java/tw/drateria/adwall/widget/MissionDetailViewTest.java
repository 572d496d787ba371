/*
 * Walks one mission through its whole course on the wall against the local Backend. A logged-in
 * member opens the first mission's detail page, takes it, is sent to the Play store, installs the
 * app, tries to run it and claims the reward. Install and launch are simulated with
 * ShadowPackageManager. Progress is read from the action button's label and the latest dialog,
 * which change as each command answers. The test ends by checking the ADD_POINTS broadcast, the
 * member's points on the backend, and the list after a pull to refresh.
 */
package tw.drateria.adwall.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import tw.drateria.adwall.WallTest;
import tw.drateria.adwall.activity.OLCommActivity;
import tw.drateria.adwall.activity.OLOfferWallActivity;
import tw.drateria.adwall.receiver.OLPackageReceiver;
import tw.drateria.adwall.res.TextResources;

@RunWith(RobolectricTestRunner.class)
public class MissionDetailViewTest extends WallTest {

    @Test
    public void takeInstallRunThenClaimTheMission() throws Exception {
        logIn("80001");
        OLOfferWallActivity wall = openWall();
        ListView list = find(wall.getWindow().getDecorView(), ListView.class);
        shadowOf(list).performItemClick(0);
        // The item click only records the started intent, so the detail page is built from it by
        // hand.
        OLCommActivity page = Robolectric.buildActivity(OLCommActivity.class, shadowOf(wall).getNextStartedActivity()).setup().get();
        MissionDetailView detail = find(page.getWindow().getDecorView(), MissionDetailView.class);
        Button action = find(detail.actionButton, Button.class);
        // The button's label comes from TextResources; waiting for text 7 ensures the mission has
        // loaded before it is clicked.
        waitFor(() -> TextResources.getText(7).equals(action.getText().toString()));
        assertTrue(texts(detail).contains("3. 開啟一次後回來領取獎勵"));

        action.performClick();
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(TextResources.getText(24) + "\n"));
        // Once the mission is taken, it has time left on it.
        assertTrue(detail.mission.takeLeftTime > 0);
        // The dialog's StyledButton leads to the store page of the mission's package.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), StyledButton.class).performClick();
        assertEquals("market://details?id=com.example.farm", shadowOf(page).getNextStartedActivity().getDataString());

        // installed from the Play store
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo farm = new PackageInfo();
        farm.packageName = "com.example.farm";
        // installPackage adds the package with no launcher activity, so the first run attempt
        // below must fail.
        packages.installPackage(farm);
        // as the system delivers it (Robolectric's manifest receivers carry no data scheme)
        new OLPackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.farm")));
        // Text 36 is the label once the install has been noticed through the receiver.
        waitFor(() -> TextResources.getText(36).equals(action.getText().toString()));
        // an app with nothing to launch: the run check says to run it first
        action.performClick();
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(TextResources.getText(40) + "\n"));
        // The failed run leaves the label at text 36, so the run can be tried again.
        assertEquals(TextResources.getText(36), action.getText().toString());

        ComponentName main = new ComponentName("com.example.farm", "com.example.farm.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter gives the package a launchable activity, so the next click can
        // open it.
        packages.addIntentFilterForActivity(main, launcher);
        action.performClick();
        waitFor(() -> detail.bonusClaimed);
        assertEquals("the run check opened the app", main, shadowOf(app).getNextStartedActivity().getComponent());
        // The last broadcast sent carries the reward; its achieve extra is a JSON array whose
        // first entry holds the 30-point bonus.
        Intent reward = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("tw.drateria.adwall.ADD_POINTS", reward.getAction());
        assertEquals(30, new JSONArray(reward.getStringExtra("achieve")).getJSONObject(0).getInt("bonus"));
        assertEquals(830, backend.state.getAsJsonObject("offerWall").getAsJsonArray("members").get(0).getAsJsonObject().get("points").getAsInt());

        // back on the wall, pulled down: the mission is done, and the server has closed another one meanwhile
        page.finish();
        // The second offer is marked full on the backend before the refresh, so the refreshed list
        // must reflect it.
        backend.state.getAsJsonObject("offerWall").getAsJsonArray("offers").get(1).getAsJsonObject().addProperty("full", 1);
        PullRefreshView pull = find(list.getRootView(), PullRefreshView.class);
        long t = SystemClock.uptimeMillis();
        // A touch down at y 10, moves to 300 and 600, and an up at 600 drag the list down by 590
        // pixels to start a refresh.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        waitFor(() -> texts(list).contains(TextResources.getText(13) + "\n"));
        // Text 13 showing up marks the refreshed list. The first row must then be the farm
        // mission, ending with text 12.
        assertTrue(texts(list), texts(list).startsWith("快樂農場\n安裝並開啟一次\n30點\n" + TextResources.getText(12) + "\n"));
    }
}
