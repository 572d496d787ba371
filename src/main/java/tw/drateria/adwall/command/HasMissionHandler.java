/*
 * Relays the HTTP outcome to the owning command. A transport failure notifies failure at once, and
 * a successful body goes to handleResponse to decide the result.
 */
package tw.drateria.adwall.command;

import org.apache.http.Header;

import tw.drateria.adwall.http.AsyncHttpResponseHandler;

class HasMissionHandler extends AsyncHttpResponseHandler {
    final HasMissionCommand owner;

    HasMissionHandler(HasMissionCommand owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        owner.notifyFailure();
    }

    @Override
    public void onSuccess(int code, String response) {
        owner.handleResponse(response);
    }
}
