/*
 * Asks the server to assign the mission for the "package" param. It fails at once when the package
 * is empty or the store has no mission for it. Otherwise it sends package, missionId, androidId
 * and gfsId to the URL for code 1011, and TakeMissionHandler handles the reply. Null params return
 * without notifying.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import com.loopj.android.http.AsyncHttpClient;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.HttpClients;
import tw.drateria.adwall.util.StringUtils;

public class TakeMissionCommand extends BaseCommand {
    @Override
    public void run() {
        if (getParams() == null) return;
        String packageName = getParams().getString("package", "");
        Mission mission = MissionStore.getInstance().getMission(packageName);
        if (StringUtils.isEmpty(packageName) || mission == null) {
            notifyFailure();
            return;
        }

        RequestParamsBuilder b = new RequestParamsBuilder();
        b.put("package", packageName);
        b.put("missionId", mission.missionId);
        b.put("androidId", DeviceToken.getInstance().getAndroidId());
        b.put("gfsId", DeviceToken.getInstance().getGfsId());
        AsyncHttpClient client = HttpClients.getSyncClient();
        TakeMissionHandler handler = new TakeMissionHandler(this, packageName);
        client.post(RemoteUrlStore.getInstance().getUrl(1011), b.build(), handler);
    }
}
