package tw.drateria.adwall.widget;

import android.view.MotionEvent;
import android.view.View;

class RetryTouchListener2 implements PullRefressListView.CoverTouchListener {
    final MissionCallback callback;

    RetryTouchListener2(MissionCallback cb) {
        this.callback = cb;
    }

    @Override
    public void onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            callback.fragment.refreshListView.showLoading();
            callback.fragment.loadData(true);
        }
    }
}
