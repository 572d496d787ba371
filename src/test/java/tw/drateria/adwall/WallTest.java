package tw.drateria.adwall;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.Backend;
import stub.Phone;
import tw.drateria.adwall.activity.OLOfferWallActivity;
import tw.drateria.adwall.comm.AppConfig;
import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.controller.ControllerRegistry;
import tw.drateria.adwall.controller.PackageController;

/** A host activity that initializes the offer wall against the backend stand-in, with no SDK state left by an earlier test. */
public abstract class WallTest {
    protected Backend backend;
    protected Activity host;

    @Before
    public void startWall() throws Exception {
        // Set before the backend starts and cleared after it stops, so it applies only to this
        // test's backend.
        System.setProperty("stub.ntp.port", "0");
        // Retries every 200 ms, about 60 s in all, before rethrowing the last BindException.
        for (int tries = 0; backend == null; tries++) {
            try {
                backend = Backend.start();
            } catch (BindException e) {
                // port 80 is taken by another run: wait for it
                if (tries > 300) throw e;
                Thread.sleep(200);
            }
        }
        newProcess();
        // Resets MissionStore's singleton and status cache through reflection, so missions and
        // statuses of an earlier test do not carry over. The cache becomes a new empty map, not
        // null.
        for (String name : new String[] {"instance", "statusCache"}) {
            Field field = MissionStore.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("instance") ? null : new HashMap<Object, Object>());
        }
        // nor the config an earlier test made, which saves into that test's preferences
        Field config = AppConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
        // The registry's controllers outlive a test, so their known packages are emptied too.
        ControllerRegistry.<PackageController>getController(PackageController.class).getKnownPackages().clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs last, once every static piece of SDK state above has been reset.
        OLOfferWall.initialize(host, "host-user", "host memo");
    }

    @After
    public void stopWall() throws Exception {
        Phone.settle(); // the wall's commands answered before the stand-in goes
        backend.stop();
        System.clearProperty("stub.ntp.port");
    }

    /** the wall as OLOfferWall.openOfferWall opens it, once its first page of missions is listed */
    protected OLOfferWallActivity openWall() throws InterruptedException {
        OLOfferWall.openOfferWall(host);
        // Robolectric does not launch the activity, so the intent openOfferWall started is built
        // and set up here.
        OLOfferWallActivity wall = Robolectric.buildActivity(OLOfferWallActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> {
            ListView list = find(wall.getWindow().getDecorView(), ListView.class);
            // The footer is not counted, so this waits for at least one real mission row.
            return list != null && list.getAdapter().getCount() - list.getFooterViewsCount() > 0;
        });
        return wall;
    }

    /** logs the device in as a member of the stand-in */
    protected void logIn(String userId) {
        // The token is "T" followed by the user id. logIn("80001") maps T80001 to 80001 in the
        // backend, and the device holds the same token and uid.
        backend.state.getAsJsonObject("offerWall").getAsJsonObject("tokens").addProperty("T" + userId, userId);
        DeviceToken.getInstance().setToken("T" + userId);
        DeviceToken.getInstance().setUid(userId);
    }

    /** what a new process of the host app has: the SDK not initialized */
    protected static void newProcess() {
        OfferWallConfig.context = null;
        // An empty string, not null.
        OfferWallConfig.appKey = "";
        OfferWallConfig.testMode = 0;
        OLOfferWall.initialized = false;
    }

    /** runs the main looper until the condition holds: the SDK's commands answer from their own threads */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms sleep, about 10 s plus the idle time, before failing.
        for (int i = 0; i < 200; i++) {
            // Answers from the SDK's threads are posted to the main looper and only run when it is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** the texts of the visible text views under a view, one a line */
    protected static String texts(View view) {
        // An invisible view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        // A TextView ends the walk. Buttons and EditTexts are TextViews, so their text counts as
        // well.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** the activity that another one started last, created and resumed */
    protected static ActivityController<? extends Activity> start(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** clicks what shows a text: the nearest view with a click listener holding it */
    protected static void click(View root, String text) {
        for (TextView label : all(root, TextView.class)) {
            View v = label;
            while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            // Only an exact text on a shown label matches. The first such label in layout order is
            // clicked.
            if (label.getText().toString().equals(text) && label.isShown() && v != null) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** types into the input fields under a view, in layout order */
    protected static void fill(View root, String... values) {
        List<EditText> fields = all(root, EditText.class);
        // More values than fields throws IndexOutOfBoundsException. Fields past the last value are
        // left as they are.
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
    }

    /** the views of a type under a view, in layout order */
    protected static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Pre-order: a view comes before its children.
        if (type.isInstance(view)) found.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /**
     * The first view of the type in layout order, or null if there is none.
     */
    protected static <T extends View> T find(View view, Class<T> type) {
        List<T> found = all(view, type);
        return found.isEmpty() ? null : found.get(0);
    }
}
