/*
 * Runs web view timing events on the handler's thread. Message 0 shows the loading view; message 1
 * is the timeout posted by ProgressTimerTask, which either stops a nearly finished load or reports
 * it as a connection error through the activity's WebViewClient.
 */
package tw.drateria.adwall.activity;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebViewClient;

class WebMessageHandler extends Handler {
    final OLWebViewActivity activity;

    WebMessageHandler(OLWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive while the activity is finishing are dropped so no view is touched
        // during teardown.
        if (activity.isFinishing()) {
            return;
        }

        switch (msg.what) {
            // Other message codes, including the per-second tick 2, match no case and change
            // nothing here.
            case 0:
                activity.loadingView.showLoading(false);
                break;
            case 1:
                // Timed out: accept a nearly finished page, otherwise report a connection error
                if (activity.webView.getProgress() >= 85) {
                    // At 85 percent or more the page counts as loaded: loading stops and what
                    // arrived stays on screen.
                    activity.webView.stopLoading();
                } else {
                    // Below 85 percent the timeout is reported as ERROR_CONNECT for the activity's
                    // URL, using the same error path a real network failure would take.
                    activity.webViewClient.onReceivedError(activity.webView, WebViewClient.ERROR_CONNECT, "The connection to the server was unsuccessful.", activity.url);
                    return;
                }
        }
    }
}
