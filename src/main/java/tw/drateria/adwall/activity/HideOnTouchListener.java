/*
 * Touch listener that dismisses the offer wall's mask layer on any touch, from the first event of
 * a gesture onward.
 */
package tw.drateria.adwall.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class HideOnTouchListener implements View.OnTouchListener {
    
    final OLOfferWallActivity activity;
    
    HideOnTouchListener(OLOfferWallActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.maskLayout.setVisibility(View.GONE);
        // Returning true consumes every touch event, so views under the mask never see the gesture
        // that dismissed it.
        return true;
    }
}
