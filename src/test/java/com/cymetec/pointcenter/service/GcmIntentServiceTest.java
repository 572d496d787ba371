/*
 * Sends GCM receive broadcasts as the platform delivers them, runs the service the receiver
 * started, and reads the notification posted under GcmIntentService.NOTIFICATION_ID. All pushes
 * share that one id, so a newer notification replaces the older one and latest reads the one shown
 * last. The mission push is followed from the notification's content intent through the splash
 * screen to the main screen's mission detail. The picture push runs the service on its own thread
 * and checks the notification is there when that thread returns.
 */
package com.cymetec.pointcenter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TabHost;
import android.widget.TextView;

import com.cymetec.pointcenter.LoadingPageActivity;
import com.cymetec.pointcenter.MainActivity;
import com.cymetec.pointcenter.MissionDetailFragment;
import com.cymetec.pointcenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Backend;
import stub.Phone;

/** A GCM message, delivered as GCM delivers it, posts the notification that opens the app where its type says. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    /**
     * The current test's Robolectric application; its shadows hold the broadcasts, started
     * services and notifications the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void missionPushPostsANotificationThatOpensTheAppOnTheMission() throws Exception {
        // The opened app loads the mission from this backend; the finally block stops it whatever
        // the assertions do.
        Backend backend = Backend.start();
        try {
            Phone.install();
            // Kind "1" makes this a mission push; deliver also adds taskdata 1001 and tasktype 2,
            // which lead to the mission whose name is checked below.
            deliver("p1", "1", "新任務", "下載就送點數");

            Notification notification = latest();
            assertEquals("新任務", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("下載就送點數", notification.extras.getString(Notification.EXTRA_TEXT));
            // The pending intent's saved intent is what a tap on the notification would start;
            // building LoadingPageActivity with it plays that tap.
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(LoadingPageActivity.class.getName(), open.getComponent().getClassName());
            Activity splash = Robolectric.buildActivity(LoadingPageActivity.class, open).setup().get();
            // The splash screen starts the next activity only after its own work, so it is polled
            // for, with a limit of 10000.
            Intent next = Phone.until(() -> shadowOf(splash).getNextStartedActivity(), 10000);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // The tab content becomes a MissionDetailFragment and its name is filled after the
            // mission loads; polling stops at the first non-empty name.
            TextView name = Phone.until(() -> {
                Fragment page = main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
                TextView v = page instanceof MissionDetailFragment ? (TextView) page.getView().findViewById(R.id.name_textView) : null;
                return v != null && v.getText().length() > 0 ? v : null;
            }, 10000);
            assertEquals("三國英雄傳", name.getText().toString());
            // The detail page opens inside the tab at index 2.
            assertEquals(2, ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
        } finally {
            // settle answers the opened app's requests first so none of them reaches a stopped
            // backend.
            Phone.settle(); // the opened app's requests answered before the stand-in goes
            backend.stop();
        }
    }

    @Test
    public void aPushIdIsShownOnceAndPushesWithoutOneAreAllShown() {
        // The same pushid twice: the second is dropped and "first" stays shown; pushes without an
        // id are each shown, the last one replacing the others.
        deliver("p1", "9", "first", "");
        deliver("p1", "9", "again", "");
        assertEquals("first", latest().extras.getString(Notification.EXTRA_TITLE));
        deliver(null, "9", "no id", "");
        deliver(null, "9", "no id either", "");
        assertEquals("no id either", latest().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aPushWithAPictureIsShownBeforeTheServiceEndsItsWork() throws Exception {
        Backend backend = Backend.start();
        try {
            Phone.install();
            // A real broadcast runs the app's receiver; idling the main looper delivers it so the
            // receiver can start the service.
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                    .putExtra("pkind", "9").putExtra("ptitle", "週年慶").putExtra("pcontent", "點數加倍").putExtra("pimg", "http://localhost/push.png"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
            Notification[] shownAtEnd = new Notification[1];
            // onHandleIntent runs off the main thread, as the service's worker does; the
            // notification is read in that thread right after it returns, so one posted later
            // would not count.
            Thread worker = new Thread(() -> { // the service's own thread; the wake lock goes when it returns
                service.onHandleIntent(started);
                shownAtEnd[0] = latest();
            });
            worker.start();
            // Polls until the worker thread ends; the one-element array carries its result out of
            // the lambda.
            Phone.until(() -> worker.isAlive() ? null : true, 10000);
            assertNotNull(shownAtEnd[0]);
            assertEquals("週年慶", shownAtEnd[0].extras.getString(Notification.EXTRA_TITLE));
            // The picture from the pimg address is attached to the notification as its big
            // picture.
            assertNotNull(shownAtEnd[0].extras.get(Notification.EXTRA_PICTURE));
        } finally {
            backend.stop();
        }
    }

    /** GCM's receive broadcast with the message's extras; the system then runs the service the receiver started */
    private void deliver(String pushid, String pkind, String ptitle, String pcontent) {
        // Action and category as GCM sends them, with the app's package as the category so the
        // app's receiver matches; taskdata and tasktype are the same for every call.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("pkind", pkind).putExtra("taskdata", "1001").putExtra("tasktype", "2")
                .putExtra("ptitle", ptitle).putExtra("pcontent", pcontent);
        // For a null pushid the extra is left out entirely, as a message without one would arrive.
        if (pushid != null) {
            message.putExtra("pushid", pushid);
        }
        app.sendBroadcast(message);
        // Running the main looper delivers the broadcast; the receiver starts the service rather
        // than handling the message itself.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The service is built and its handler is called on this thread, so the notification
        // exists when deliver returns.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    private Notification latest() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
    }
}
