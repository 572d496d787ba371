/*
 * Process-wide, in-memory string key-value store with nothing saved to disk; values are converted
 * to strings when stored.
 */
package tw.drateria.adwall.comm;

import java.util.HashMap;

public class ValueStore {
    private static ValueStore instance = null;
    private HashMap<String, String> values;

    /**
     * Created lazily with double-checked locking; the map is attached right after creation.
     */
    public static ValueStore getInstance() {
        if (instance == null) {
            synchronized (ValueStore.class) {
                if (instance == null) {
                    instance = new ValueStore();
                    instance.values = new HashMap<String, String>();
                }
            }
        }
        return instance;
    }

    /**
     * put never stores null, so a present key always returns its stored string.
     */
    public String getOrDefault(String key, String defaultValue) {
        if (values.containsKey(key)) {
            return String.valueOf(values.get(key));
        }
        return defaultValue;
    }

    /**
     * Null values are ignored and a repeated key overwrites the earlier string.
     */
    public void put(String key, Object value) {
        if (value != null) {
            if (value instanceof Integer) {
                values.put(key, String.valueOf(value));
            } else {
                values.put(key, value.toString());
            }
        }
    }
}
