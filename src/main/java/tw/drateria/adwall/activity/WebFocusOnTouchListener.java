/*
 * Touch listener that moves focus to the touched view, typically the web view, on press and
 * release, while leaving touch handling to the view itself.
 */
package tw.drateria.adwall.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class WebFocusOnTouchListener implements View.OnTouchListener {
    
    final OLWebViewActivity activity;

    WebFocusOnTouchListener(OLWebViewActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP request focus; move and cancel events pass untouched.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
                break;
        }
        // Returning false keeps the event flowing to the view's own handling, so scrolling and
        // taps still work.
        return false;
    }
}
