/*
 * Collects string request parameters and turns them into a RequestParams object after passing them
 * through AdUtil.buildSignedParams.
 */
package tw.drateria.adwall.comm;

import java.util.HashMap;
import java.util.Map;

import com.loopj.android.http.RequestParams;
import tw.drateria.adwall.util.AdUtil;

public class RequestParamsBuilder {

    private Map<String, String> params;

    public RequestParamsBuilder() {
        params = new HashMap<String, String>();
    }

    /**
     * The given map is used directly, so put also writes into the caller's map.
     */
    public RequestParamsBuilder(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Every build passes the whole collected map through AdUtil.buildSignedParams.
     */
    public RequestParams build() {
        Map<String, String> p = AdUtil.buildSignedParams(params);

        return new RequestParams(p);

    }

    /**
     * Null values are skipped; a repeated key replaces the earlier value. Integers and other
     * objects both end up as their string form.
     */
    public void put(String key, Object value) {
        if (value != null) {
            if (value instanceof Integer) {
                params.put(key, String.valueOf(value));
            } else {
                params.put(key, value.toString());
            }
        }
    }

}
