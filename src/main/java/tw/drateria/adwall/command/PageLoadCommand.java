/*
 * Loads the first page of cards from the server. Any later page finishes at once with complete=1
 * and no request.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import tw.drateria.adwall.util.HttpClients;

public class PageLoadCommand extends BaseCommand
{
    private RequestHandle request;

    @Override
    public void run()
    {
        RequestParamsBuilder params = new RequestParamsBuilder();
        // Page defaults to 1 when absent. getParams() is called without a null check, so this
        // command needs params.
        params.put("page", String.valueOf(getParams().getInt("page", 1)));
        params.put("ptnUser", DeviceToken.getInstance().getUserIdent());

        // Example: page 2 reports success with complete=1 and posts nothing. Page 1 or no page
        // posts to the server.
        if (getParams().getInt("page", 1) > 1)
        {
            getResult().putInt("complete", 1);
            notifySuccess();
        } else
        {
            AsyncHttpClient client = HttpClients.getSyncClient();
            PageLoadHandler handler = new PageLoadHandler(this);
            request = client.post(RemoteUrlStore.getInstance().getUrl(1016), 
                    params.build(), handler);
        }

    }


}
