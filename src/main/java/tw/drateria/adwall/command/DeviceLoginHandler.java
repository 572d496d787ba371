/*
 * Turns the device login response into the command's result. Code 1111 stores bonus, id and phone
 * in DeviceToken, saves them, and reports success. Any other code reports failure, carrying the
 * "url" if present, otherwise the "message" if present.
 */
package tw.drateria.adwall.command;

import org.apache.http.Header;

import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;

class DeviceLoginHandler extends AsyncHttpResponseHandler {
    final DeviceLoginCommand owner;

    DeviceLoginHandler(DeviceLoginCommand owner){
        this.owner = owner;
    }

    @Override
    public void onSuccess(int i, String s) {
        AdwallLogger.logMessage(s);
        JsonResponse json = new JsonResponse(s);
        // The response code is copied before branching, so listeners can read it in the failure
        // cases as well.
        owner.getResult().setCode(json.getCode());
        if(json.getCode() == 1111){
            DeviceToken.getInstance().setBonus(json.getInt("bonus"));
            DeviceToken.getInstance().setUid(json.getString("id"));
            DeviceToken.getInstance().setPhone(json.getString("phone"));
            // Saving right away keeps the new uid and phone after a restart, since setters change
            // only memory.
            DeviceToken.getInstance().saveToPreferences();
            owner.notifySuccess();
        }else if(!StringUtils.isEmpty(json.getString("url"))){
            owner.getResult().putString("url", json.getString("url"));
            owner.notifyFailure();
        } else if(!StringUtils.isEmpty(json.getString("message"))) {
            owner.getResult().putString("message", json.getString("message"));
            owner.notifyFailure();
        }else {
            owner.notifyFailure();
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        // A transport failure sets no response code or message on the result.
        owner.notifyFailure();
    }
}
