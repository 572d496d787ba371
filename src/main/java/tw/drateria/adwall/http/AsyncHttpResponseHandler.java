/*
 * Adapts android-async-http's byte-array success callback to string ones: the body is decoded with
 * the handler's charset, a null body stays null, and the text is passed down through the
 * three-argument and then the two-argument onSuccess, so a subclass overrides whichever it needs.
 */
package tw.drateria.adwall.http;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;

/**
 * android-async-http 1.4.6 的回應處理，加回 1.4.4 的字串回呼
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String text = null;
        try {
            text = responseBody == null ? null : new String(responseBody, getCharset());
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset becomes a failure and skips the string callbacks.
            onFailure(statusCode, headers, responseBody, e);
            return;
        }
        onSuccess(statusCode, headers, text);
    }

    public void onSuccess(int statusCode, Header[] headers, String content) {
        onSuccess(statusCode, content);
    }

    public void onSuccess(int statusCode, String content) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
