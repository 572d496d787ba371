package tw.drateria.adwall.widget;

import android.view.MotionEvent;
import android.view.View;

class CoverTouchListener2 implements OverlayView.OnCoverDownListener {
	
	final DetailCommandCallback callback;
	
	CoverTouchListener2(DetailCommandCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onDown(View v, MotionEvent event) {
		callback.detail.stateView.showLoading(false);
		callback.detail.requestDetail();
	}
}
