/*
 * Touch handler that consumes every event and does nothing else. BaseView sets it on its cover so
 * that views underneath get no touches.
 */
package tw.drateria.adwall.widget;

import android.view.MotionEvent;
import android.view.View;

class NoopTouchListener implements View.OnTouchListener {
    final BaseView owner;

    NoopTouchListener(BaseView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
