/*
 * Key-value settings store kept as one JSON object in SharedPreferences, saved encrypted under
 * "data" with an MD5 signature under "sign". The constructor accepts stored data only if the
 * signature matches and the text decrypts and parses; otherwise it starts from an empty object.
 * Puts and gets work on the in-memory object, and only save writes to disk.
 */
package tw.drateria.adwall.comm;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.StringUtils;
import tw.drateria.adwall.util.TripleDesCipher;

public class JsonPrefs {
    private SharedPreferences prefs;
    private JSONObject json;

    /**
     * Reads OfferWallConfig.context, which must already be set.
     */
    public JsonPrefs(String name) {
        prefs = OfferWallConfig.context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String data = prefs.getString("data", "");

        if (!StringUtils.isEmpty(data)) {
            String signature = prefs.getString("sign", "");
            // The signature is the MD5 of the stored text plus a fixed suffix, matching what save
            // writes.
            String newSign = AdUtil.md5(data + "SIGN_SALT_PLACEHOLDER");

            if (StringUtils.isEqual(newSign, signature)) {
                // A signature mismatch, empty decryption or unparsable JSON all fall through to an
                // empty object, discarding the stored values.
                String plainText = TripleDesCipher.decrypt(data);

                if (!StringUtils.isEmpty(plainText)) {
                    try {
                        json = new JSONObject(plainText);
                        return;
                    } catch (JSONException e) {
                        AdwallLogger.log("load shared fail!" + e.getMessage(), true);
                    }
                }
            }
        }

        // Reached on every failed load, so json is never null after construction.
        json = new JSONObject();
    }

    public void save() {
        // Starts as the plain JSON so that, if encryption throws, the unencrypted text is what
        // gets stored.
        String save = json.toString();

        try {
            save = TripleDesCipher.encrypt(json.toString());
        } catch (Exception e) {
            AdwallLogger.log("Save shared fail!" + e.getMessage(), true);
        }

        // The signature is computed on the exact stored string, so a later load checks the same
        // bytes.
        prefs.edit().putString("data", save).commit();

        String signature = AdUtil.md5(save + "SIGN_SALT_PLACEHOLDER");
        prefs.edit().putString("sign", signature).commit();
    }

    /**
     * The put methods only change the in-memory object, replacing any earlier value under the key.
     */
    public void putInt(String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putString(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putBoolean(String key, boolean value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A value that cannot be read as the requested type makes the getters return the default
     * instead of throwing.
     */
    public int getInt(String key, int defaultValue) {
        try {
            if (json.has(key)) {
                return json.getInt(key);
            }
        } catch (JSONException e) {
            // Do nothing.
        }

        return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        try {
            if (json.has(key)) {
                return json.getString(key);
            }
        } catch (JSONException e) {
            // Do nothing.
        }

        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            if (json.has(key)) {
                return json.getBoolean(key);
            }
        } catch (JSONException e) {
            // Do nothing.
        }

        return defaultValue;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
