/*
 * Mirrors the web view's load progress in the activity's progress bar and shows the bar only while
 * loading is unfinished.
 */
package tw.drateria.adwall.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebProgressClient extends WebChromeClient {
    final OLWebViewActivity activity;

    WebProgressClient(OLWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);

        // The bar is hidden at 100 and shown again for any lower value, so a new load makes it
        // reappear.
        if (newProgress >= 100) {
            activity.progressBar.setVisibility(View.GONE);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
