/*
 * Runs BaseGETAsyncTask and BasePOSTAsyncTask on a live BaseFragmentActivity against a local
 * Backend from the stub package, and records every listener callback as a string in calls. Each
 * test maps a handler to one API path, starts a task, then polls with waitUntil, which also idles
 * the main looper so that callbacks and dialogs posted there take place. The checks cover where
 * each status ends up: a callback, a dialog, a fresh sign-in and repeat, or a retry or OK dialog
 * after a time-out. requests counts the backend calls made by the handlers that track them.
 */
package com.cymetec.pointcenter.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.BaseFragmentActivity;
import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.dialog.AnimProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.Backend;
import stub.Phone;

/** The rules the GET and POST tasks rest on: 200, 400, 401, 404 and time-out, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BaseHttpAsyncTaskTest {
    /**
     * A path not mapped in the backend's api map is answered with a 404 naming that path.
     */
    private static final String API = "http://localhost/api/";
    /**
     * Callbacks come from the main thread and from a background thread while the test reads the
     * list, so appends and reads may overlap.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Incremented in the backend's handlers, which run off the test thread.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private Backend backend;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        System.setProperty("stub.ntp.port", "0");
        backend = Backend.start();
        activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get(); // as the app's screens are
        AnimProgressDialog.initDialog(activity);
    }

    @After
    public void tearDown() throws Exception {
        Phone.settle(); // the tasks' requests (a sign-in's follow-ups) answered before the stand-in goes
        backend.stop();
        System.clearProperty("stub.ntp.port");
    }

    @Test
    public void getNotFoundGoesToTheCallerWithoutDialog() throws Exception {
        // With no handler mapped, the backend's own 404 body reaches onFailPostFinish.
        new BaseGETAsyncTask(activity, null, API + "Missing", listener(false, false)).execute();
        waitUntil(() -> !calls.isEmpty());
        assertEquals(Arrays.asList("fail 404 {\"Message\":\"no such api: /api/Missing\"}"), calls);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void getBadRequestShowsTheBodyInADialog() throws Exception {
        // For a GET, the 400 body becomes the dialog's text and the listener hears nothing.
        backend.api.put("Bad", r -> new Backend.Answer(400, "Your request is wrong"));
        new BaseGETAsyncTask(activity, null, API + "Bad", listener(false, false)).execute();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Your request is wrong", text(ShadowDialog.getLatestDialog(), R.id.main_textView));
        assertEquals(new ArrayList<String>(), calls);
    }

    @Test
    public void postBadRequestGoesToTheCallerWithoutDialog() throws Exception {
        // For a POST, the same status goes to onFailPostFinish with the JSON error body, and no
        // dialog appears.
        backend.api.put("Bad", r -> Backend.Answer.error(400, "sold out"));
        new BasePOSTAsyncTask(activity, API + "Bad", "{}", listener(false, false)).execute();
        waitUntil(() -> !calls.isEmpty());
        assertEquals(Arrays.asList("fail 400 {\"Message\":\"sold out\"}"), calls);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unauthorizedSignsInAgainWithTheStoredFacebookUserAndRepeats() throws Exception {
        // The stored Facebook id and token are the credentials the task signs in with when the
        // server refuses the expired token.
        SharedPreferencesManger spm = new SharedPreferencesManger(activity);
        spm.setFacebookUserId("fb1");
        spm.setFacebookToken("fbtoken");
        spm.setPointCenterAuthToken("expired");
        // Only the exact password-grant form body built from those two values gets the fresh
        // token; any other body gets a 400.
        backend.api.put("Auth", r -> r.body.equals("grant_type=password&username=fb1&password=fbtoken")
                ? new Backend.Answer(200, "{\"access_token\":\"fresh\"}") : Backend.Answer.error(400, "bad grant"));
        // Both follow-ups of a sign-in are counted, so the test waits for both before tearDown
        // stops the backend.
        backend.api.put("Account_FirstLogin", r -> {
            requests.incrementAndGet();
            return new Backend.Answer(200, "");
        });
        backend.api.put("GetTaskNewUser", r -> { // the newbie check after a first log-in
            requests.incrementAndGet();
            return new Backend.Answer(200, "{}");
        });
        // Answers 401 until a request carries the fresh token, so the first call fails and only
        // the repeat succeeds.
        backend.api.put("Mine", r -> "Bearer fresh".equals(r.headers.getFirst("Authorization"))
                ? new Backend.Answer(200, "mine") : new Backend.Answer(401, ""));
        new BaseGETAsyncTask(activity, null, API + "Mine", listener(true, false)).execute();
        waitUntil(() -> calls.contains("success mine") && requests.get() == 2);
        // The refused first call reaches no callback; only the repeat's finish, on a background
        // thread, and its success are recorded.
        assertEquals(Arrays.asList("finish off main", "success mine"), calls);
        assertEquals("fresh", spm.getPointCenterAuthToken());
    }

    @Test
    public void getTimeOutOffersARetryThatRepeatsTheRequest() throws Exception {
        // The first request outlasts the time-out, and the retry is answered at once.
        backend.api.put("Slow", r -> answerLateOnce("late"));
        new BaseGETAsyncTask(activity, null, API + "Slow", listener(false, false)).execute();
        Dialog dialog = waitForTimeOutDialog();
        // For an ordinary request, the time-out dialog's button offers a retry.
        assertEquals(activity.getString(R.string.dialog_retry_button_text), text(dialog, R.id.dialog_button));
        dialog.findViewById(R.id.dialog_button).performClick();
        waitUntil(() -> !calls.isEmpty() && calls.get(calls.size() - 1).startsWith("success"));
        // The late answer to the first request causes no callback; both entries come from the
        // retry, so requests ends at 2.
        assertEquals(Arrays.asList("finish off main", "success late"), calls);
        assertEquals(2, requests.get());
    }

    @Test
    public void orderTimeOutIsNotRepeatedButHandedToTheCaller() throws Exception {
        backend.api.put("Slow", r -> answerLateOnce("late"));
        // listener(false, true) marks this POST as an order, whose time-out goes to
        // specialTimeOutDialogListener without a retry.
        new BasePOSTAsyncTask(activity, API + "Slow", "[]", listener(false, true)).execute();
        Dialog dialog = waitForTimeOutDialog();
        assertEquals(activity.getString(R.string.dialog_default_ok_button_text), text(dialog, R.id.dialog_button));
        dialog.findViewById(R.id.dialog_button).performClick();
        // The looper is idled, 500 ms is allowed for any repeated request to reach the backend,
        // and the looper is idled again so any callback that request caused would be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("timeout"), calls);
        // One request only.
        assertEquals(1, requests.get());
    }

    /** the first request is answered after the tasks' 10 s time-out, later ones at once */
    private Backend.Answer answerLateOnce(String body) {
        // The counter is shared by every request, and only the first one sleeps.
        if (requests.incrementAndGet() == 1) {
            try {
                // 11 s is longer than the tasks' 10 s time-out, so the task gives up before this
                // answer arrives.
                Thread.sleep(11000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return new Backend.Answer(200, body);
    }

    private Dialog waitForTimeOutDialog() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.http_time_out), text(dialog, R.id.main_textView));
        return dialog;
    }

    private BaseAsyncTaskListener listener(final boolean auth, final boolean order) {
        return new BaseAsyncTaskListener() {
            @Override
            public void onHttpFinish(AsyncTaskResult result) {
                // Records which thread the finish callback came on rather than what it carries.
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? "finish on main" : "finish off main");
            }

            @Override
            public void onSuccessPostFinish(AsyncTaskResult result) {
                calls.add("success " + result.getContent());
            }

            @Override
            public void onFailPostFinish(AsyncTaskResult result) {
                calls.add("fail " + result.getHttpCode() + " " + result.getContent());
            }

            @Override
            public boolean isAuth() {
                return auth;
            }

            @Override
            public boolean isOrder() {
                return order;
            }

            @Override
            public void specialTimeOutDialogListener() {
                calls.add("timeout");
            }
        };
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 30 s, which outlasts the 11 s late answer, and idles the
        // main looper each round. When time runs out it returns quietly and leaves the assertions
        // that follow to fail.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
