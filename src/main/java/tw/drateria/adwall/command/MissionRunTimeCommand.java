/*
 * Tracks how long each pending app has been running, polling every 5 seconds until the shared
 * required-seconds map is empty. For a running app it creates or extends the newest progress
 * record, saves it and caches it. Once the tracked time reaches the requirement, it drops the
 * package and posts a progress event. Apps repeatedly not found running are dropped after enough
 * misses, and a static flag keeps a single loop alive across all instances.
 */
package tw.drateria.adwall.command;

import android.app.ActivityManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import tw.drateria.adwall.activeandroid.query.Delete;
import tw.drateria.adwall.activeandroid.query.Select;
import tw.drateria.adwall.comm.AppInstallCache;
import tw.drateria.adwall.comm.EventBusHolder;
import tw.drateria.adwall.event.MissionRunProgressEvent;
import tw.drateria.adwall.model.AppProgress;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.AdwallLogger;

public class MissionRunTimeCommand extends BaseCommand {
    /**
     * Shared by all instances; an execution that starts while a loop is running returns at once
     * without any outcome notification.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Per-instance miss counts. They are not reset when the app is seen running, so misses add up
     * over the whole loop.
     */
    private HashMap<String, Integer> failCounts = new HashMap<String, Integer>();

    @Override
    public void run() {
        if (!running.compareAndSet(false, true)) return;

        try {
            AdwallLogger.logMessage("UpdataMissionRunTime " + AppInstallCache.requiredSeconds.size());

            // Drops records created 30 days (2,592,000 seconds) ago or earlier before polling
            // starts.
            new Delete().from(AppProgress.class).where("create_time <= ?", AdUtil.currentTimeSeconds() - 30 * 24 * 3600).execute();

            while (AppInstallCache.requiredSeconds.size() > 0) {
                Iterator<String> it = AppInstallCache.requiredSeconds.keySet().iterator();

                while (it.hasNext()) {
                    String pkg = it.next();
                    // Used only when a new record is created; an existing record keeps its own
                    // requiredSeconds.
                    int expireSec = AppInstallCache.requiredSeconds.get(pkg);

                    AdwallLogger.log("UpdataMissionRunTime: " + pkg, true);

                    ActivityManager.RunningAppProcessInfo runTaskInfo = AdUtil.findRunningProcess(pkg);
                    if (runTaskInfo == null) {
                        if (failCounts.containsKey(pkg)) {
                            // Example: misses 1 through 10 raise the count to 10, and the 11th
                            // miss removes the package from both maps.
                            if (failCounts.get(pkg) >= 10) {
                                failCounts.remove(pkg);
                                it.remove();
                            } else {
                                failCounts.put(pkg, failCounts.get(pkg) + 1);
                            }
                        } else {
                            failCounts.put(pkg, 1);
                        }

                        continue;
                    }

                    int currentSec = AdUtil.currentTimeSeconds();
                    AppProgress progress = new Select().from(AppProgress.class).where("package = ?", pkg).orderBy("Id DESC").executeSingle();

                    if (progress == null) {
                        int startTimeSec = currentSec;

                        // The /proc entry's modification time serves as an estimate of when the
                        // process started, so time it already spent running counts; if the entry
                        // is absent, the run starts now.
                        File runTaskFile = new File("/proc/" + runTaskInfo.pid);
                        if (runTaskFile.exists()) {
                            startTimeSec = (int) (runTaskFile.lastModified() / 1000);
                        }

                        progress = new AppProgress();
                        progress.packageName = pkg;
                        progress.startTime = startTimeSec;
                        progress.endTime = currentSec;
                        progress.createTime = currentSec;
                        progress.requiredSeconds = expireSec;
                    } else {
                        // Each later round adds 5 seconds, matching the sleep between rounds,
                        // instead of reading the clock.
                        progress.endTime += 5;
                        progress.status = 1;
                    }

                    progress.save();
                    AppInstallCache.putProgress(progress);

                    int duration = (progress.endTime - progress.startTime);
                    AdwallLogger.log("UpdataMissionRunTime: " + pkg + "," + progress.startTime + "," + progress.endTime + "," + duration, true);

                    // Example: with requiredSeconds 60, a new record from 1000 to 1010 gives 10
                    // seconds; ten more rounds raise endTime to 1060 and the package is done.
                    if (duration >= progress.requiredSeconds) {
                        AdwallLogger.log(pkg + " time up, remove", true);

                        // Removal goes through the iterator, so the shared map can shrink during
                        // the pass.
                        it.remove();

                        MissionRunProgressEvent event = new MissionRunProgressEvent();
                        event.packageName = pkg;
                        EventBusHolder.getEventBus().post(event);
                    }
                }

                AdwallLogger.log("round", true);

                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                }
            }
        } finally {
            // Cleared even if the loop throws, so a later execution can start a new loop.
            running.set(false);
        }
        AdwallLogger.logMessage("break UpdataMissionRunTime ");
    }

}
