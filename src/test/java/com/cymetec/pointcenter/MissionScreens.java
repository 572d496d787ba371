package com.cymetec.pointcenter;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cymetec.pointcenter.lib.FragmentChangeManger;
import com.cymetec.pointcenter.lib.SharedPreferencesManger;
import com.google.gson.JsonElement;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.Backend;
import stub.Phone;

/** The earn-points tab of the installed app, started from its main screen against the backend stand-in. */
public abstract class MissionScreens {
    protected Backend backend;
    protected Application app;
    protected MainActivity main;

    @Before
    public void install() throws Exception {
        backend = Backend.start();
        Phone.install();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() throws Exception {
        Phone.settle(); // the pages' requests answered before the stand-in goes
        backend.stop();
    }

    /** the member's token kept as the app keeps it after a log-in */
    protected void loggedIn(int memberNo) {
        synchronized (backend) {
            // The backend maps the token "T<no>" to the member number, so member 1 gets the token
            // "T1".
            backend.state.getAsJsonObject("tokens").addProperty("T" + memberNo, memberNo);
        }
        new SharedPreferencesManger(app).setPointCenterAuthToken("T" + memberNo);
        new SharedPreferencesManger(app).setIsNewFBLogin(true);
    }

    /** starts the app's main screen */
    protected void startApp() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The supplier is always null, so this runs the full 600 ms.
        Phone.until(() -> null, 600);
    }

    /** opens the earn-points tab, the missions hub, of the app started (or started now) */
    protected void openHub() throws Exception {
        // A second call reuses the screen already started.
        if (main == null) startApp();
        ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        until(() -> page() instanceof MissionVerTwoFragment && page().isVisible() ? true : null);
    }

    /** taps a view of the page shown, as a user does: apart from the last tap */
    protected void tap(int id) throws Exception {
        tap(page().getView().findViewById(id));
    }

    protected void tap(View view) throws Exception {
        // 600 ms pass first, more than the half second the app ignores after a tap.
        Phone.until(() -> null, 600);
        view.performClick();
    }

    /** the page shown, once it is of the class */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T pageOf(Class<T> type) throws Exception {
        // A view is required too, because callers look up views on the page.
        return (T) until(() -> type.isInstance(page()) && page().getView() != null ? page() : null);
    }

    protected Fragment page() {
        // The page is read from FragmentChangeManger, which also covers detail pages.
        return FragmentChangeManger.getInstance().getNowScreenShowFragment();
    }

    /** the dialog shown last, once it is on screen */
    protected Dialog dialog() throws Exception {
        return until(MissionScreens::shownDialog);
    }

    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** the text of the message dialog shown last, once it is on screen */
    protected String dialogText() throws Exception {
        // Non-message dialogs such as the ad have no main_textView, so the check waits instead of
        // failing.
        return until(() -> shownDialog() != null && shownDialog().findViewById(R.id.main_textView) != null
                ? ((TextView) shownDialog().findViewById(R.id.main_textView)).getText().toString() : null);
    }

    /** the list of the page shown, once it shows a row with the text */
    protected ListView listWith(int id, String text) throws Exception {
        return until(() -> {
            ListView list = (ListView) page().getView().findViewById(id);
            // The adapter stays null until the list has loaded.
            return list.getAdapter() != null && row(list, text) >= 0 ? list : null;
        });
    }

    /** taps the row that shows the text */
    protected void tapRow(ListView list, String text) throws Exception {
        Phone.until(() -> null, 600);
        shadowOf(list).performItemClick(row(list, text));
    }

    protected static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no convertView builds a fresh row, so the text read is what the adapter
            // would show.
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        // -1 when no row matches; listWith waits on this.
        return -1;
    }

    /** an app installed on the phone, with its launcher */
    protected void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        // A launcher entry for the package, so the app's launch intent for it resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    /** the services the app started, run as the system runs them */
    protected void runStartedServices() throws Exception {
        // The queue is read again after each service, so services started by a service run too.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            // Flags 0, start id 1.
            Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create().startCommand(0, 1);
        }
    }

    /** the member's points at the stand-in */
    protected int points(int memberNo) {
        synchronized (backend) {
            for (JsonElement m : backend.list("members")) {
                if (m.getAsJsonObject().get("MemberNo").getAsInt() == memberNo) {
                    return m.getAsJsonObject().get("Point").getAsInt();
                }
            }
        }
        throw new AssertionError("no member " + memberNo);
    }

    /** runs the app until the value comes */
    protected static <T> T until(Supplier<T> value) throws Exception {
        // 10 s; null means it timed out, so suppliers must return null, not false, to keep
        // waiting.
        T v = Phone.until(value, 10000);
        assertNotNull("timed out", v);
        return v;
    }

    /** the texts shown under a view, one a line */
    protected static String texts(View view) {
        // Hidden views add nothing; a GONE label is left out.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Button is a TextView, so button text counts.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
