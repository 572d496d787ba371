/*
 * Process-wide store of offer missions and of per-package app status. Missions live in a list that
 * keeps insertion order plus two maps keyed by package name; statuses come from the AppStatus
 * table and are cached in a static map. Status setters load the database row, or else the cached
 * or a new object, update one flag and the time, save it and re-cache it. The first instance
 * prunes old completed rows and fills the cache.
 */
package tw.drateria.adwall.comm;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import tw.drateria.adwall.activeandroid.query.Delete;
import tw.drateria.adwall.activeandroid.query.Select;
import tw.drateria.adwall.model.AppStatus;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.AdwallLogger;

public class MissionStore {
    private static MissionStore instance = null;
    /**
     * Static, so cached statuses outlive the instance; entries are added or replaced but never
     * removed.
     */
    private static HashMap<String, AppStatus> statusCache = new HashMap<String, AppStatus>();

    /**
     * Each package appears once, at the position of its first addMission.
     */
    private List<Mission> missionList;
    private HashMap<String, Mission> missionMap;
    /**
     * Filled alongside missionMap, but clearMissions does not empty it.
     */
    private HashMap<String, Mission> missionLookup;
    private boolean loaded = false;

    private MissionStore() {
        missionList = Collections.synchronizedList(new LinkedList<Mission>());
        missionMap = new HashMap<String, Mission>();
        missionLookup = new HashMap<String, Mission>();

        // The database is read only when the cache is empty, normally on first creation.
        if (statusCache.size() == 0) {
            refreshStatuses();
        }
    }

    /**
     * Both the method and the inner block are synchronized; the instance is created once and
     * reused.
     */
    public synchronized static MissionStore getInstance() {
        if (instance == null) {
            synchronized (MissionStore.class) {
                if (instance == null) {
                    AdwallLogger.logMessage("MissionStore newInstance");
                    instance = new MissionStore();
                }
            }
        }
        return instance;
    }

    /**
     * Adding a package already present updates both maps while the list keeps the earlier Mission
     * object at its original position.
     */
    public synchronized void addMission(Mission newMission) {
        if (!missionMap.containsKey(newMission.packageName)) {
            missionList.add(newMission);
        }

        missionMap.put(newMission.packageName, newMission);
        missionLookup.put(newMission.packageName, newMission);
    }

    /**
     * The list and missionMap are emptied; containsMission and getMission then report none until
     * missions are added again.
     */
    public void clearMissions() {
        missionList.clear();
        missionMap = new HashMap<String, Mission>();
    }

    /**
     * True exactly when missionMap holds the key.
     */
    public boolean containsMission(String key) {
        if (missionMap.containsKey(key)) {
            return missionMap.containsKey(key);
        }
        return false;
    }

    /**
     * Gated on missionMap, so a package removed by clearMissions returns null even though
     * missionLookup still holds it.
     */
    public Mission getMission(String key) {
        if (containsMission(key)) {
            return missionLookup.get(key);
        }
        return null;
    }

    public List<Mission> getMissions() {
        return missionList;
    }


    /**
     * A cached opened flag of 1 answers at once; otherwise the database is read only when
     * queryDatabase is true.
     */
    public boolean isOpened(String pkg, boolean queryDatabase) {
        if (statusCache.containsKey(pkg) && statusCache.get(pkg).opened == 1) {
            return true;
        }

        // The database row replaces the cached entry before its flag is tested, so the cache
        // follows the database.
        if (queryDatabase) {
            AppStatus status = new Select().from(AppStatus.class).where("package = ?", pkg).executeSingle();

            if (status == null) {
                return false;
            }
            statusCache.put(pkg, status);
            if ((status.opened == 1)) {
                return true;
            }
        }

        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Cache-only check; a package whose status has not been loaded reads as not installed.
     */
    public boolean isInstalled(String pkg) {
        return isInstalledChecked(pkg, false);
    }

    /**
     * Same lookup order as isOpened, testing the installed flag.
     */
    public boolean isInstalledChecked(String pkg, boolean queryDatabase) {
        if (statusCache.containsKey(pkg) && statusCache.get(pkg).installed == 1) {
            return true;
        }

        if (queryDatabase) {
            AppStatus status = new Select().from(AppStatus.class).where("package = ?", pkg).executeSingle();

            if (status == null) {
                return false;
            }
            statusCache.put(pkg, status);
            if ((status.installed == 1)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The database row wins over the cached object, so fields set elsewhere on the row are kept
     * when this flag is updated.
     */
    public void setInstalled(String packageName, boolean installed) {
        AppStatus status = new Select().from(AppStatus.class).where("package = ?", packageName).executeSingle();

        // Without a database row, a cached object is reused before a new one is created, so its
        // other flags carry over.
        if (status == null) {
            if (statusCache.containsKey(packageName)) {
                status = statusCache.get(packageName);
            } else {
                status = new AppStatus();
            }
        }

        status.packageName = packageName;
        status.installed = (installed ? 1 : 0);
        status.time = AdUtil.currentTimeSeconds();

        status.save();
        statusCache.put(status.packageName, status);
        AdwallLogger.logMessage("setObain : " + status.packageName + " " + status.installed);
    }

    public void setOpened(String packageName, boolean opened) {
        AppStatus status = new Select().from(AppStatus.class).where("package = ?", packageName).executeSingle();

        if (status == null) {
            if (statusCache.containsKey(packageName)) {
                status = statusCache.get(packageName);
            } else {
                status = new AppStatus();
            }
        }

        status.packageName = packageName;
        status.opened = (opened ? 1 : 0);
        status.time = AdUtil.currentTimeSeconds();

        status.save();
        statusCache.put(status.packageName, status);
    }

    /**
     * Cache first, then the database; a row found there is cached; null when the package has no
     * status.
     */
    public AppStatus getStatus(String packageName) {
        AppStatus status = null;

        if (statusCache.containsKey(packageName)) {
            status = statusCache.get(packageName);
        } else {
            status = new Select().from(AppStatus.class).where("package = ?", packageName).executeSingle();
            if (status != null) {
                statusCache.put(packageName, status);
            }
        }

        if (status == null) {
            return null;
        }
        return status;
    }

    /**
     * Same load-update-save-cache order as setInstalled, for the rewarded flag.
     */
    public void setRewarded(String packageName, boolean rewarded) {
        AppStatus status = new Select().from(AppStatus.class).where("package = ?", packageName).executeSingle();

        if (status == null) {
            if (statusCache.containsKey(packageName)) {
                status = statusCache.get(packageName);
            } else {
                status = new AppStatus();
            }
        }

        status.packageName = packageName;
        status.rewarded = (rewarded ? 1 : 0);
        status.time = AdUtil.currentTimeSeconds();

        status.save();
        statusCache.put(status.packageName, status);
    }

    /**
     * 30 days is 2,592,000 seconds; only rows with complete = 1 and an older time are deleted.
     */
    public void refreshStatuses() {
        // Drop completed records older than 30 days
        new Delete().from(AppStatus.class).where("time < ? AND complete = ?",
                AdUtil.currentTimeSeconds() - (30 * 24 * 60 * 60), 1).execute();

        // Every remaining row is cached; statuses already in the static cache are replaced by
        // their rows, and the rest stay as they were.
        for (Object o : new Select().from(AppStatus.class).execute()) {
            AppStatus status = (AppStatus) o;
            statusCache.put(status.packageName, status);
        }

        // Set after the first refresh, so isLoaded reports whether statuses have been read.
        loaded = true;
    }
}
