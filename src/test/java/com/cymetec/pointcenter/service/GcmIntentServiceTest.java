package com.cymetec.pointcenter.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cymetec.pointcenter.LoadingPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A GCM message, delivered as GCM delivers it, posts the notification that opens the app where its type says. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void missionPushPostsANotificationThatOpensTheSplashWithTheMission() {
        deliver("p1", "1", "新任務", "下載就送點數");

        Notification notification = latest();
        assertEquals("新任務", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("下載就送點數", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoadingPageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(GcmIntentService.GCMPushType.Mission, open.getSerializableExtra("gcm_bundle_key"));
        assertEquals(7, open.getIntExtra("BUNDLE_TASKID_KEY", 0));
        assertEquals(2, open.getIntExtra("BUNDLE_TASKTYPE_KEY", 0));
        assertEquals("新任務", open.getStringExtra("gcm_title"));
    }

    @Test
    public void aPushIdIsShownOnceAndPushesWithoutOneAreAllShown() {
        deliver("p1", "9", "first", "");
        deliver("p1", "9", "again", "");
        assertEquals("first", latest().extras.getString(Notification.EXTRA_TITLE));
        deliver(null, "9", "no id", "");
        deliver(null, "9", "no id either", "");
        assertEquals("no id either", latest().extras.getString(Notification.EXTRA_TITLE));
    }

    /** GCM's receive broadcast with the message's extras; the system then runs the service the receiver started */
    private void deliver(String pushid, String pkind, String ptitle, String pcontent) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("pkind", pkind).putExtra("taskdata", "7").putExtra("tasktype", "2")
                .putExtra("ptitle", ptitle).putExtra("pcontent", pcontent);
        if (pushid != null) {
            message.putExtra("pushid", pushid);
        }
        app.sendBroadcast(message);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    private Notification latest() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
    }
}
