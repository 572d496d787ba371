/*
 * Posts a caller-supplied parameter map to the server with the user identity and root flag added;
 * the reply handler reports the outcome.
 */
package tw.drateria.adwall.command;

import java.util.HashMap;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import com.loopj.android.http.AsyncHttpClient;
import tw.drateria.adwall.util.HttpClients;

public class SubmitParamsCommand extends BaseCommand {
	
	@SuppressWarnings("unchecked")
	@Override
	public void run() {		
		CommandParams params = getParams();
		
		// Without parameters nothing is posted and no outcome is reported.
		if (params != null) {
			// Starts from the HashMap stored under the params key, so the extra fields are added
			// to whatever the caller supplied.
			RequestParamsBuilder builder = new RequestParamsBuilder((HashMap) params.getObject("params"));
	        builder.put("ptnUser", DeviceToken.getInstance().getUserIdent());
	        builder.put("root", OfferWallConfig.rootFlag);
	        
	        AsyncHttpClient client = HttpClients.getSyncClient();
			SubmitParamsResponseHandler handler = new SubmitParamsResponseHandler(this);
	        // Posts to the remote URL registered under 1018.
	        client.post(RemoteUrlStore.getInstance().getUrl(1018), builder.build(), handler);
		}
	}
	
}
