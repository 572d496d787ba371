/*
 * On code 1111 it copies every key of the "list" object into ValueStore as a string, then reports
 * success; any other code reports failure. Errors while reading entries are swallowed, so keys
 * copied before the error stay stored and success is still reported.
 */
package tw.drateria.adwall.command;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONObject;

import tw.drateria.adwall.comm.ValueStore;
import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.JsonResponse;

class UnreadMessageHandler extends AsyncHttpResponseHandler {
    final UnreadMessageCommand owner;

    UnreadMessageHandler(UnreadMessageCommand owner){
        this.owner = owner;
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        this.owner.notifyFailure();
    }

    @Override
    public void onSuccess(int i, Header[] headers, String s) {
        AdwallLogger.logMessage("GetUnreadMessageRedPoint:" + s);
        JsonResponse json = new JsonResponse(s);
        switch (json.getCode()) {
            case 1111:
                try {
                    JSONObject obj = json.getObject("list");
                    // A missing list object stores nothing, but the reply still counts as success.
                    if (obj != null) {
                        @SuppressWarnings("rawtypes")
                        Iterator keys = obj.keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            // Each value is read as a string and overwrites any earlier value for
                            // the same key.
                            ValueStore.getInstance().put(key, obj.getString(key));
                        }
                    }
                } catch (Exception e){

                }
                owner.notifySuccess();
                break;
            default:
                owner.notifyFailure();
        }
    }
}
