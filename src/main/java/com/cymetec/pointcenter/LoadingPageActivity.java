/*
 * Splash screen that checks the network, asks the server for the latest version code, and then
 * either forces an update or opens MainActivity after at least WAIT_TIME seconds. While the GET
 * request runs, a Timer counts elapsed seconds into sec. On success, the code subtracts sec from
 * the wait, so the splash lasts about two seconds whether the reply is fast or slow. No network or
 * a failed request shows a dialog whose button ends the process.
 */
package com.cymetec.pointcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.Settings;
import com.google.gson.Gson;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.dialog.DialogButtonListener;
import com.cymetec.pointcenter.dialog.OneButtonDialog;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.InitHostClass;
import com.cymetec.pointcenter.lib.NetworkCheck;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingPageActivity extends Activity {
    private final int WAIT_TIME = 2;
    private Handler handler = new Handler();
    /**
     * Incremented on the Timer thread and read in the request's success callback.
     */
    private int sec = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loadingpage);
        // Sets up the ImageLoader and the progress dialog before anything else, so later screens
        // can rely on them.
        initAllNeedClass();
        if (!getNetworkAvailable(LoadingPageActivity.this)) {
            showNoNetWorkDialog();
        } else {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sec++;
                    //已達等待秒數，停止計時
                    if (sec >= WAIT_TIME) {
                        // The timer cancels itself once sec reaches WAIT_TIME, so sec stops
                        // counting at 2.
                        timer.cancel();
                    }
                }
            }, 0, 1000);

            new BaseGETAsyncTask(LoadingPageActivity.this, null, getString(R.string.api_GetVerCode), new BaseAsyncTaskListener() {
                @Override
                public void onSuccessPostFinish(AsyncTaskResult result) {
                    // If the app's own package info can't be read, the installed code stays 0, so
                    // any positive server code triggers the update dialog.
                    int userVersionCode = 0;
                    try {
                        PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        userVersionCode = pinfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The VerCode object was placed on the result by onHttpFinish.
                    int serverVersionCode = ((VerCode) result.getObject()).getVersionCode();
                    // For example, server code 12 against installed code 11 shows the update
                    // dialog and never reaches MainActivity.
                    if (serverVersionCode > userVersionCode) {
                        new OneButtonDialog().getDialog(LoadingPageActivity.this, getString(R.string.dialog_app_update_text), false, new DialogButtonListener() {
                            @Override
                            public void onClick() {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                // After opening the store listing, the process is killed so the
                                // outdated version can't go on.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }

                            @Override
                            public String getButtonText() {
                                return getString(R.string.dialog_app_update_button_text);
                            }
                        }).show();
                    } else {

                        // The wait is taken from the seconds already counted. For example, a reply
                        // after one tick (sec 1) waits (2 - 1) * 1000 = 1000 ms, and sec 0 waits
                        // 2000 ms.
                        final int nowSec = sec;
                        if (nowSec >= WAIT_TIME) {
                            nextActivity();
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nextActivity();
                                }
                            }, (WAIT_TIME - nowSec) * 1000);
                        }
                    }
                }

                @Override
                public void onHttpFinish(AsyncTaskResult result) {
                    // Gson maps the JSON key "VersionCode" onto VerCode's field of the same name;
                    // onSuccessPostFinish reads the result back through getObject().
                    result.setObject(new Gson().fromJson(result.getContent(), VerCode.class));
                }

                @Override
                public void onFailPostFinish(AsyncTaskResult result) {
                    showNoNetWorkDialog();
                }

                @Override
                public boolean isAuth() {
                    return false;
                }

                @Override
                public boolean isAnim() {
                    return false;
                }
            }).execute();


        }
    }

    private void showNoNetWorkDialog() {
        new OneButtonDialog().getDialog(this, getString(R.string.dialog_no_network_text), false, new DialogButtonListener() {
            @Override
            public void onClick() {
                // The only action ends the process; there is no retry path.
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public String getButtonText() {
                return null;
            }
        }).show();
    }

    private boolean getNetworkAvailable(Context context) {
        return new NetworkCheck(context).isNetworkAvailable();
    }

    private void nextActivity() {
        //進入下一頁
        Intent intent = new Intent(LoadingPageActivity.this, MainActivity.class);
        // Forwards any extras the app was launched with to MainActivity. finish() then removes the
        // splash from the back stack.
        if(getIntent() != null && getIntent().getExtras() != null){
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    private void initAllNeedClass() {
        //初始化化ImageLoader
        InitHostClass initHost = new InitHostClass(this);
        initHost.initImageLoader();
        initHost.initAnimProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //記錄安裝此app,利於facebook官方廣告
        Settings.publishInstallAsync(this, getResources().getString(R.string.fb_ads_id));
    }

    class VerCode {
        private int VersionCode;

        public int getVersionCode() {
            return VersionCode;
        }

        public void setVersionCode(int versionCode) {
            VersionCode = versionCode;
        }
    }

}
