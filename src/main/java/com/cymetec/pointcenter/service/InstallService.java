/*
 * Reacts to package install and removal events passed in through the action and packageName
 * extras, compared against InstallReceiver's keys. On install it stores the new package's version
 * data in the SQLite app list. When updateMissionList reports a match for the package, it shows a
 * system dialog offering to open the app now or later. Opening either starts PlayGameTimerService
 * to count play time or completes the mission at once through MissionOver, and then launches the
 * app. On removal it deletes the package from the app list.
 */
package com.cymetec.pointcenter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.cls.MissionJoinResponse;
import com.cymetec.game.channel.sdk.cls.PInfo;
import com.cymetec.pointcenter.dialog.DialogButtonListener;
import com.cymetec.pointcenter.dialog.OneButtonSystemDialog;
import com.cymetec.pointcenter.dialog.TwoButtonSystemDialog;
import com.cymetec.pointcenter.lib.MissionOver;
import com.cymetec.pointcenter.lib.SQLiteManger;
import com.cymetec.pointcenter.receiver.InstallReceiver;

public class InstallService extends Service {
    private Context context;

    private static Handler handlerTimer = new Handler();

    private final int DELAY_TIME = 30 * 1000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Without extras nothing happens; any action value other than the receiver's two keys is
        // ignored.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();

            int action = bundle.getInt("action");
            final String packageName = bundle.getString("packageName");

            if (action == InstallReceiver.INTENT_ACTION_ADDED_KEY) { //app is installed

                // initInstance is called before getInstance is used, on both the install and the
                // removal branch.
                SQLiteManger.initInstance(this);
                try {
                    PackageInfo pInfo;
                    // A NameNotFoundException, e.g. when the package is already gone again, skips
                    // the insert, but the mission check below still runs.
                    pInfo = getPackageManager().getPackageInfo(packageName, 0);

                    PInfo newInfo = new PInfo();
                    newInfo.setAppname(pInfo.versionName);
                    newInfo.setPname(packageName);
                    newInfo.setVersionCode(pInfo.versionCode);
                    newInfo.setVersionName(pInfo.versionName);

                    SQLiteManger.getInstance().insertAppsList(newInfo);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // mjr is captured by both button listeners; its game open time decides both the
                // right button's text and its action.
                if (SQLiteManger.getInstance().updateMissionList(packageName)) {
                    final MissionJoinResponse mjr = SQLiteManger.getInstance().selectMissionListByPackagename(packageName);
                    TwoButtonSystemDialog tbs;
                    tbs = new TwoButtonSystemDialog(this, getString(R.string.dialog_mission_install), false, new DialogButtonListener() {
                        @Override
                        public void onClick() {
                            // The left button only shows a one-button notice and leaves the
                            // mission untouched.
                            new OneButtonSystemDialog().getDialog(InstallService.this, getString(R.string.dialog_mission_later), false, null).show();
                        }

                        @Override
                        public String getButtonText() {
                            return getString(R.string.dialog_mission_install_left_button);
                        }
                    }, new DialogButtonListener() {
                        @Override
                        public void onClick() {
                            //open App

                            if (mjr.getGameOpenTime() > 0) {
                                Intent intent = new Intent(InstallService.this, PlayGameTimerService.class);
                                intent.putExtra(PlayGameTimerService.PACKAGENAME, packageName);
                                intent.putExtra(PlayGameTimerService.GAME_ID, String.valueOf(mjr.getTaskID()));
                                intent.putExtra(PlayGameTimerService.FROM_MISSION, true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startService(intent);
                            } else {
                                MissionOver over = new MissionOver(InstallService.this);
                                over.exeMissionOver(SQLiteManger.getInstance().selectMissionListByPackagename(packageName));
                            }
                            // The app is launched in both cases, after the timer has been
                            // requested or the mission completed.
                            startActivity(getPackageManager().getLaunchIntentForPackage(packageName));

                        }

                        @Override
                        public String getButtonText() {
                            String str;

                            if (mjr.getGameOpenTime() > 0) {
                                str = getString(R.string.dialog_mission_game_time);
                                // The game-time string is formatted with the minutes only when
                                // this app's own package name contains one of these two
                                // identifiers; otherwise it is shown as stored.
                                if(getPackageName().contains("com.cymetec.bonusgift.en") || getPackageName().contains("com.cymetec.bonusgift.th")){
                                    str = String.format(str, mjr.getGameOpenTime());
                                }
                            } else {
                                str = getString(R.string.dialog_mission_install_right_button);
                            }

                            return str;
                        }
                    });
                    tbs.show();
                }

            } else if (action == InstallReceiver.INTENT_ACTION_REMOVED_KEY) { //app is removed
                SQLiteManger.initInstance(this);

                SQLiteManger.getInstance().deleteApp(packageName);
            }


        }

        return super.onStartCommand(intent, flags, startId);
    }


}
