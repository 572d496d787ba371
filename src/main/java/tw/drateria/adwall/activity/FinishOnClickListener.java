/*
 * Click listener that closes the offer wall activity when its view is clicked.
 */
package tw.drateria.adwall.activity;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {

    final OLOfferWallActivity activity;

    FinishOnClickListener(OLOfferWallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Ends the activity however the click arrived; the clicked view is not used.
        activity.finish();
    }
}
