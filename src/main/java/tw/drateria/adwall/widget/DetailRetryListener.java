/*
 * Retries a failed detail load: a touch on the message cover switches the overlay to loading and
 * sends the detail request again.
 */
package tw.drateria.adwall.widget;

import android.view.MotionEvent;
import android.view.View;

class DetailRetryListener implements OverlayView.OnCoverDownListener {
	
	final DetailCommandCallback callback;
	
	DetailRetryListener(DetailCommandCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onDown(View v, MotionEvent event) {
		callback.detail.stateView.showLoading(false);
		callback.detail.requestDetail();
	}
}
