/*
 * Base fragment that caches the host activity's context, inflater and package name in onCreate and
 * tracks background AsyncTasks so onDestroyView can cancel the running ones. A saved-state flag
 * makes any copy of the fragment recreated from saved state remove itself at once. onDetach clears
 * the support Fragment's child manager through reflection.
 */
package com.cymetec.game.channel.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 基礎Fragment類別
 * 包含activity引用,inflater引用,背景異步任務,
 * 活動重建時的fragment銷毀重建操作
 */
public class BaseFragment extends Fragment {
    protected static final String TAG = "BaseFragment";

    protected Context context;
    protected LayoutInflater inflater;

    private static final String REQUIRE_REMOVE = "RequireRemove";
    /**
     * Stays true for a newly created fragment; it only becomes false when read back from a saved
     * Bundle.
     */
    protected boolean requireRemove = true;

    protected String packagename;

    //背景異步任務
    protected ArrayList<AsyncTask<?, ?, ?>> tempAsyncTaskList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled here, so context, packagename and inflater are null until onCreate runs.
        context = getActivity();
        packagename = context.getPackageName();
        inflater = LayoutInflater.from(context);

        // The list exists only from onCreate on; setAsyncTask called before this throws a
        // NullPointerException.
        tempAsyncTaskList = new ArrayList<AsyncTask<?, ?, ?>>();

        if (savedInstanceState != null) {
            requireRemove = savedInstanceState.getBoolean(REQUIRE_REMOVE);
        }

        // onSaveInstanceState always stores false, so any fragment rebuilt from saved state
        // reaches this branch and commits its own removal.
        if (!requireRemove) {
            //判斷是否為活動重建時的fragment
            //重建的fragment銷毀處理
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(this).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i("onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // The stored false is what triggers self-removal in onCreate after recreation.
        if (outState != null) {
            //設定false，重建後的fragment將被移除
            outState.putBoolean(REQUIRE_REMOVE, false);
        }
    }

    @Override
    public void onDestroyView() {
        //檢查背景執行
        if (getTempAsyncTaskList().size() > 0) {
            for (AsyncTask<?, ?, ?> task : getTempAsyncTaskList()) {
                // Only RUNNING tasks are cancelled; pending or finished ones and null entries are
                // left alone. cancel(true) may also interrupt the worker thread.
                if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                }
            }
        }
        super.onDestroyView();
    }

    public void setAsyncTask(AsyncTask<?, ?, ?>... tasks) {
        // A null varargs array is ignored, but null elements are still added and later skipped in
        // onDestroyView.
        if (tasks != null) {
            for (int i = 0; i < tasks.length; i++) {
                getTempAsyncTaskList().add(tasks[i]);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //用反射的方法重置mChildFragmentManager 為 null
        try {
            // Fails with RuntimeException if the support library's Fragment has no field of this
            // name.
            Field childFMField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFMField.setAccessible(true);
            childFMField.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public ArrayList<AsyncTask<?, ?, ?>> getTempAsyncTaskList() {
        return tempAsyncTaskList;
    }

    /**
     * Returns the cached activity rather than the framework's own lookup, so it is null before
     * onCreate.
     */
    public Context getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * The list given here must not be null by the time onDestroyView runs, because that method
     * reads its size.
     */
    public void setTempAsyncTaskList(ArrayList<AsyncTask<?, ?, ?>> tempAsyncTaskList) {
        this.tempAsyncTaskList = tempAsyncTaskList;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }
}
