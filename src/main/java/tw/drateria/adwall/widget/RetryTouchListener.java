/*
 * Cover touch handler installed after a failed load. A touch down hides the cover over the list
 * and reloads page 1 through the PagedListView that owns the callback.
 */
package tw.drateria.adwall.widget;

import android.view.MotionEvent;
import android.view.View;

class RetryTouchListener implements PullRefressListView.OnCoverTouchListener {

    final PageLoadCallback owner;

    RetryTouchListener( PageLoadCallback owner ) {
        this.owner = owner;
    }

    @Override
    public void onTouch( View view, MotionEvent event ) {
        int action = event.getAction();

        if ( action == MotionEvent.ACTION_DOWN ) {
            this.owner.owner.posList.hideCover();
            this.owner.owner.loadPage( true );
        }
    }
}
