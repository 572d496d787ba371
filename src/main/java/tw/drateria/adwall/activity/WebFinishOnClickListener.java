/*
 * Click listener that closes the web view activity when its view is clicked.
 */
package tw.drateria.adwall.activity;

import android.view.View;

class WebFinishOnClickListener implements View.OnClickListener {

    final OLWebViewActivity activity;

    WebFinishOnClickListener(OLWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
