/*
 * Posts a login request, built from the default parameters, to the URL for code 1008.
 * DeviceLoginHandler fills the result and notifies listeners.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import com.loopj.android.http.AsyncHttpClient;
import tw.drateria.adwall.util.HttpClients;

public class DeviceLoginCommand extends BaseCommand {
    @Override
    public void run() {
        RequestParamsBuilder b = new RequestParamsBuilder();
        AsyncHttpClient client = HttpClients.getSyncClient();
        DeviceLoginHandler handler = new DeviceLoginHandler(this);
        client.post(RemoteUrlStore.getInstance().getUrl(1008), b.build(), handler);
    }
}
