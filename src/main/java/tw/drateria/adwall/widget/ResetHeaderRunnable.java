/*
 * Animates a PullRefreshView's header back to its normal top margin and returns the view to
 * NORMAL.
 */
package tw.drateria.adwall.widget;

import android.widget.LinearLayout;

class ResetHeaderRunnable implements Runnable {
    final PullRefreshView refreshView;

    ResetHeaderRunnable(PullRefreshView rv) {
        this.refreshView = rv;
    }

    @Override
    public void run() {
        int topMargin = 0;
        // While the scroller is still running, the start is taken as 0 rather than the current
        // margin.
        if (refreshView.scroller.isFinished()) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.headerView.getLayoutParams();
            topMargin = lp.topMargin;
        }
        if (topMargin != refreshView.normalTopMargin) {
            // Scrolls across the gap over 300 ms; for example margin 40 and normal margin -60 give
            // a delta of -100.
            refreshView.scroller.startScroll(0, topMargin, 0, refreshView.normalTopMargin - topMargin, 300);
        }
        refreshView.invalidate();
        refreshView.state = PullRefreshView.State.NORMAL;
    }
}
