/*
 * Checks that MissionStore.refreshStatuses deletes a completed AppStatus row saved 31 days ago,
 * one day past the thirty-day limit. The database is opened before each test so that save and the
 * Select query can run.
 */
package tw.drateria.adwall.comm;

import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.activeandroid.query.Select;
import tw.drateria.adwall.model.AppStatus;
import tw.drateria.adwall.util.AdUtil;

@RunWith(RobolectricTestRunner.class)
public class MissionStoreTest {

    @Before
    public void openDatabase() {
        OfferWallConfig.initDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void refreshDropsCompletedStatusesOlderThanThirtyDays() {
        AppStatus old = new AppStatus();
        old.packageName = "com.example.old";
        old.complete = 1;
        // 31 days in seconds: 31 × 24 × 3600 = 2,678,400 seconds before now.
        old.time = AdUtil.currentTimeSeconds() - 31 * 24 * 3600;
        old.save();

        MissionStore.getInstance().refreshStatuses();

        assertNull(new Select().from(AppStatus.class).where("package = ?", "com.example.old").executeSingle());
    }
}
