/*
 * Checks that JsonPrefs round-trips a value through SharedPreferences while keeping it encrypted
 * under the data key. It also checks that stored data that does not match its sign is dropped, so
 * the token then reads back as the empty default.
 */
package tw.drateria.adwall.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.util.TripleDesCipher;

@RunWith(RobolectricTestRunner.class)
public class JsonPrefsTest {

    @Test
    public void storedDataIsSealedAndDroppedWhenItNoLongerMatchesItsSign() {
        // Set first, because the test later reads the same preferences file through this context.
        OfferWallConfig.context = RuntimeEnvironment.getApplication();
        JsonPrefs prefs = new JsonPrefs("online_offerwall_device_token");
        prefs.putString("token", "T1");
        prefs.save();
        assertEquals("T1", new JsonPrefs("online_offerwall_device_token").getString("token", ""));

        SharedPreferences stored = OfferWallConfig.context.getSharedPreferences("online_offerwall_device_token", Context.MODE_PRIVATE);
        // The raw stored string must not contain the token in plain text.
        assertFalse(stored.getString("data", "").contains("T1"));
        // sealed with the same key, but not signed with the salt
        stored.edit().putString("data", TripleDesCipher.encrypt("{\"token\":\"T2\"}")).commit();
        assertEquals("", new JsonPrefs("online_offerwall_device_token").getString("token", ""));
    }
}
