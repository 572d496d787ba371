/*
 * Fetches one page of missions. It reads page (default 1) and date (default "") from the params.
 * It posts to the URL for code 1014 when type is 0 or absent, otherwise to 1013. Params must be
 * set before run, since they are read without a null check.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import com.loopj.android.http.AsyncHttpClient;
import tw.drateria.adwall.util.HttpClients;

public class MissionListCommand extends BaseCommand {
    @Override
    public void run() {
        AsyncHttpClient client = HttpClients.getSyncClient();
        RequestParamsBuilder b = new RequestParamsBuilder();
        b.put("page", getParams().getInt("page", 1));
        b.put("date", getParams().getString("date", ""));
        MissionListHandler handler = new MissionListHandler(this);
        if(getParams().getInt("type", 0) == 0) {
            client.post(RemoteUrlStore.getInstance().getUrl(1014), b.build(), handler);
        }else{
            client.post(RemoteUrlStore.getInstance().getUrl(1013), b.build(), handler);
        }
    }
}
