/*
 * Applies the remote-configuration reply. It records the code and either a jump or a popup value.
 * On code 1111 it hands the whole body to AppConfig, marks the device as registered once, and sets
 * the global test mode from "status". Any other code reports failure with the optional message.
 */
package tw.drateria.adwall.command;

import org.apache.http.Header;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.comm.AppConfig;
import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;

class RemoteConfigHandler extends AsyncHttpResponseHandler {
    final LoadRemoteConfigCommand owner;

    RemoteConfigHandler(LoadRemoteConfigCommand owner){
        this.owner = owner;
    }

    @Override
    public void onSuccess(int statusCode, String content) {
        JsonResponse json = new JsonResponse(content);
        owner.getResult().setCode(json.getCode());
        // Jump and popup are exclusive: when both are non-empty, only jump is kept. Both are
        // stored even when the code is not 1111.
        if(!StringUtils.isEmpty(json.getString("jump"))){
            owner.getResult().putString("jump", json.getString("jump"));
        }else if(!StringUtils.isEmpty(json.getString("popup"))){
            owner.getResult().putString("popup", json.getString("popup"));
        }
        if (json.getCode() == 1111) {
            AppConfig.getInstance().applyServerConfig(content);
            // The flag is written and saved only once, which stops LoadRemoteConfigCommand from
            // sending device model fields on later requests.
            if (AppConfig.getInstance().getInt("registDevice", 0) == 0) {
                AppConfig.getInstance().putInt("registDevice", 1);
                AppConfig.getInstance().save();
            }

            // Test mode is 1 only when status is exactly "test"; any other or missing status
            // resets it to 0.
            if (StringUtils.equals(json.getString("status"),"test")) {
                OfferWallConfig.testMode = 1;
            }else {
                OfferWallConfig.testMode = 0;
            }

            owner.notifySuccess();
        } else {
            if (json.has("message"))
                owner.getResult().putString("message", json.getString("message"));
            owner.notifyFailure();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        owner.notifyFailure();
    }
}
