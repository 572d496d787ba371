/*
 * Common base for fragments. onCreate caches the activity, context, package name and inflater for
 * subclasses, so those getters return null before onCreate. Subclasses register AsyncTasks with
 * setAsyncTask, and onDestroyView cancels unfinished ones and empties the list. Two analytics
 * helpers send a screen view or an event through a tracker built from ga_trackingId.
 */
package com.cymetec.pointcenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * 基礎Fragment類別
 * 包含activity引用,inflater引用,背景異步任務,GA紀錄
 */
public class BaseFragment extends Fragment {

    protected Context context;
    protected Activity activity;
    protected LayoutInflater inflater;
    protected String packagename;

    //背景異步任務
    private ArrayList<AsyncTask<?, ?, ?>> tempAsyncTaskList = new ArrayList<AsyncTask<?, ?, ?>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is the activity itself; getContext below returns this cached value instead of
        // Fragment's own.
        activity = getActivity();
        context = activity;
        packagename = context.getPackageName();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onDestroyView() {
        //離開頁面時取消背景執行
        for (AsyncTask<?, ?, ?> task : tempAsyncTaskList) {
            // Null entries are skipped because varargs may contain them; finished tasks are left
            // alone, and the rest are cancelled with interruption.
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
        // Cleared so that tasks registered for a later view start from an empty list.
        tempAsyncTaskList.clear();
        super.onDestroyView();
    }

    /**
     * Only tasks registered here are cancelled in onDestroyView; a null varargs array is ignored.
     */
    public void setAsyncTask(AsyncTask<?, ?, ?>... tasks) {
        if (tasks != null) {
            for (AsyncTask<?, ?, ?> task : tasks) {
                tempAsyncTaskList.add(task);
            }
        }
    }

    /**
     * 隱藏的頁面重新顯示
     */
    public void onShow() {
    }

    public void sendGoogleAnalytics(String screenName) {
        // A new tracker is obtained from the analytics singleton on each call.
        Tracker tracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_trackingId));
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendGoogleAnalytics(GoogleAnalytics googleAnalytics) {
        // Uses the runtime subclass name as the screen name.
        sendGoogleAnalytics(getClass().getName(), googleAnalytics);
    }

    public void sendGoogleAnalytics(String screenName, GoogleAnalytics googleAnalytics) {
        Tracker tracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_trackingId));
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.EventBuilder(googleAnalytics.getCategory(), googleAnalytics.getAction())
                .setLabel(googleAnalytics.getLabel()).build());
    }

    /**
     * Overrides Fragment.getContext to return the cached activity, which is null before onCreate.
     */
    public Context getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public String getPackagename() {
        return packagename;
    }
}
