/*
 * Drives logging in and out and the account tab's four pages inside MainActivity, against a
 * Backend whose JSON state the tests both seed and read back. Each test first arranges the phone's
 * side: logIn writes a token into the Backend's tokens and SharedPreferences, call makes API
 * requests over HTTP under that token, and addToCart writes the SQLite cart. Only then does
 * start() build MainActivity. page() is the fragment in the tab content, and text() and item()
 * look inside its view. click() idles 600 ms before each tap because the app ignores a second tap
 * within 0.5 s.
 */
package com.cymetec.pointcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.cymetec.pointcenter.cls.MissionJoinResponse;
import com.cymetec.pointcenter.cls.ProductItem;
import com.cymetec.pointcenter.lib.SQLiteManger;
import com.cymetec.pointcenter.lib.SharedPreferencesManger;
import com.cymetec.pointcenter.mission.SignFragment;
import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.Phone;

/** Log in and out, and the account tab with its four pages, from the main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A new Backend for each test, read back through state and list("members").
     */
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
        // Cleared so the login user set by one test does not reach the next.
        System.clearProperty("facebook.user");
    }

    @Test
    public void logInFromTheAccountTabShowsTheNewMemberWithTheFirstLoginPointsAndTheFourPages() throws Exception {
        // Set before start() so it is in place when the login runs.
        System.setProperty("facebook.user", "100000000000009");
        start();
        tab(3);
        click(item(R.string.leftmenu_login));
        until(() -> page() instanceof AccountFragment && text(R.id.name_textView) != null);
        assertEquals("會員3", text(R.id.name_textView));
        // A new member's first login gives 100 points.
        assertEquals("點數：100", text(R.id.point_textView));
        assertEquals("FB ID：100000000000009", text(R.id.fb_textView));
        for (int label : new int[] {R.string.myinfo_green_target, R.string.mypmission_green_target,
                R.string.mypointearn_green_target, R.string.mypointuse_green_target}) {
            assertNotNull(item(label));
        }
        assertEquals(main.getString(R.string.account_login_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.leftmenu_logout), loginout());
    }

    @Test
    public void aGatedTileAsksToLogInThenOpens() throws Exception {
        start();
        tab(2);
        // While logged out, the mission_2 tile asks for a login. The right button logs in and
        // opens SignFragment, and member 1's record then gets FirstLogin.
        click(main.findViewById(R.id.mission_2));
        Dialog ask = dialog(main.getString(R.string.login_reward));
        assertEquals(main.getString(R.string.dialog_default_cancel_button_text), ((TextView) ask.findViewById(R.id.dialog_left_button)).getText().toString());
        click(ask.findViewById(R.id.dialog_right_button));
        until(() -> page() instanceof SignFragment);
        assertEquals(main.getString(R.string.leftmenu_logout), loginout());
        until(() -> member(1).has("FirstLogin"));
    }

    @Test
    public void logOutFromTheMenuClearsTokenAndCartAndAnOldStyleLoginIsLoggedOutAtStart() throws Exception {
        // Seeded before start(), so the app starts logged in with one item in the cart.
        logIn(1);
        addToCart(101);
        start();
        assertEquals("1", main.getShopCarSumTextView().getText().toString());
        // Logging out from the drawer clears the stored token and the cart table, and hides the
        // cart badge.
        menu(R.id.loginout_layout).performClick();
        assertNull(new SharedPreferencesManger(main).getPointCenterAuthToken());
        assertEquals(0, SQLiteManger.getInstance().getCount("shop_car"));
        until(() -> main.getShopCarSumTextView().getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.leftmenu_logout_success), ShadowToast.getTextOfLatestToast());

        logIn(1);
        // With the flag false and a mission row added, the next start logs the member out. It
        // clears the token, cart and mission_list, and closes the active Session.
        new SharedPreferencesManger(main).setIsNewFBLogin(false); // a login of the app's earlier versions
        addToCart(101);
        SQLiteManger.getInstance().insertMissionListForAsk(new Gson().fromJson("{TaskID:'2001',TaskType:'1'}", MissionJoinResponse.class), 1);
        Phone.install();
        start();
        assertNull(new SharedPreferencesManger(main).getPointCenterAuthToken());
        assertEquals(0, SQLiteManger.getInstance().getCount("shop_car"));
        assertEquals(0, SQLiteManger.getInstance().getCount("mission_list"));
        assertTrue(Session.getActiveSession().isClosed());
        assertEquals(main.getString(R.string.leftmenu_login), loginout());
    }

    @Test
    public void myInfoRefusesAnEmptyMobileThenStoresTheEditsAndShowsThemNextTime() throws Exception {
        logIn(1);
        start();
        account(R.string.myinfo_green_target);
        assertEquals("1990-05-01", text(R.id.birthday_editText));
        assertEquals("0912345678", text(R.id.mobile_editText));
        assertTrue(((RadioButton) page().getView().findViewById(R.id.male_radioButton)).isChecked());

        ((EditText) page().getView().findViewById(R.id.mobile_editText)).setText("");
        click(page().getView().findViewById(R.id.submit_button));
        Phone.until(() -> null, 500);
        assertNull(dialog(main.getString(R.string.myinfo_submit_success)));
        assertEquals("0912345678", member(1).get("Mobile").getAsString());

        page().getView().findViewById(R.id.birthday_editText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (1991, 1, 3) is 3 February and is sent as
        // "1991-02-03".
        picker.updateDate(1991, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) page().getView().findViewById(R.id.email_editText)).setText("ming+2@example.com");
        ((EditText) page().getView().findViewById(R.id.mobile_editText)).setText("0911222333");
        ((EditText) page().getView().findViewById(R.id.address_editText)).setText("高雄市前鎮區中山二路2號");
        ((RadioGroup) page().getView().findViewById(R.id.gender_radioGroup)).check(R.id.female_radioButton);
        click(page().getView().findViewById(R.id.submit_button));
        until(() -> dialog(main.getString(R.string.myinfo_submit_success)) != null);
        JsonObject m = member(1);
        // The female radio button is stored as Sex "f".
        assertEquals("f 1991-02-03 ming+2@example.com 0911222333 高雄市前鎮區中山二路2號", m.get("Sex").getAsString() + " " + m.get("Birthday").getAsString()
                + " " + m.get("Email").getAsString() + " " + m.get("Mobile").getAsString() + " " + m.get("Address").getAsString());

        // Back returns to the account page. Reopening My Info must show the stored values, not the
        // first ones.
        main.onBackPressed();
        account(R.string.myinfo_green_target);
        assertEquals("1991-02-03", text(R.id.birthday_editText));
        assertEquals("ming+2@example.com", text(R.id.email_editText));
        assertEquals("0911222333", text(R.id.mobile_editText));
        assertEquals("高雄市前鎮區中山二路2號", text(R.id.address_editText));
        assertTrue(((RadioButton) page().getView().findViewById(R.id.female_radioButton)).isChecked());
    }

    @Test
    public void myMissionsListTheMissionsDoneAndARowOpensItsMission() throws Exception {
        logIn(1);
        // Two missions joined before start() give My Missions two rows.
        call(1, "TaskDemandJoin?TaskID=2001", null);
        call(1, "TaskDemandJoin?TaskID=2002", null);
        start();
        account(R.string.mypmission_green_target);
        until(() -> ((ListView) page().getView().findViewById(R.id.account_customListView)).getAdapter() != null);
        main.onBackPressed(); // opened again from the account page, the page lists them again
        until(() -> page() instanceof AccountFragment);
        click(item(R.string.mypmission_green_target));
        ListView list = (ListView) page().getView().findViewById(R.id.account_customListView);
        until(() -> list.getAdapter() != null && list.isShown());
        assertEquals(2, count(list));
        Button second = (Button) row(list, 1).findViewById(R.id.mymission_detail);
        assertEquals(main.getString(R.string.mission_detail_claimed), second.getText().toString());
        click(second);
        until(() -> page() instanceof MissionDetailFragment && "免費咖啡序號".equals(text(R.id.name_textView)));
    }

    @Test
    public void pointsEarnedAndUsedListTheLogsAndAnOrderOpensItsDetailWithItsCodes() throws Exception {
        logIn(1);
        call(1, "TaskDemandJoin?TaskID=2001", null);
        call(1, "TaskDemandJoin?TaskID=2002", null);
        // Two orders: one of product 101 at 50 bonus, one of 2 × product 201 at 40, which deducts
        // 80.
        call(1, "VirtualOrders", "[{\"ProductId\":101,\"Bonus\":50,\"SellAmount\":1}]");
        call(1, "VirtualOrders", "[{\"ProductId\":201,\"Bonus\":40,\"SellAmount\":2}]");
        start();
        account(R.string.mypointearn_green_target);
        ListView earned = (ListView) page().getView().findViewById(R.id.account_customListView);
        until(() -> earned.getAdapter() != null);
        assertEquals("索取任務 遊戲虛寶序號 5 索取任務 免費咖啡序號 10", rows(earned, R.id.earn_item, R.id.earn_point));

        main.onBackPressed();
        account(R.string.mypointuse_green_target);
        ListView used = (ListView) page().getView().findViewById(R.id.account_customListView);
        until(() -> used.getAdapter() != null);
        // The used list shows the later order first, 80 then 50.
        assertEquals("虛擬商品兌換 80 虛擬商品兌換 50", rows(used, R.id.use_item, R.id.use_point));
        click(row(used, 0).findViewById(R.id.use_item));
        until(() -> page() instanceof MyPointUseDetailFragment && ((ListView) page().getView().findViewById(R.id.listView)).getAdapter() != null);
        // The first row is the second order, 100002, and its detail lists one row per item sold,
        // so 2.
        assertEquals("訂單編號：100002", text(R.id.number_textView));
        assertEquals("扣除點數：80", text(R.id.point_textView));
        ListView products = (ListView) page().getView().findViewById(R.id.listView);
        assertEquals(2, count(products));
        // The second product of that order's ProductList holds the code and password the code
        // dialog must show.
        JsonObject code = member(1).getAsJsonArray("Orders").get(1).getAsJsonObject().getAsJsonArray("ProductList").get(1).getAsJsonObject();
        click(row(products, 1).findViewById(R.id.code_textView));
        Dialog codes = ShadowDialog.getLatestDialog();
        assertEquals(code.get("CouponCode").getAsString(), ((TextView) codes.findViewById(R.id.number_textview)).getText().toString());
        assertEquals(code.get("Password").getAsString(), ((TextView) codes.findViewById(R.id.pass_textview)).getText().toString());
        assertEquals("美而美早餐店", ((TextView) codes.findViewById(R.id.location_textview)).getText().toString());
    }

    @Test
    public void aListPageWhoseFirstLoadFailsShowsItsEmptyListInsteadOfLoadingOn() throws Exception {
        logIn(1);
        for (String api : new String[] {"MissionLogByMemberID", "PointWinByMemebrId", "PointusedByMemebrId"}) {
            // Each of the three list APIs answers 500. Each page must then show an empty list with
            // its progress bar gone.
            backend.api.put(api, r -> Backend.Answer.error(500, "An error has occurred."));
        }
        start();
        for (int label : new int[] {R.string.mypmission_green_target, R.string.mypointearn_green_target, R.string.mypointuse_green_target}) {
            account(label);
            ListView list = (ListView) page().getView().findViewById(R.id.account_customListView);
            until(() -> list.getAdapter() != null && list.isShown());
            assertEquals(0, count(list));
            assertEquals(View.GONE, page().getView().findViewById(R.id.progressBar).getVisibility());
            main.onBackPressed();
        }
    }

    private void start() throws Exception {
        // setup() runs create, start and resume before the wait.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.until(() -> null, 1000);
    }

    /** a member logged in as the app leaves it: the token the stand-in issued, the login flag of this version */
    private void logIn(int memberNo) {
        SharedPreferencesManger spm = new SharedPreferencesManger(RuntimeEnvironment.getApplication());
        // Token "T1" maps to member 1 in the Backend's tokens. The same token is stored on the
        // phone, and the flag marks a login of this version.
        backend.state.getAsJsonObject("tokens").addProperty("T" + memberNo, memberNo);
        spm.setPointCenterAuthToken("T" + memberNo);
        spm.setIsNewFBLogin(true);
    }

    private void addToCart(int productId) {
        // Called again here because the cart may be written before any activity has set the
        // instance up.
        SQLiteManger.initInstance(RuntimeEnvironment.getApplication());
        ProductItem item = new ProductItem();
        item.setProductId(productId);
        item.setProductType(2);
        item.setPicture("http://localhost/img/p" + productId + ".jpg");
        SQLiteManger.getInstance().insertShopCar(item);
    }

    /** an api call of the member with the token T<memberNo>, as another job of the app makes it */
    private void call(int memberNo, String api, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/api/" + api).openConnection();
        // GET when there is no body, POST with the UTF-8 body otherwise. Any answer other than 200
        // fails the test.
        c.setRequestMethod(body == null ? "GET" : "POST");
        c.setRequestProperty("Authorization", "Bearer T" + memberNo);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
    }

    private void tab(int i) throws Exception {
        ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(i).performClick();
        Phone.until(() -> null, 600);
    }

    /** the account tab, once the member is shown, then its page of that label */
    private void account(int label) throws Exception {
        tab(3);
        until(() -> page() instanceof AccountFragment && text(R.id.name_textView) != null);
        click(item(label));
    }

    /** a tap a while after the one before (the app ignores a second tap within 0.5 s) */
    private static void click(View v) throws Exception {
        // 600 ms is past the app's 0.5 s limit on repeated taps, so this tap is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
        Phone.until(() -> null, 300);
    }

    private JsonObject member(int memberNo) {
        // Members are listed in order, so member n is element n - 1.
        return backend.list("members").get(memberNo - 1).getAsJsonObject();
    }

    /** a row of a list as its adapter makes it (i counted after the header rows) */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static int count(ListView list) {
        // Counts only the adapter's data rows, leaving out headers and footers.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** the texts of two columns of each row */
    private static String rows(ListView list, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count(list); i++) {
            for (int id : ids) {
                // Every text is joined by one space, across rows as well, so the rows read as one
                // flat line.
                b.append(b.length() == 0 ? "" : " ").append(((TextView) row(list, i).findViewById(id)).getText());
            }
        }
        return b.toString();
    }

    /** the account page's row of that label */
    private View item(int label) {
        // The labels are siblings of textView1, so the search runs over its parent's children. It
        // returns null when no label matches.
        ViewGroup rows = (ViewGroup) page().getView().findViewById(R.id.textView1).getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof TextView && ((TextView) row).getText().toString().equals(main.getString(label))) {
                return row;
            }
        }
        return null;
    }

    private View menu(int id) {
        // The login row sits in the drawer's first child.
        return ((ListView) main.findViewById(R.id.left_drawer)).getChildAt(0).findViewById(id);
    }

    private String loginout() {
        return ((TextView) menu(R.id.loginout_textView)).getText().toString();
    }

    private String text(int id) {
        // Null while the page has no view yet, so until() conditions can check it early.
        View v = page().getView() == null ? null : page().getView().findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** the dialog on screen with that text */
    private static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The app's dialogs are recognised by main_textView, and only those still showing
            // count.
            TextView t = (TextView) d.findViewById(R.id.main_textView);
            if (d.isShowing() && t != null && t.getText().toString().equals(text)) {
                return d;
            }
        }
        return null;
    }

    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    private void until(Supplier<Boolean> done) throws Exception {
        // Phone.until gets null until the condition holds, and the result must be non-null, so a
        // condition never met within 15000 fails the test.
        assertNotNull(Phone.until(() -> done.get() ? true : null, 15000));
    }
}
