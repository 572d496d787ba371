/*
 * Static, in-memory cache of per-package install progress records, filled from the database by
 * loadProgressRecords and read by getProgress as a percentage of required time. requiredSeconds is
 * a separate map whose entries are set once per key.
 */
package tw.drateria.adwall.comm;

import java.util.HashMap;

import tw.drateria.adwall.activeandroid.query.Select;
import tw.drateria.adwall.model.AppProgress;

public class AppInstallCache {
    /**
     * Static and shared by all callers; putRequiredSecondsIfAbsent keeps the first value given for
     * each key.
     */
    public static HashMap<String, Integer> requiredSeconds = new HashMap<String, Integer>();
    public static HashMap<String, AppProgress> progressRecords = new HashMap<String, AppProgress>();

    public static int getProgress(String key) {
        int progress = 0;
        if (progressRecords.containsKey(key)) {
            AppProgress record = progressRecords.get(key);
            // Integer percent of elapsed over required seconds: endTime minus startTime of 30 with
            // requiredSeconds 60 gives 50; a requiredSeconds of 0 throws ArithmeticException.
            progress = (record.endTime - record.startTime) * 100 / record.requiredSeconds;

            if (progress > 100) {
                progress = 100;
            }
        }

        return progress;
    }

    public static void loadProgressRecords() {
        // One row per package; putProgress replaces any record already cached for that package, so
        // the cache never holds two records for one package.
        for (Object obj : new Select().from(AppProgress.class).groupBy("package").orderBy("Id DESC").execute()) {
            AppProgress progress = (AppProgress)obj;

            putProgress(progress);
        }
    }

    /**
     * A later value for an existing key is ignored.
     */
    public static void putRequiredSecondsIfAbsent(String key, Integer value) {
        if (!requiredSeconds.containsKey(key)) {
            requiredSeconds.put(key, value);
        }
    }

    public static void putProgress(AppProgress progress) {
        progressRecords.put(progress.packageName, progress);
    }
}
