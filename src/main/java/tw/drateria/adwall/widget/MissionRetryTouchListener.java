/*
 * Reloads the mission list when the user touches the cover after a failed load.
 */
package tw.drateria.adwall.widget;

import android.view.MotionEvent;
import android.view.View;

class MissionRetryTouchListener implements PullRefressListView.OnCoverTouchListener {
    final MissionCallback callback;

    MissionRetryTouchListener(MissionCallback cb) {
        this.callback = cb;
    }

    @Override
    public void onTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN reloads, so one gesture starts one request.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            callback.fragment.refreshListView.showLoading();
            callback.fragment.loadData(true);
        }
    }
}
