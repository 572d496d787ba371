/*
 * Walks the profile centre reached from the last child of the wall's title bar. One test registers
 * with a texted code, changes the password and phone, logs out, recovers a password and logs back
 * in. Another filters the points history by month, sends feedback and loads the records and terms
 * pages. A third checks the terms web view's JavaScript bridge across navigation, and a fourth
 * recreates the login screen during a request. Buttons are found by their text resources, each
 * opened screen is started from the intent its click recorded, and the waits poll either the UI or
 * the offerWall object in backend.state.
 */
package tw.drateria.adwall.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.drateria.adwall.WallTest;
import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.widget.wheel.WheelView;

@RunWith(RobolectricTestRunner.class)
public class ProfilePageTest extends WallTest {

    @Test
    public void registerChangeTheAccountThenLogBackIn() throws Exception {
        // Taken once and polled later, so the waits below only succeed if the backend writes into
        // this same object.
        JsonObject offerWall = backend.state.getAsJsonObject("offerWall");
        Activity wall = openWall();
        MenuBar titleBar = find(wall.getWindow().getDecorView(), MenuBar.class);
        titleBar.getChildAt(titleBar.getChildCount() - 1).performClick();
        ActivityController<? extends Activity> profile = start(wall);
        click(profile.get().getWindow().getDecorView(), TextResources.getText(57));

        // registration: a code sent to the phone, then the account
        Activity login = start(profile.get()).get();
        // Tab 1 is registration; page() then finds it by its text rather than by child index.
        ViewPager tabs = find(login.getWindow().getDecorView(), ViewPager.class);
        tabs.setCurrentItem(1);
        View register = page(tabs, TextResources.getText(68));
        fill(register, "0933444555");
        click(register, TextResources.getText(68));
        // The code the backend stored for the phone is read from its state and typed in next.
        waitFor(() -> offerWall.getAsJsonObject("codes").has("8860933444555"));
        // Values go to the fields in layout order: phone, password, its repeat, then the code.
        fill(register, "0933444555", "secret2", "secret2", offerWall.getAsJsonObject("codes").get("8860933444555").getAsString());
        find(register, CheckBox.class).setChecked(true);
        click(register, TextResources.getText(59));
        // The login screen finishing marks a successful registration.
        waitFor(login::isFinishing);
        // A pause and resume, as on returning from the login screen, lets the profile show the new
        // account.
        profile.pause().resume();
        View page = profile.get().getWindow().getDecorView();
        // 80002 is the new member's uid, the same one asserted after the final login.
        waitFor(() -> texts(page).contains("80002\n") && texts(page).contains("0933444555\n"));

        click(page, TextResources.getText(83));
        Activity password = start(profile.get()).get();
        // Old password, new password, then its repeat.
        fill(password.getWindow().getDecorView(), "secret2", "secret3", "secret3");
        click(password.getWindow().getDecorView(), TextResources.getText(67));
        waitFor(() -> texts(password.getWindow().getDecorView()).contains(TextResources.getText(110)));

        // a new phone: the password, then the code sent to it
        click(page, TextResources.getText(54));
        View phone = start(profile.get()).get().getWindow().getDecorView();
        fill(phone, "secret3", "0955666777");
        click(phone, TextResources.getText(67));
        // Step 1 is reached once the password and new number are accepted, and only then is a code
        // stored for that number.
        waitFor(() -> find(phone, ChangePhoneView.class).step == 1);
        String code = offerWall.getAsJsonObject("codes").get("8860955666777").getAsString();
        // A code with an extra leading character cannot match, so the error toast must appear
        // before the right code is tried.
        fill(phone, "secret3", "0955666777", "x" + code); // a wrong code first
        click(phone, TextResources.getText(67));
        waitFor(() -> "認證碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        fill(phone, "secret3", "0955666777", code);
        click(phone, TextResources.getText(67));
        waitFor(() -> texts(phone).contains(TextResources.getText(111)));

        click(page, TextResources.getText(73));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextResources.getText(73));
        // Logging out leaves the device token empty.
        assertEquals("", DeviceToken.getInstance().getToken());

        // forgotten: a new password by text message, then logged in with it
        click(page, TextResources.getText(57));
        login = start(profile.get()).get();
        View phoneLogin = page(find(login.getWindow().getDecorView(), ViewPager.class), TextResources.getText(94));
        fill(phoneLogin, "0955666777");
        // Pressing this button with only the phone filled opens the recovery screen started next.
        click(phoneLogin, TextResources.getText(94));
        Activity forgot = start(login).get();
        click(forgot.getWindow().getDecorView(), TextResources.getText(67));
        waitFor(forgot::isFinishing);
        // Member index 1 is the account registered above; the recovery wrote its new password
        // there, and logging in with it proves that password works.
        String sent = offerWall.getAsJsonArray("members").get(1).getAsJsonObject().get("password").getAsString();
        fill(phoneLogin, "0955666777", sent);
        click(phoneLogin, TextResources.getText(57));
        waitFor(login::isFinishing);
        assertTrue(DeviceToken.getInstance().hasCredentials());
        assertEquals("80002", DeviceToken.getInstance().getUid());
    }

    @Test
    public void pointsHistoryByMonthFeedbackRecordsAndTerms() throws Exception {
        logIn("80001");
        Activity wall = openWall();
        MenuBar titleBar = find(wall.getWindow().getDecorView(), MenuBar.class);
        titleBar.getChildAt(titleBar.getChildCount() - 1).performClick();
        ActivityController<? extends Activity> profile = start(wall);
        View page = profile.get().getWindow().getDecorView();

        click(page, TextResources.getText(46));
        PointHistoryPage history = find(start(profile.get()).get().getWindow().getDecorView(), PointHistoryPage.class);
        waitFor(() -> texts(history).contains("全部記錄\n") && texts(history).contains("益智問答王\n"));
        assertTrue(texts(history).contains("快樂農場\n"));
        history.dateText.performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The year wheel's index counts from minYearValue, so a minimum of 2020 gives index 6 for
        // 2026.
        all(picker, WheelView.class).get(0).setCurrentItem(2026 - history.minYearValue);
        // Index 9 of the month wheel is October, as the 2026-10 heading checked below confirms.
        all(picker, WheelView.class).get(1).setCurrentItem(9);
        click(picker, TextResources.getText(28));
        // loading must be false as well, so the list checked is the reloaded one and not the old
        // one under a new heading.
        waitFor(() -> !history.loading && texts(history).contains("2026-10\n"));
        // Only the entry dated in that month remains after filtering.
        assertTrue(texts(history).contains("快樂農場\n") && !texts(history).contains("益智問答王\n"));

        click(page, TextResources.getText(53));
        Activity feedback = start(profile.get()).get();
        fill(feedback.getWindow().getDecorView(), "兌換未收到", "8591 寶物幣還沒入帳");
        click(feedback.getWindow().getDecorView(), TextResources.getText(67));
        waitFor(feedback::isFinishing);

        // the records and terms pages are the stand-in's, under the signed links the SDK loads
        click(page, TextResources.getText(147));
        // served fetches the body behind the URL the web view loaded.
        String records = served(start(profile.get()).get());
        // The records page must list both an existing reply and the feedback just sent.
        assertTrue(records, records.contains("點數未入帳 已為您補發 20 點") && records.contains("兌換未收到"));
        click(page, TextResources.getText(151));
        assertTrue(served(start(profile.get()).get()).contains("GASH 點卡 50 點 序號：AB12CD34"));
        click(page, TextResources.getText(52));
        assertTrue(served(start(profile.get()).get()).contains("<h3>使用者條款</h3>"));
    }

    @Test
    public void theTermsPageKeepsItsBridgeFromTheSitesItLinksTo() throws Exception {
        ActivityController<? extends Activity> profile = openProfile();
        click(profile.get().getWindow().getDecorView(), TextResources.getText(52));
        Activity terms = start(profile.get()).get();
        WebView web = find(terms.getWindow().getDecorView(), WebView.class);
        assertNotNull(shadowOf(web).getJavascriptInterface("android_web_sdk"));
        // This gives onBackPressed below an earlier page to return to.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl()); // the page loaded, as a web view keeps it

        // Calling the client directly is how the test follows a link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/"); // a link the user follows
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        assertNull("no bridge for another site", shadowOf(web).getJavascriptInterface("android_web_sdk"));
        terms.onBackPressed();
        // Going back must restore the bridge for the terms page.
        assertNotNull("back on the terms", shadowOf(web).getJavascriptInterface("android_web_sdk"));
    }

    @Test
    public void theLoginScreenTurnedCarriesThePhoneAcrossTabsAndOutlivesItsRequests() throws Exception {
        JsonObject offerWall = backend.state.getAsJsonObject("offerWall");
        ActivityController<? extends Activity> profile = openProfile();
        click(profile.get().getWindow().getDecorView(), TextResources.getText(57));
        ActivityController<? extends Activity> login = start(profile.get());
        // Recreated before anything is typed, so the checks below run on the new activity.
        login.recreate(); // the phone turned
        ViewPager tabs = find(login.get().getWindow().getDecorView(), ViewPager.class);
        fill(page(tabs, TextResources.getText(94)), "0933444555");
        tabs.setCurrentItem(1);
        View register = page(tabs, TextResources.getText(68));
        // The phone typed on the login tab must reappear on the register tab.
        assertEquals("0933444555", find(register, EditText.class).getText().toString());

        synchronized (backend) { // the code is asked for, and the phone turns before the answer
            click(register, TextResources.getText(68));
            login.recreate();
        }
        waitFor(() -> offerWall.getAsJsonObject("codes").has("8860933444555"));
        // The register page is found again, since the earlier views belong to the activity
        // destroyed above.
        View turned = page(find(login.get().getWindow().getDecorView(), ViewPager.class), TextResources.getText(68));
        fill(turned, "0933444555", "secret2", "secret2", offerWall.getAsJsonObject("codes").get("8860933444555").getAsString());
        find(turned, CheckBox.class).setChecked(true);
        click(turned, TextResources.getText(59));
        // login.get() now returns the recreated activity, the one expected to finish.
        waitFor(login.get()::isFinishing);
    }

    /** the personal centre, from the wall's title bar */
    private ActivityController<? extends Activity> openProfile() throws Exception {
        Activity wall = openWall();
        MenuBar titleBar = find(wall.getWindow().getDecorView(), MenuBar.class);
        // The last child of the title bar opens the profile.
        titleBar.getChildAt(titleBar.getChildCount() - 1).performClick();
        return start(wall);
    }

    /** what the stand-in serves for the page an activity's web view loads */
    private static String served(Activity activity) throws Exception {
        String url = shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // A plain URL stream is used, so the loaded URL must be one the JVM can open; the bytes
        // are decoded as UTF-8.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** the page of a pager that shows a text */
    private static View page(ViewPager pager, String text) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The match includes the newline after the text.
            if (texts(pager.getChildAt(i)).contains(text + "\n")) return pager.getChildAt(i);
        }
        // A missing page fails the test with the text that was looked for.
        throw new AssertionError("no page shows " + text);
    }
}
