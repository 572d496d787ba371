/*
 * Turns the feedback reply into the command's outcome, copying the server code and message into
 * the result, and removes temp files on both the failure and success paths.
 */
package tw.drateria.adwall.command;

import org.apache.http.Header;

import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.JsonResponse;

class FeedbackResponseHandler extends AsyncHttpResponseHandler {
    final FeedbackCommand owner;

    FeedbackResponseHandler(final FeedbackCommand owner) {
        super();

        this.owner = owner;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        owner.clearTempFiles();
        owner.notifyFailure();
    }

    @Override
    public void onSuccess(int statusCode, String responseBody) {
        JsonResponse resp = new JsonResponse(responseBody);

        // Code and message are copied before notifying, so listeners can read them; 1111 means
        // success.
        owner.getResult().setCode(resp.getCode());
        owner.getResult().putString("message", resp.getString("message"));

        if (resp.getCode() == 1111) {
            owner.notifySuccess();
        } else {
            owner.notifyFailure();
        }

        // Cleanup runs after notifying, and callbacks queued for the main thread may run after the
        // files are gone.
        owner.clearTempFiles();
    }

}
