/*
 * Handles the server reply to a reported click or install action for one package. A reply code of
 * 1111 advances the package's stored mission status and reports success on the owning command. Any
 * other code reports failure, with the server message as the result value.
 */
package tw.drateria.adwall.command;

import org.apache.http.Header;

import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.model.AppStatus;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;

class ClickInstallHandler extends AsyncHttpResponseHandler {
    final ReportActionCommand owner;
    final String pkg;
    final String action;

    ClickInstallHandler(final ReportActionCommand owner, final String pkg, final String action) {
        super();

        this.owner = owner;
        this.pkg = pkg;
        this.action = action;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        JsonResponse resp = new JsonResponse(responseBody);

        if (resp.getCode() == 1111) {
            AppStatus appStatus = MissionStore.getInstance().getStatus(pkg);
            // Action "click" sets missionStatus 1 and "install" sets 3; any other action leaves
            // the status unchanged but still reports success.
            if(StringUtils.isEqual("click", action)) {
                appStatus.missionStatus = 1;
                appStatus.save();
            }else if(StringUtils.isEqual("install", action)) {
                appStatus.missionStatus = 3;
                appStatus.save();
            }

            owner.notifySuccess();
        } else {
            // The message is copied only when present, so on failure the result value may stay
            // null.
            if (resp.has("message")) {
                owner.getResult().setValue(resp.getString("message"));
            }

            owner.notifyFailure();
        }
    }
}
