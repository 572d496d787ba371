// Stands in for the phone: installs the app as Robolectric's device, starts the backend stand-in and runs the launcher
// activity from the splash to the main screen, prints the texts on screen and saves a screenshot (the README's start).
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymetec.pointcenter.LoadingPageActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tw.drateria.adwall.command.CommandExecutor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        try {
            install();
            Activity splash = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
            show("splash", splash);
            Intent next = until(() -> shadowOf(splash).getNextStartedActivity(), 15000);
            if (next == null) {
                return;
            }
            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            until(() -> null, 5000);
            show("main", main);
        } finally {
            backend.stop();
        }
    }

    /** an install grants the manifest's permissions (targetSdkVersion 22); a new process starts the double-click guard over */
    public static void install() throws Exception {
        // the app's statics as a new process has them (Robolectric starts each test anew, but not them)
        for (String[] f : new String[][] {{"com.cymetec.pointcenter.lib.CommonUtils", "lastClickTime"},
                {"com.cymetec.pointcenter.dialog.SubmitDialog", "submitDialog"}, {"com.cymetec.pointcenter.dialog.ExchangeDialog", "exchangeDialog"},
                {"com.cymetec.pointcenter.lib.SQLiteManger", "dbWrite"}, {"com.cymetec.pointcenter.lib.SQLiteManger", "dbRead"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == long.class ? (Object) 0L : null);
        }
        com.cymetec.pointcenter.lib.FragmentChangeManger.getInstance().getHideArrayList().clear();
        com.cymetec.pointcenter.lib.FragmentChangeManger.getInstance().setNowScreenShowFragment(null);
        com.cymetec.unicloud.sdk.SdkClient.init(RuntimeEnvironment.getApplication());
        com.cymetec.unicloud.core.ApiClient.resetAuth();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** runs the main looper along with the clock until the value comes, or the time is up */
    public static <T> T until(Supplier<T> value, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T v = value.get();
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * runs the main looper until the requests that the app has under way have ended and their answers are in, or the time
     * is up: AsyncTask's serial queue (the app's and the game store's requests) and the offer wall's command pool, which
     * every test of the JVM shares. A request left there goes to the next test's stand-in, or waits on none and holds the
     * queue (30 s for the time server); a wall command cut short retries on the client that the next test's commands share.
     */
    public static void settle() throws InterruptedException {
        int[] quiet = {0}; // twice in a row: a pool's worker counts as active only once it holds the task it took
        until(() -> (busy() ? quiet[0] = 0 : ++quiet[0]) >= 2 ? true : null, 60000);
    }

    private static boolean busy() {
        Object serial = AsyncTask.SERIAL_EXECUTOR;
        synchronized (serial) {
            if (ReflectionHelpers.getField(serial, "mActive") != null) {
                return true;
            }
        }
        Object commands = ReflectionHelpers.getStaticField(CommandExecutor.class, "instance");
        ThreadPoolExecutor pool = commands == null ? null : ReflectionHelpers.getField(commands, "poolExecutor");
        return pool != null && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) || !shadowOf(Looper.getMainLooper()).isIdle();
    }

    static void show(String name, Activity activity) throws Exception {
        System.out.println("== " + name + ": " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- screenshot: target/" + name + ".png");
    }

    static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
