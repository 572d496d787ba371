/*
 * Counts how long a mission's game stays in the foreground and completes the mission through
 * MissionOver once the required time is used up. Each game id gets its own java.util.Timer that
 * ticks once a second. The remaining seconds, the package name and the set of counting game ids
 * are kept in SharedPreferencesManger so they survive a restart of the service. isRunTimerIds
 * prevents two timers for one id and is shared between the main thread and the timer threads. When
 * a tick finishes the count, it posts the package name to mHandler, whose handleMessage runs on
 * the main thread.
 */
package com.cymetec.pointcenter.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.cymetec.pointcenter.cls.GamePlayTime;
import com.cymetec.pointcenter.cls.MissionJoinResponse;
import com.cymetec.pointcenter.lib.MissionOver;
import com.cymetec.pointcenter.lib.SQLiteManger;
import com.cymetec.pointcenter.lib.SharedPreferencesManger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PlayGameTimerService extends Service {

    public static final String PACKAGENAME = "packagename";
    public static final String GAME_ID = "game_id";
    public static final String FROM_MISSION = "from_mission";
    private ActivityManager mActivityManager;
    private long REPEAT_TIME = 1000;
    private SharedPreferencesManger mSPMagner;
    /**
     * Synchronized because onStartCommand adds ids on the main thread while each Timer's own
     * thread removes them.
     */
    private List<String> isRunTimerIds = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Created along with the service object on the main thread, so handleMessage, and with it
     * exeMissionOver, runs there rather than on a timer thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg != null){
                String packageName = (String)msg.obj;
                // The mission is looked up again at completion; if it is no longer in SQLite,
                // nothing happens.
                MissionJoinResponse mjr = SQLiteManger.getInstance().selectMissionListByPackagename(packageName);
                if(mjr != null) {
                    MissionOver over = new MissionOver(PlayGameTimerService.this);
                    over.exeMissionOver(mjr);
                }
            }
        }
    };
    private boolean isThanLolipop;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mSPMagner = new SharedPreferencesManger(this);
        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // True on API 21 (Lollipop) and newer, where a tick reads foreground processes instead of
        // the top task.
        if (Build.VERSION.SDK_INT > 20) {
            isThanLolipop = true;
        } else {
            isThanLolipop = false;
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("onStartCommand", "onStartCommand intent : " + intent);
        SQLiteManger.initInstance(this);

        // A null intent arrives when the system re-creates this sticky service; the timers are
        // then rebuilt from the saved game id set, with whatever seconds were left.
        if(intent == null){
            isRunTimerIds.clear();
            Set<String> gameIdSet = getSPManger().getGamePlayTimeList();

            Log.i("gameIdSet", "gameIdSet : " + gameIdSet.toString());

            if (gameIdSet != null && gameIdSet.size() > 0) {

                Iterator<String> iterator = gameIdSet.iterator();
                while (iterator.hasNext()) {
                    String gameId = iterator.next();
                    Log.i("gameId", "gameId : " + gameId);

                    GamePlayTime gamePlayTime = getSPManger().getGamePlayTimeSec(gameId);

                    Log.i("gameId", "gamePlayTime.getPackagename() : " + gamePlayTime.getPackagename());

                    Timer timer = new Timer();
                    // Delay 0 and a period of REPEAT_TIME (1000 ms): the first tick runs at once,
                    // then one tick per second, each worth one second of play.
                    timer.schedule(new PlayGameTimerTask(gamePlayTime.getPackagename(), gameId), 0, REPEAT_TIME);
                    isRunTimerIds.add(gameId);
                }
            }
        } else {
            boolean fromMission = intent.getBooleanExtra(FROM_MISSION, false);

            if (fromMission){
                String packagename = intent.getStringExtra(PACKAGENAME);
                String gameId = intent.getStringExtra(GAME_ID);

                // An id that is already counting is ignored, so a second tap on the mission dialog
                // does not start a parallel timer.
                if(!isRunTimerIds.contains(gameId)){

                    if(packagename != null) {
                        MissionJoinResponse mjr = SQLiteManger.getInstance().selectMissionListByPackagename(packagename);
                        getSPManger().getGamePlayTimeSec(gameId);

                        if(mjr != null) {
                            // Minutes become seconds: a game open time of 3 stores 180, so the
                            // package must be in the foreground for 180 ticks.
                            getSPManger().setGamePlayTimeSec(gameId, mjr.getGameOpenTime() * 60, packagename);
                            getSPManger().setGamePlayTimeList(gameId);
                            Timer timer = new Timer();
                            timer.schedule(new PlayGameTimerTask(packagename, gameId), 0, REPEAT_TIME);
                            isRunTimerIds.add(gameId);
                        }
                    }
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private SharedPreferencesManger getSPManger() {
        if (mSPMagner == null) {
            mSPMagner = new SharedPreferencesManger(this);
        }

        return mSPMagner;
    }

    class PlayGameTimerTask extends TimerTask {

        private String gameId;
        private String packageName;

        public PlayGameTimerTask(String packageName, String gameId) {
            this.packageName = packageName;
            this.gameId = gameId;
        }

        @Override
        public void run() {

            Set<String> activePackages;

            if (isThanLolipop) {
                activePackages = getActivePackages();
            } else {
                activePackages = getActivePackagesCompat();
            }

            // A null set skips the tick entirely, leaving the stored seconds unchanged.
            if (activePackages != null) {
                if (activePackages.contains(packageName)) {

                    GamePlayTime gamePlayTime = getSPManger().getGamePlayTimeSec(gameId);

                    Log.i("gamePlayTime", "gamePlayTime : " + gamePlayTime.getTime() + "");

                    // Counts down by one per tick while above 0; the tick that finds 0 stores 0,
                    // drops the id from the saved set, asks mHandler to finish the mission and
                    // cancels this timer. E.g. 2 seconds left takes three foreground ticks: 2→1,
                    // 1→0, then completion.
                    if(gamePlayTime.getTime() > 0){
                        getSPManger().setGamePlayTimeSec(gameId, gamePlayTime.getTime() - 1, gamePlayTime.getPackagename());
                    } else {
                        getSPManger().setGamePlayTimeSec(gameId, 0, gamePlayTime.getPackagename());
                        getSPManger().removeGamePlayTimeList(gameId);

                        Message msg = new Message();
                        msg.obj = packageName;
                        mHandler.sendMessage(msg);

                        isRunTimerIds.remove(gameId);
                        cancel();
                    }

                } else {

                    Log.i("gamePlayTime", "wait ");

                    // While the game is not in front and the package is still in the SQLite list,
                    // the count restarts at the full time, so play must be continuous; e.g.
                    // leaving after 100 of 180 seconds resets it to 180.
                    if(SQLiteManger.getInstance().isPackageExistInList(packageName)){

                        MissionJoinResponse mjr = SQLiteManger.getInstance().selectMissionListByPackagename(packageName);

                        if(mjr != null) {
                            getSPManger().setGamePlayTimeSec(gameId, mjr.getGameOpenTime() * 60, packageName);
                        } else {

                            // With no mission row, the timer stops without finishing the mission.
                            isRunTimerIds.remove(gameId);
                            cancel();

                        }

                    } else {
                        // The package is no longer listed: the id is dropped from the saved set so
                        // a restart will not resume it, and the timer stops.
                        getSPManger().removeGamePlayTimeList(gameId);

                        isRunTimerIds.remove(gameId);
                        cancel();

                    }

                }
            }
        }

        /**
         * Below API 21, only the package of the top activity in the most recent task counts as
         * active.
         */
        private Set<String> getActivePackagesCompat() {
            final List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
            final ComponentName componentName = taskInfo.get(0).topActivity;
            final Set<String> activePackages = new HashSet<String>();
            activePackages.add(componentName.getPackageName());
            return activePackages;
        }

        /**
         * On API 21 and newer, every package of each process with foreground importance counts as
         * active.
         */
        private Set<String> getActivePackages() {
            final Set<String> activePackages = new HashSet<String>();
            final List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    activePackages.addAll(Arrays.asList(processInfo.pkgList));
                }
            }
            return activePackages;
        }
    }


}
