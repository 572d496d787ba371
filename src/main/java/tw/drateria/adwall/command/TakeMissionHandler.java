/*
 * Applies the take-mission reply to stored state. The mission is looked up again, and failure is
 * reported if it has gone. Code 1111 makes sure a status row exists, sets missionStatus to 1,
 * saves it, stores takeLeftTime, and reports success. Any other code maps "status" onto the
 * mission's flags, adds a message, and reports failure.
 */
package tw.drateria.adwall.command;

import org.apache.http.Header;

import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.model.AppStatus;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.JsonResponse;

class TakeMissionHandler extends AsyncHttpResponseHandler {
    final TakeMissionCommand command;
    final String packageName;

    TakeMissionHandler(TakeMissionCommand command, String packageName){
        this.command = command;
        this.packageName = packageName;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        command.notifyFailure();
    }

    @Override
    public void onSuccess(
            int statusCode,
            Header[] headers,
            String content
    ) {
        AdwallLogger.logMessage(content);
        JsonResponse json = new JsonResponse(content);
        Mission mission = MissionStore.getInstance().getMission(packageName);
        if (mission == null) {
            command.notifyFailure();
        }else if (json.getCode() == 1111) {
            // the first take of a mission has no status row yet
            if (MissionStore.getInstance().getStatus(packageName) == null) MissionStore.getInstance().setInstalled(packageName, false);
            AppStatus appStatus = MissionStore.getInstance().getStatus(packageName);
            // Status 1 marks the mission as taken and is saved at once; ReportActionCommand then
            // skips click reports for this package.
            appStatus.missionStatus = 1;
            appStatus.save();
            mission.takeLeftTime = json.getInt("takeLeftTime");
            command.notifySuccess();
        } else {
            // unavailable is set to 1 first, so only status 1 clears it. Example: status 3 leaves
            // unavailable 1 and sets closed 1, while status 1 gives unavailable 0.
            if (json.has("status")) {
                mission.unavailable = 1;
                if (json.getInt("status") == 0){
                    mission.finished = 1;
                }else if (json.getInt("status") == 1) {
                    mission.unavailable = 0;
                }else if (json.getInt("status") == 2) {
                    mission.unavailable = 1;
                }else if (json.getInt("status") == 3) {
                    mission.closed = 1;
                }else if (json.getInt("status") == 4) {
                    mission.limited = 1;
                }
            }

            // Without a server message, text resource 30 is formatted with the response code so
            // the failure always carries some text.
            if (json.has("message")) {
                command.getResult().putString("message", json.getString("message"));
            } else {
                String message = String.format(TextResources.getText(30), json.getCode());
                command.getResult().putString("message", message);
            }

            command.notifyFailure();
        }
    }
}
