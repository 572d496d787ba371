/*
 * Requests details for one item by id, sending the user ident and root flag. ItemInfoHandler sets
 * the result and reports success or failure.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import com.loopj.android.http.AsyncHttpClient;
import tw.drateria.adwall.util.HttpClients;

public class ItemInfoCommand extends BaseCommand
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
        builder.put("ptnUser", DeviceToken.getInstance().getUserIdent());
        builder.put("root", OfferWallConfig.rootFlag);

        AsyncHttpClient client = HttpClients.getSyncClient();
        ItemInfoHandler handler = new ItemInfoHandler(this);
        handler.setUseSynchronousMode(true);
        client.post(RemoteUrlStore.getInstance().getUrl(1017), builder.build(), handler);
    }

}
