/*
 * Process-wide holder for the offer wall's server-driven settings, kept in a JsonPrefs store named
 * "online_offerwall_config". applyServerConfig copies the fields a server response carries into
 * the store and saves once if anything was written; the getters read the store with fixed
 * defaults. The login and registration country maps are parsed from stored JSON only by
 * loadCountries, at construction and on later explicit calls.
 */
package tw.drateria.adwall.comm;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;

import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;

public class AppConfig {
    private static AppConfig instance;
    /**
     * Insertion-ordered map of the login country list; replaced as a whole by loadCountries, never
     * edited in place.
     */
    private LinkedHashMap<String, String> loginCountries = new LinkedHashMap<String, String>();
    private LinkedHashMap<String, String> registCountries = new LinkedHashMap<String, String>();
    /**
     * False after any put until save runs; applyServerConfig uses it to skip saving when the
     * response changed nothing.
     */
    private boolean saved = true;
    private JsonPrefs store;

    /**
     * The store must exist before loadCountries, which reads from it.
     */
    private AppConfig() {
        store = new JsonPrefs("online_offerwall_config");
        loadCountries();
    }

    /**
     * Double-checked lazy creation; the first call needs OfferWallConfig's context set, because
     * JsonPrefs opens SharedPreferences from it.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Each element must be a two-item array read as key then value; e.g. [["a","A"],["b"]] gives
     * {a=A}. Duplicate keys keep their first position but take the later value.
     */
    public LinkedHashMap<String, String> parseCountryList(JSONArray countries) {
        LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();

        try {
            if (countries != null) {
                int len = countries.length();

                for (int i = 0; i < len; i++) {
                    JSONArray country = countries.getJSONArray(i);

                    // Entries of any other length are skipped without error.
                    if (country.length() == 2) {
                        ret.put(country.getString(0), country.getString(1));
                    }
                }
            }
        } catch (JSONException e) {
        }
        // A JSONException stops parsing but returns the entries read so far; a null array gives an
        // empty map.
        return ret;
    }

    /**
     * Only fields present in the response are written, so settings absent from it keep their
     * stored values.
     */
    public void applyServerConfig(String json) {
        JsonResponse resp = new JsonResponse(json);

        JSONArray loginCountries = resp.getArray("loginCountry");
        if (loginCountries != null) {
            putString("loginCountry", loginCountries.toString());
        }

        JSONArray registCountries = resp.getArray("registCountry");
        if (registCountries != null) {
            putString("registCountry", registCountries.toString());
        }

        if (resp.has("pointName")) {
            putString("pointUnit", resp.getString("pointName"));
        }

        // "exchange" maps to 1 and "normal" to 0; any other mode string leaves the stored mode as
        // it was.
        if (resp.has("mode")) {
            if (StringUtils.isEqual(resp.getString("mode"), "exchange")) {
                putInt("offerMode", 1);
            } else if (StringUtils.isEqual(resp.getString("mode"), "normal")) {
                putInt("offerMode", 0);
            }
        }

        if (resp.has("configVersion")) {
            putInt("configVersion", resp.getInt("configVersion"));
        }

        // One save per call at most, and none when no field was present.
        if (!saved) {
            save();
        }
    }

    /**
     * The put methods change only the in-memory store; nothing reaches disk until save.
     */
    public void putInt(String key, int value) {
        store.putInt(key, value);
        saved = false;
    }

    public void putString(String key, String value) {
        store.putString(key, value);
        saved = false;
    }

    public void putBoolean(String key, boolean value) {
        store.putBoolean(key, value);
        saved = false;
    }

    public int getInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    /**
     * Both lists fall back to text resource 107 when nothing is stored.
     */
    public void loadCountries() {
        String defaultJson = TextResources.getText(107);

        String loginJson = store.getString("loginCountry", defaultJson);
        try {
            // If the stored text is not a JSON array, the previous map is kept.
            loginCountries = parseCountryList(new JSONArray(loginJson));
        } catch (JSONException e) {
        }

        String registJson = store.getString("registCountry", defaultJson);
        try {
            registCountries = parseCountryList(new JSONArray(registJson));
        } catch (JSONException e) {
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    public int getConfigVersion() {
        return store.getInt("configVersion", 0);
    }

    /**
     * Defaults to text resource 9 until the server sends a pointName.
     */
    public String getPointUnit() {
        return store.getString("pointUnit", TextResources.getText(9));
    }

    public int getOfferMode() {
        return store.getInt("offerMode", 0);
    }

    public void save() {
        store.save();
        saved = true;
    }

    public LinkedHashMap<String, String> getLoginCountries() {
        return loginCountries;
    }

    public LinkedHashMap<String, String> getRegistCountries() {
        return registCountries;
    }
}
