/*
 * Wraps one JSON response string, parsed once in the constructor, and reads typed values from it
 * without throwing: missing or mistyped keys give null, or 0 for numbers. Text that is not a JSON
 * object leaves an empty object and a code of 0, so every getter then returns its empty value.
 */
package tw.drateria.adwall.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 回應處理小幫手
 */
public class JsonResponse {

    private JSONObject json;
    private String jsonText;
    private int code = 0;


    public JsonResponse(String response) {
        jsonText = response;
        try {
            json = new JSONObject(jsonText);
            // optInt gives 0 when code is absent or not numeric, the same as a parse failure.
            code = json.optInt("code");
        } catch (JSONException e) {
            json = new JSONObject();
        }
    }

    /**
     * 取得回應代號
     */
    public int getCode() {
        return this.code;
    }

    /**
     * 取得 JSONObject 型態回應資料
     * @param name 資料鍵值
     */
    public JSONObject getObject(String name) {
        JSONObject obj = null;
        try {
            obj = json.getJSONObject(name);
        } catch (JSONException e) {
        }
        return obj;
    }

    /**
     * 取得 JSONArray 型態回應資料
     * @param name 資料鍵值
     */
    public JSONArray getArray(String name) {
        JSONArray arr = null;
        try {
            arr = json.getJSONArray(name);
        } catch (JSONException e) {
        }
        return arr;
    }

    /**
     * 取得字串型態回應資料
     * @param name 資料鍵值
     */
    public String getString(String name) {
        String value = null;
        try {
            // Android's org.json turns non-string values into text here, e.g. the number 5 becomes
            // "5".
            value = json.getString(name);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * 取得整數型態回應資料
     * @param name 資料鍵值
     */
    public int getInt(String name) {
        int value = 0;
        try {
            // Numeric strings are converted, so "12" reads as 12; a missing key also gives 0,
            // which looks the same as a stored 0.
            value = json.getInt(name);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * 取得 HashMap 型態回應資料
     * @param name 資料鍵值
     */
    public HashMap<String, String> getMap(String name) {
        HashMap<String, String> ret = null;
        JSONObject list = null;
        try {
            list = json.getJSONObject(name);
            ret = new HashMap<String, String>();
            Iterator<String> itr = list.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                // Each value is read as a string, so a nested object becomes its JSON text.
                String value = list.getString(key);
                ret.put(key, value);
            }

        } catch (JSONException e) {
            // A missing key or a value that is not an object makes the result null.
            ret = null;
        }
        return ret;
    }

    /**
     * 取得 HashMap 陣列型態回應資料
     * @param name 資料鍵值
     */
    public LinkedList<HashMap<String, String>> getList(String name) {
        LinkedList<HashMap<String, String>> ret = null;
        JSONArray list = getArray(name);
        // A list is built only when the response code is 1111 and the array exists; otherwise null
        // is returned.
        if (1111 == getCode() && list != null) {
            ret = new LinkedList<HashMap<String, String>>();
            int leng = list.length();
            for (int i = 0; i < leng; i++) {
                try {
                    JSONObject jo = list.getJSONObject(i);
                    HashMap<String ,String> jsonMap = new HashMap<String, String>();
                    for(Iterator iter = jo.keys(); iter.hasNext();) {
                        String key = (String)iter.next();
                        String value = jo.getString(key);
                        jsonMap.put(key, value);
                    }
                    ret.add(jsonMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A non-object element stops the loop but keeps the maps already collected;
                    // e.g. [{a:1}, 5, {b:2}] yields one map.
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 回應資料是否包含指定的鍵值
     * @param name 指定的鍵值
     */
    public boolean has(String name) {
        return json.has(name);
    }
}
