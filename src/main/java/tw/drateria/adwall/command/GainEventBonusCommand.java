/*
 * Claims a mission's reward by posting the app's signing data, the mission id and package, device
 * identifiers and the root flag. The reply handler, which also receives the Mission, records the
 * reward and reports the outcome.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import com.loopj.android.http.AsyncHttpClient;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.HttpClients;

public class GainEventBonusCommand extends BaseCommand {

    private void postBonusRequest(Mission mission) {
        RequestParamsBuilder builder = new RequestParamsBuilder();

        // Both signing values are computed for the package named by the mission.
        builder.put("apkSign", AdUtil.getSignatureMd5(mission.packageName));
        builder.put("keyHash", AdUtil.getSignatureHash(mission.packageName));
        builder.put("id", String.valueOf(mission.id));
        builder.put("package", mission.packageName);
        builder.put("androidId", DeviceToken.getInstance().getAndroidId());
        builder.put("gfsId", DeviceToken.getInstance().getGfsId());
        builder.put("memo", DeviceToken.getInstance().getMemo());
        builder.put("root", OfferWallConfig.rootFlag);

        AdwallLogger.logWithCaller("GainEventBonus: " + mission.packageName);

        GainEventBonusResponseHandler handler = new GainEventBonusResponseHandler(this, mission);
        AsyncHttpClient client = HttpClients.getSyncClient();

        // Posts to the remote URL registered under 1012.
        client.post(RemoteUrlStore.getInstance().getUrl(1012), builder.build(), handler);
    }

    @Override
    public void run() {
        // Without a Mission value nothing is posted and no outcome is reported.
        if (getParams() != null && getParams().getValue() instanceof Mission) {
            postBonusRequest((Mission) getParams().getValue());
        }
    }
}
