/*
 * Fills the mission-list command's result from the server reply. The parsed list is always stored
 * as the result value. On code 1111 it adds the requested page, an optional title and the year and
 * month of the server time, then reports success. Otherwise it stores the message and reports
 * failure.
 */
package tw.drateria.adwall.command;

import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.Header;

import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.JsonResponse;

class MissionListHandler extends AsyncHttpResponseHandler {
    final MissionListCommand owner;

    MissionListHandler(MissionListCommand owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable
            throwable) {
        owner.notifyFailure();
    }

    @Override
    public void onSuccess(int i, Header[] headers, String s) {
        AdwallLogger.logMessage(s);
        JsonResponse json = new JsonResponse(s);
        LinkedList<HashMap<String, String>> list = json.getList("list");
        // The value is set before the code check, so a failing reply still carries whatever list
        // was parsed.
        owner.getResult().setValue(list);
        if (json.getCode() == 1111) {
            // The page is echoed from the params with the same default of 1, so listeners know
            // which page arrived.
            owner.getResult().putInt("page", owner.getParams().getInt("page", 1));
            if (json.has("title"))
                owner.getResult().putString("title", json.getString("title"));

            if (json.has("time")) {
                // server time split into year and month in GMT+8
                int currYear = Integer.parseInt(AdUtil.formatTimestamp(json.getInt("time"), "yyyy", "GMT+8"));
                // Both parts come from the same timestamp and zone. Parsing "MM" turns a value
                // such as "03" into 3.
                int currMonth = Integer.parseInt(AdUtil.formatTimestamp(json.getInt("time"), "MM", "GMT+8"));
                owner.getResult().putInt("currYear", currYear);
                owner.getResult().putInt("currMonth", currMonth);
            }

            owner.notifySuccess();
        } else {
            owner.getResult().putString("message", json.getString("message"));
            owner.notifyFailure();
        }
    }
}
