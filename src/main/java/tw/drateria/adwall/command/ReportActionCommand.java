/*
 * Reports a click or install action for a package to the URL for code 1020, with
 * ClickInstallHandler handling the reply. The stored AppStatus suppresses repeats: a click is
 * skipped once missionStatus is 1 or higher, and an install is skipped once it is 3. An empty
 * package or type, or null params, returns without notifying.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import com.loopj.android.http.AsyncHttpClient;
import tw.drateria.adwall.model.AppStatus;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.HttpClients;
import tw.drateria.adwall.util.StringUtils;

public class ReportActionCommand extends BaseCommand {
    @Override
    public void run() {
        if (getParams() == null) return;
        String packageName = getParams().getString("package", "");
        String type = getParams().getString("type", "");
        AppStatus status = MissionStore.getInstance().getStatus(packageName);

        if (StringUtils.equals("click", type)) {
            // TakeMissionHandler sets missionStatus to 1 when a mission is taken, so clicks after
            // that are not reported again.
            if (status.missionStatus >= 1) return;
        }

        if (StringUtils.equals("install", type)) {
            if (status.missionStatus == 3) return;
        }

        Mission mission = MissionStore.getInstance().getMission(packageName);

        if (StringUtils.isEmpty(packageName)) return;
        if (StringUtils.isEmpty(type)) return;

        RequestParamsBuilder b = new RequestParamsBuilder();
        b.put("package", packageName);
        b.put("type", type);
        // missionId is sent only when the store holds a mission for the package.
        if (mission != null) b.put("missionId", mission.missionId);
        AsyncHttpClient client = HttpClients.getSyncClient();
        ClickInstallHandler handler = new ClickInstallHandler(this, packageName, type);
        client.post(RemoteUrlStore.getInstance().getUrl(1020), b.build(), handler);
    }
}
