/*
 * Tests MainActivity as started directly with Robolectric, against a backend started before each
 * test. Helpers poll with Phone.until: frames also steps the drawer's scroll, assertPage waits for
 * the visible page and a closed drawer, and kept waits for a backend list entry. The checks cover
 * start-up requests, tab and menu navigation, the shop car badge and Back handling. Each test
 * calls start() itself, so anything placed in the database beforehand is already there when the
 * activity opens.
 */
package com.cymetec.pointcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cymetec.pointcenter.cls.ProductItem;
import com.cymetec.pointcenter.lib.SQLiteManger;
import com.cymetec.pointcenter.lib.SharedPreferencesManger;
import com.cymetec.pointcenter.mission.DownloadFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.Phone;

/** The main screen as the splash opens it: its start-up work, the tabs, the side menu, the shop car and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Backend backend;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        Phone.install();
    }

    @After
    public void tearDown() throws Exception {
        Phone.settle(); // the screens' requests answered before the stand-in goes
        backend.stop();
    }

    @Test
    public void startUpShowsTheAdAndPingsScansRegistersAndLaunchesUniCloud() throws Exception {
        start();
        // The ad dialog is polled until it is both the latest dialog and showing.
        View ad = Phone.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d.findViewById(R.id.ad_imageView) : null;
        }, 10000);
        ad.performClick();
        assertEquals("http://localhost/page/newbie", shadowOf(main).getNextStartedActivity().getDataString());

        // The first recorded open carries Type "4".
        assertEquals("4", kept("opens").get("Type").getAsString());
        JsonObject device = kept("devices");
        // The registration id the activity stored in the GCManger preferences must match the
        // device record it sent.
        assertEquals(main.getSharedPreferences("GCManger", Context.MODE_PRIVATE).getString("registration_id", null),
                device.get("RegistrationID").getAsString());
        // appId is a string resource, parsed to compare with the record's integer.
        assertEquals(Integer.parseInt(main.getString(R.string.appId)), device.get("AppID").getAsInt());
        JsonObject launch = kept("uniCloudEvents");
        assertEquals("launchApp", launch.getAsJsonObject("eventData").get("event").getAsString());
        // The launch event uses the appId found under the Huanduola key of the backend's
        // uniCloudApps state.
        assertEquals(backend.state.getAsJsonObject("uniCloudApps").getAsJsonObject("Huanduola").get("appId"), launch.get("appId"));
        // The app list is saved in the background, so the flag is polled for up to 5 s.
        assertNotNull(Phone.until(() -> new SharedPreferencesManger(main).isSQLiteExistAPPList() ? true : null, 5000));
        assertTrue(SQLiteManger.getInstance().isPackageExistInList(main.getPackageName()));
    }

    @Test
    public void theFourTabsOpenTheirPages() throws Exception {
        start();
        TabHost tabHost = (TabHost) main.findViewById(R.id.tabhost);
        // The screen opens on tab 1, the spend-points page.
        assertPage(FlowerPointFragment.class, 1);
        Class<?>[] pages = {ExchangeFragment.class, FlowerPointFragment.class, MissionVerTwoFragment.class, AccountFragment.class};
        for (int i = 0; i < pages.length; i++) {
            tabHost.getTabWidget().getChildAt(i).performClick();
            assertPage(pages[i], i);
        }
        // The fifth tab's button is hidden; tab 4 hosts the menu-only pages checked below.
        assertEquals(View.GONE, tabHost.getTabWidget().getChildAt(4).getVisibility());
    }

    @Test
    public void theSideMenuOpensAndEachItemGoesWhereItsCodeSays() throws Exception {
        start();
        // Each entry holds a menu row, its page class and tab, plus the expected url_address for
        // web pages.
        Object[][] items = {{R.id.exchange_layout, ExchangeFragment.class, 0}, {R.id.usepoint_layout, FlowerPointFragment.class, 1},
                {R.id.getpoint_layout, MissionVerTwoFragment.class, 2}, {R.id.account_layout, AccountFragment.class, 3},
                {R.id.question_layout, WebFragment.class, 4, main.getString(R.string.url_question)}, {R.id.bug_layout, ReportFragment.class, 4},
                {R.id.about_layout, WebFragment.class, 4, main.getString(R.string.url_about)}};
        for (Object[] item : items) {
            // The menu is reopened every time, since selecting an item must close it.
            openMenu();
            menu((Integer) item[0]).performClick();
            assertPage((Class<?>) item[1], (Integer) item[2]);
            assertFalse(drawerOpen());
            // Only the web page entries carry a fourth element.
            if (item.length > 3) {
                assertEquals(item[3], page().getArguments().getString("url_address"));
            }
        }
        // The Facebook row starts an activity on the url_fb address instead of opening a page.
        menu(R.id.fb_layout).performClick();
        assertEquals(main.getString(R.string.url_fb), shadowOf(main).getNextStartedActivity().getDataString());
        menu(R.id.push_layout).performClick();
        // The push row opens the app's market page.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        assertEquals(main.getString(R.string.leftmenu_login), loginout());
        menu(R.id.loginout_layout).performClick();
        // Logging in finishes asynchronously, so the label is polled for up to 10 s until it reads
        // logout.
        Phone.until(() -> loginout().equals(main.getString(R.string.leftmenu_logout)) ? true : null, 10000);
        assertEquals(main.getString(R.string.leftmenu_logout), loginout());
        menu(R.id.loginout_layout).performClick();
        // Logging out is immediate: a toast appears and the label returns to login.
        assertEquals(main.getString(R.string.leftmenu_logout_success), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.leftmenu_login), loginout());
    }

    @Test
    public void theShopCarBadgeShowsTheCartCountAndOpensTheCart() throws Exception {
        // The database is initialised and filled before start, so the badge counts these two rows
        // on opening.
        SQLiteManger.initInstance(RuntimeEnvironment.getApplication());
        for (int id : new int[] {101, 103}) {
            ProductItem item = new ProductItem();
            item.setProductId(id);
            item.setProductType(2);
            item.setPicture("http://localhost/img/p" + id + ".jpg");
            SQLiteManger.getInstance().insertShopCar(item);
        }
        start();
        TextView badge = (TextView) main.findViewById(R.id.shopcarsum_textView);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        main.findViewById(R.id.shopcar_layout).performClick();
        // The shop car page also opens under tab 4.
        assertPage(ShopCarListFragment.class, 4);
    }

    @Test
    public void backLeavesTheDetailPageThenTheMenuThenAsksToExit() throws Exception {
        start();
        ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        assertPage(MissionVerTwoFragment.class, 2);
        // mission_3 opens a detail page, DownloadFragment, while tab 2 stays current.
        main.findViewById(R.id.mission_3).performClick();
        assertPage(DownloadFragment.class, 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sidemenu_back_imageView).getVisibility());

        // The first Back leaves the detail page and restores the menu icon.
        main.onBackPressed();
        assertPage(MissionVerTwoFragment.class, 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sidemenu_imageView).getVisibility());
        openMenu();
        // With the drawer open, Back closes it rather than asking to exit.
        main.onBackPressed();
        assertNotNull(frames(() -> drawerOpen() ? null : true, 5000));

        // With no detail page and a closed drawer, Back shows the exit dialog; its right button
        // kills the process.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(main.getString(R.string.exit), ((TextView) exit.findViewById(R.id.main_textView)).getText().toString());
        exit.findViewById(R.id.dialog_right_button).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This gives the activity one second of clock for its start-up requests.
        Phone.until(() -> null, 1000);
    }

    private void openMenu() throws Exception {
        main.findViewById(R.id.sidemenu_imageView).performClick();
        // Fails if the drawer is not open within 5 s.
        assertNotNull(frames(() -> drawerOpen() ? true : null, 5000));
    }

    /** a view of the side menu's row */
    private View menu(int id) {
        // The menu's rows all live in the ListView's first child.
        return ((ListView) main.findViewById(R.id.left_drawer)).getChildAt(0).findViewById(id);
    }

    private String loginout() {
        return ((TextView) menu(R.id.loginout_textView)).getText().toString();
    }

    private boolean drawerOpen() {
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    /** runs the clock until the value comes; at each step the drawer slides on as a drawn frame would move it */
    private <T> T frames(Supplier<T> value, long millis) throws Exception {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        return Phone.until(() -> {
            drawer.computeScroll();
            return value.get();
        }, millis);
    }

    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    /** the page shown in the tab after the change settles */
    private void assertPage(Class<?> page, int tab) throws Exception {
        // The assertions after the wait report the mismatch if the page never settles within 5 s.
        frames(() -> page() != null && page().getClass() == page && page().isVisible() && !drawerOpen() ? true : null, 5000);
        assertEquals(page, page().getClass());
        assertTrue(page().isVisible());
        assertEquals(tab, ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
    }

    /** the first entry of a list of the stand-in's state, once it is there */
    private JsonObject kept(String list) throws Exception {
        // Read under the backend's lock, with up to 10 s for the entry to arrive.
        return Phone.until(() -> {
            synchronized (backend) {
                JsonArray a = backend.list(list);
                return a.size() > 0 ? a.get(0).getAsJsonObject() : null;
            }
        }, 10000);
    }
}
