/*
 * Posts a request with only the default parameters to the URL for code 1023. UnreadMessageHandler
 * copies the reply into ValueStore.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import com.loopj.android.http.AsyncHttpClient;
import tw.drateria.adwall.util.HttpClients;

public class UnreadMessageCommand extends BaseCommand {
    @Override
    public void run() {
        AsyncHttpClient client = HttpClients.getSyncClient();
        RequestParamsBuilder b = new RequestParamsBuilder();
        UnreadMessageHandler handler = new UnreadMessageHandler(this);
        client.post(RemoteUrlStore.getInstance().getUrl(1023), b.build(), handler);
    }
}
