/*
 * Reads the parameter submission reply, logging the raw body and storing its code and message in
 * the command result, then reports success on code 1111 and failure otherwise.
 */
package tw.drateria.adwall.command;

import org.apache.http.Header;

import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.JsonResponse;

class SubmitParamsResponseHandler extends AsyncHttpResponseHandler {
    final SubmitParamsCommand owner;

    SubmitParamsResponseHandler(final SubmitParamsCommand owner) {
        super();

        this.owner = owner;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        owner.notifyFailure();
    }

    @Override
    public void onSuccess(int statusCode, String responseBody) {
        JsonResponse resp = new JsonResponse(responseBody);
        AdwallLogger.logMessage(responseBody);

        // Stored in the map under "code" rather than through setCode, so getCode stays 0 and
        // listeners read it with getInt.
        owner.getResult().putInt("code", resp.getCode());
        String msg = "";

        if (resp.has("message"))
            msg = resp.getString("message");

        owner.getResult().putString("message", msg);

        if (resp.getCode() == 1111) {
            if (resp.has("note")) {
                // On success a note is appended on a new line: message "Saved" with note "Pending"
                // becomes "Saved\nPending", and a missing message leaves a leading newline.
                msg += "\n" + resp.getString("note");
            }

            owner.getResult().putString("message", msg);

            owner.notifySuccess();
        } else {
            owner.notifyFailure();
        }
    }
}
