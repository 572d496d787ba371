/*
 * Asks the server for the latest data of one mission by id, sending device identifiers.
 * ItemUpdateHandler merges the reply into MissionStore and returns the mission.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import com.loopj.android.http.AsyncHttpClient;
import tw.drateria.adwall.util.HttpClients;

public class ItemUpdateCommand extends BaseCommand
{

    @Override
    public void run()
    {
        CommandParams params = getParams();
        // Without params no request is posted and neither notify method is called.
        if (params == null) return;

        RequestParamsBuilder builder = new RequestParamsBuilder();

        // A missing id is sent as "0".
        builder.put("id", params.getString("id", "0"));
        builder.put("androidId", DeviceToken.getInstance().getAndroidId());
        builder.put("gfsId", DeviceToken.getInstance().getGfsId());
        builder.put("root", OfferWallConfig.rootFlag);

        AsyncHttpClient client = HttpClients.getSyncClient();
        ItemUpdateHandler handler = new ItemUpdateHandler(this);
        handler.setUseSynchronousMode(true);
        client.post(RemoteUrlStore.getInstance().getUrl(1010), builder.build(), handler);
    }

}
