package com.cymetec.pointcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cymetec.pointcenter.cls.ProductItem;
import com.cymetec.pointcenter.lib.SharedPreferencesManger;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.Backend;
import stub.Phone;

/** The app as the splash opens it, against the backend stand-in, for the shop's tests. */
public class ShopApp {
    public final Backend backend;
    public MainActivity main;
    private final ActivityController<MainActivity> screen;

    public ShopApp() throws Exception {
        backend = Backend.start();
        Phone.install();
        // a phone's Spinner tells its listener of a new selection at its next layout, not at once as Robolectric's shadow does
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        Phone.until(() -> null, 1000);
    }

    /** the phone turned: the main screen is made anew from its saved state */
    public void turn() throws Exception {
        // The same controller is used, so turn can be called again.
        main = screen.recreate().get();
        Phone.until(() -> null, 1000);
    }

    /** the member (MemberNo) logged in, with the token stored as the app stores it */
    public void logIn(int memberNo) {
        // The token "token<no>" maps to the member number at the backend.
        backend.state.getAsJsonObject("tokens").addProperty("token" + memberNo, memberNo);
        new SharedPreferencesManger(main).setPointCenterAuthToken("token" + memberNo);
    }

    /** a tap, a moment after the last one (the app ignores a second tap within half a second) */
    public static void tap(View view) {
        // 600 ms of the main looper pass first, more than the half-second gap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    public void tab(int index) {
        tap(((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(index));
    }

    /** the page in the tab, once shown */
    public <T extends Fragment> T page(Class<T> page) throws Exception {
        return until(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
            return page.isInstance(f) && f.isVisible() && f.getView() != null ? page.cast(f) : null;
        });
    }

    /** the dialog on screen with the view (and its text, if given), once it shows; the start-up ad may show over the others */
    public Dialog dialog(int viewId, String text) throws Exception {
        return until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Every shown dialog is scanned, because the start-up ad may be the latest one.
                if (d.isShowing() && d.findViewById(viewId) != null && (text == null || text.equals(text(d.findViewById(viewId))))) {
                    return d;
                }
            }
            return null;
        });
    }

    /** the view of a list's item (headers and footers count), scrolled to as a person would */
    public View item(ListView list, int position) throws Exception {
        return until(() -> {
            // A missing adapter, or a position past the count, keeps the wait going.
            if (list.getAdapter() == null || position >= list.getAdapter().getCount()) {
                return null;
            }
            if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
                // Scrolls one step per poll, half the list's height toward the item; a list 800 px
                // high moves by 400 px.
                list.scrollListBy((position < list.getFirstVisiblePosition() ? -1 : 1) * list.getHeight() / 2);
                return null;
            }
            // The child index is counted from the first visible position.
            return list.getChildAt(position - list.getFirstVisiblePosition());
        });
    }

    /** the page of a product in a pager of products (flash exchange, a category), once made */
    public static View productPage(Fragment list, int productId) {
        // A null fragment list is taken as no pages.
        for (Fragment f : list.getChildFragmentManager().getFragments() == null ? new ArrayList<Fragment>() : list.getChildFragmentManager().getFragments()) {
            // Each page carries its ProductItem under "item".
            if (f != null && f.getView() != null && ((ProductItem) f.getArguments().getParcelable("item")).getProductId() == productId) {
                return f.getView();
            }
        }
        return null;
    }

    /** a product's page once its button says the text */
    public View productButton(Fragment list, int productId, int textId) throws Exception {
        return until(() -> {
            View page = productPage(list, productId);
            return page != null && main.getString(textId).equals(text(page.findViewById(R.id.exchange_button))) ? page : null;
        });
    }

    public JsonObject product(int id) {
        for (com.google.gson.JsonElement e : backend.list("products")) {
            if (e.getAsJsonObject().get("ProductId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject member(int no) {
        // Members are read by place, so member no sits at index no - 1; member 1 is at index 0.
        return backend.list("members").get(no - 1).getAsJsonObject();
    }

    public <T> T until(Supplier<T> value) throws Exception {
        T v = Phone.until(value, 10000);
        if (v == null) {
            StringBuilder shown = new StringBuilder();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // The message dialogs shown are listed to explain a timeout.
                shown.append(d.isShowing() && d.findViewById(R.id.main_textView) != null ? " [" + text(d.findViewById(R.id.main_textView)) + "]" : "");
            }
            throw new AssertionError("never came; dialogs:" + shown);
        }
        return v;
    }

    public void stop() throws Exception {
        Phone.settle(); // the screens' requests answered before the stand-in goes
        backend.stop();
        // Cleared, so later tests get the default Spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** a server time, seconds from now, as the stand-in writes it */
    public static String time(long seconds) {
        // One fraction digit, and nanos set to zero, so 90 s after 10:00:00 gives "T10:01:30.0".
        return LocalDateTime.now().plusSeconds(seconds).withNano(0).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.S"));
    }

    public static String text(View view) {
        // A null view gives null rather than throwing; a view that is not a TextView throws
        // ClassCastException.
        return view == null ? null : ((TextView) view).getText().toString();
    }
}
