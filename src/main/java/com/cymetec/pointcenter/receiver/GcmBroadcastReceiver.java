/*
 * Receives GCM push broadcasts and forwards each intent to GcmIntentService in this package,
 * holding a wake lock while the service works.
 */
package com.cymetec.pointcenter.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.cymetec.pointcenter.service.GcmIntentService;

/**
 * 收到 GCM 推播，交給 GcmIntentService 處理 (保持喚醒至處理完成)
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // startWakefulService keeps the device awake until the service releases the intent with
        // completeWakefulIntent.
        startWakefulService(context, intent.setComponent(comp));
        // Marks the broadcast as handled for ordered delivery.
        setResultCode(Activity.RESULT_OK);
    }
}
