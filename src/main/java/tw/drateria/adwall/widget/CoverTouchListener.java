/*
 * Touch handler for OverlayView's top layer. It consumes every event, so nothing beneath the
 * overlay gets touches. It forwards only ACTION_DOWN events to the overlay's coverDownListener,
 * and only when one is set.
 */
package tw.drateria.adwall.widget;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

// defined in OverlayView
class CoverTouchListener implements View.OnTouchListener {
    final OverlayView overlay;

    CoverTouchListener(OverlayView overlay) {
        this.overlay = overlay;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (overlay.coverDownListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            overlay.coverDownListener.onDown(v, event);
        }
        // Returning true for every action, including moves and ups, keeps the whole gesture on the
        // overlay.
        return true;
    }
}
