/*
 * Bridges a touch-down on the offer pager's cover view back to a fresh offer-list load. It holds
 * the OfferListCallback that installed it and reaches the activity through that callback.
 */
package tw.drateria.adwall.activity;

import android.view.MotionEvent;
import android.view.View;

import tw.drateria.adwall.widget.OverlayView;

/**
 * Installed by OfferListCallback.onFailure only when the failure has code 0 and no message, so
 * tapping the error cover acts as a retry.
 */
class CoverDownHandler implements OverlayView.OnCoverDownListener {
    final OfferListCallback owner;
    CoverDownHandler(OfferListCallback owner) {
        this.owner = owner;
    }
    @Override
    public void onDown(View v, MotionEvent event) {
        // Starts a new offer-list load on the first touch-down; the event itself is not inspected.
        owner.activity.loadOfferList();
    }
}
