/*
 * Passes every touch on the view it is set on to the list view's cover touch listener, when one is
 * set.
 */
package tw.drateria.adwall.widget;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class ListTouchListener implements View.OnTouchListener {
	final PullRefressListView listView;
	ListTouchListener(PullRefressListView lv) {
		this.listView = lv;
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		if (listView.coverTouchListener != null) {
			listView.coverTouchListener.onTouch(v, event);
		}
		// Returns true whether or not a cover listener exists, so the touch is always consumed.
		return true;
	}
}
