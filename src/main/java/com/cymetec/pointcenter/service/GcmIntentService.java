/*
 * Turns each incoming push message into one system notification that opens LoadingPageActivity.
 * onHandleIntent hands the message extras to sendNotification. That method drops a message whose
 * pushid is already stored in shared preferences, copies the string fields into a GCMReceiveFields
 * and maps pkind onto a GCMPushType plus extra values in the activity's launch bundle. It then
 * picks one of three builders by API level and image URL. All three builders end in
 * showNotification, which posts under one fixed id using the NotificationManager fetched in
 * sendNotification, so a new push replaces the one still shown. Only after posting is the pushid
 * appended to the stored list.
 */
package com.cymetec.pointcenter.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.pointcenter.LoadingPageActivity;
import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.cls.GCMReceiveFields;
import com.cymetec.pointcenter.lib.InitHostClass;
import com.cymetec.pointcenter.receiver.GcmBroadcastReceiver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */

public class GcmIntentService extends IntentService {

    /**
     * Tag put into the launch bundle under gcm_bundle_key; sendNotification chooses it from the
     * numeric pkind of the push.
     */
    public static enum GCMPushType {

        /**
         * Chosen for pkind 9 and for every pkind the switch does not list, e.g. 0 or 4.
         */
        Open,

        /**
         * URL 링크를 열기 위한 구분자.
         */
        Url,

        /**
         * 일반 미션 수행을 위한 정보를 정의한다.
         */
        Mission,

        /**
         * 포인트 교환을 위한 정의
         */
        Exchange,

        /**
         * 꽃 수령을 위한 정보를 정의
         */
        Flower
    }

    /**
     * Every notification is posted under this single id, so posting a new one replaces the one
     * still on screen instead of stacking.
     */
    public static final int NOTIFICATION_ID = 2341;
    NotificationCompat.Builder builder;
    private static final String TAG = "GCMIntentService";

    /**
     * Fetched in sendNotification before any pushText, pushTextNormal or pushImage call;
     * showNotification depends on it being set by then.
     */
    private NotificationManager mNotificationManager;

    /**
     * The string only names the worker thread that IntentService starts to run onHandleIntent, one
     * intent at a time.
     */
    public GcmIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        gcm.getMessageType(intent);

        // A message with no extras produces no notification but still releases the wake lock
        // below.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            sendNotification(extras);
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * 진동메세지 발생시 받을경우 진동
     *
     * @param millisec
     */
    private void sendVibrator(int millisec) {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(millisec);

    }

    /**
     * 알림메세지 발생시 받을경우 사운드 동작
     */
    private void sendSound() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The declared NumberFormatException comes from the Integer.valueOf parses of pkind, taskdata
     * and tasktype; taskdata and tasktype are parsed only when non-empty, pkind whenever it is
     * present.
     */
    private synchronized void sendNotification(Bundle bundle) throws NumberFormatException {
        SharedPreferences settings;

        // The seen-push list lives in the save_push_list preferences file as a JSON string array
        // under push_list_2; it is read here and rewritten at the end of the method.
        settings = getSharedPreferences("save_push_list", 0);
        String pushListJson = settings.getString("push_list_2", null);

        Type type = new TypeToken<Collection<String>>() {}.getType();

        // Gson returns null when the key has never been written, which the else branch below turns
        // into an empty list.
        List<String> list = new Gson().fromJson(pushListJson, type);

        if (list != null) {
            // If a push with pushid "a7" was already shown, "a7" is in the list and the method
            // returns before building anything; a push without a pushid is never treated as a
            // duplicate.
            if (bundle.getString("pushid") != null && list.contains(bundle.getString("pushid"))) {
                return ;
            }
        } else {
            list = new ArrayList<String>();
        }

        GCMReceiveFields gcmReceiveFields = new GCMReceiveFields();
        gcmReceiveFields.setPcontent(bundle.getString("pcontent"));

        if (bundle.getString("pkind") != null) {
            // Unlike taskdata and tasktype this is not length-checked, so an empty pkind string
            // makes Integer.valueOf throw NumberFormatException.
            gcmReceiveFields.setPkind(Integer.valueOf(bundle.getString("pkind")));
        }
        // taskdata and tasktype stay unset when missing or empty; they are only read back for
        // pkind 1.
        if (bundle.getString("taskdata") != null) {

            if (bundle.getString("taskdata").length() > 0) {

                gcmReceiveFields.setTaskdata(Integer.valueOf(bundle.getString("taskdata")));
            }
        }
        if (bundle.getString("tasktype") != null) {
            if (bundle.getString("tasktype").length() > 0) {

                gcmReceiveFields.setTasktype(Integer.valueOf(bundle.getString("tasktype")));
            }
        }

        gcmReceiveFields.setPtitle(bundle.getString("ptitle"));
        gcmReceiveFields.setUrl(bundle.getString("plinkurl"));
        gcmReceiveFields.setPimgurl(bundle.getString("pimg"));

        Log.i("bundle", "bundle : " + bundle.toString());

        if (gcmReceiveFields != null) {
            // If we get GCM notification, Return activit
            mNotificationManager = (NotificationManager)  this.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, LoadingPageActivity.class);

            Bundle sendBundle = new Bundle();

            // pkind 1 passes task id, task type and a push flag; 2 only the Exchange tag; 3 the
            // link from plinkurl under url_address; anything else Open. The title is added below
            // for every kind.
            switch(gcmReceiveFields.getPkind()) {

                case 1:
                    // PUSH type 미션 정보 부분
                    sendBundle.putSerializable("gcm_bundle_key", GCMPushType.Mission);
                    sendBundle.putInt("BUNDLE_TASKID_KEY", gcmReceiveFields.getTaskdata());
                    sendBundle.putInt("BUNDLE_TASKTYPE_KEY", gcmReceiveFields.getTasktype());
                    sendBundle.putBoolean("BUNDLE_PUSH_KEY", true);

                    break;

                case 2:
                    // PUSH type 교환으로 이동하는 부분

                    sendBundle.putSerializable("gcm_bundle_key", GCMPushType.Exchange);

                    break;

                case 3:
                    // PUSH URL 오픈 부분

                    sendBundle.putSerializable("gcm_bundle_key", GCMPushType.Url);
                    sendBundle.putString("url_address", gcmReceiveFields.getUrl());

                    break;

                case 9:
                    sendBundle.putSerializable("gcm_bundle_key", GCMPushType.Open);
                    break;
                default:
                    // 메뉴앱 기본 오픈 부분
                    sendBundle.putSerializable("gcm_bundle_key", GCMPushType.Open);
                    break;
            }
            sendBundle.putString("gcm_title", gcmReceiveFields.getPtitle());

            intent.putExtras(sendBundle);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse the same
            // PendingIntent for LoadingPageActivity and replace its extras, so the bundle always
            // reflects the latest message.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // On API 16 (JELLY_BEAN) or newer, a non-blank pimg gives a big picture and anything
            // else big text; below 16 the plain builder is always used. E.g. pimg "  " on API 19
            // trims to empty and goes to pushText.
            if(gcmReceiveFields.getPimgurl() != null) {

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // JellyBean
                    if(gcmReceiveFields.getPimgurl().trim().length() > 0) {
                        // if there is a Image Url.
                        pushImage(gcmReceiveFields, contentIntent);
                    } else {
                        pushText(gcmReceiveFields, contentIntent);
                    }
                } else { // Api Level 16 보다 낮으면 Text Style 만 Display.
                    pushTextNormal(gcmReceiveFields, contentIntent);
                }
            } else {
                // 이미지 없는 텍스트 Style Notification
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // JellyBean
                    pushText(gcmReceiveFields, contentIntent);
                } else { // Api Level 16 보다 낮으면 Text Style 만 Display.
                    pushTextNormal(gcmReceiveFields, contentIntent);
                }
            }

            // The id is stored only after a notification was built: a copy of the old list plus
            // this pushid is written back, and commit() writes it synchronously.
            List<String> newList = new ArrayList<String>();
            newList.addAll(list);
            newList.add(bundle.getString("pushid"));

            SharedPreferences.Editor PE = settings.edit();
            PE.putString("push_list_2", new Gson().toJson(newList));
            PE.commit();
        }
    }

    /**
     * Plain title-and-text notification for devices below API 16; the sound and a pattern of 0 ms
     * delay then 1000 ms vibration are set on the notification itself.
     */
    private void pushTextNormal(GCMReceiveFields gcmReceiveFields, PendingIntent contentIntent) {
        // Build Push Text Style
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(gcmReceiveFields.getPtitle())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(gcmReceiveFields.getPcontent())
                .setVibrate(new long[] {0L, 1000});

        showNotification(mBuilder, contentIntent);
    }

    /**
     * Same as pushTextNormal but with BigTextStyle, so the full pcontent shows when the
     * notification is expanded.
     */
    private void pushText(GCMReceiveFields gcmReceiveFields, PendingIntent contentIntent) {
        // Build Push Big Text Style
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(gcmReceiveFields.getPcontent());

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(gcmReceiveFields.getPtitle())
                .setStyle(bigTextStyle)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(gcmReceiveFields.getPcontent())
                .setVibrate(new long[] {0L, 1000});

        showNotification(mBuilder, contentIntent);
    }

    /**
     * Loads the image on an AsyncTask pool thread and builds the big-picture notification in
     * onPostExecute, which runs on the main thread. The calling service thread blocks on the latch
     * until then, so onHandleIntent returns only after showNotification has run.
     */
    private void pushImage(final GCMReceiveFields gcmReceiveFields, final PendingIntent contentIntent) {
        final CountDownLatch shown = new CountDownLatch(1);
        AsyncTask<GCMReceiveFields, Void, Bitmap> task = new AsyncTask<GCMReceiveFields, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(GCMReceiveFields... params) {
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(params[0].getPimgurl());
                return bitmap;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // ImageLoader must have its configuration in place before loadImageSync is called
                // in doInBackground; InitHostClass provides it here.
                new InitHostClass(GcmIntentService.this).initImageLoader();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                // Set push big picture style
                NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
                notiStyle.setSummaryText(gcmReceiveFields.getPcontent());
                notiStyle.bigPicture(bitmap);

                // with Image.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(GcmIntentService.this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(gcmReceiveFields.getPtitle())
                        .setStyle(notiStyle)
                        .setContentText(gcmReceiveFields.getPcontent())
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setVibrate(new long[] {0L, 1000});

                showNotification(mBuilder, contentIntent);
                shown.countDown();
            }
        };
        task.execute(gcmReceiveFields);
        // Keep the wake lock (released when onHandleIntent returns) until the notification is shown.
        try {
            // If the wait is interrupted, the stack trace is printed and the method returns
            // without waiting for the notification.
            shown.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * setAutoCancel removes the notification when it is tapped, and the tap fires contentIntent.
     */
    private void showNotification(NotificationCompat.Builder mBuilder, PendingIntent contentIntent) {
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
