/*
 * Asks for more data when scrolling stops near the end of the list, by running the supplied
 * action.
 */
package tw.drateria.adwall.widget;

import android.widget.AbsListView;

import tw.drateria.adwall.comm.Action;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    final PullRefressListView listView;
    final Action loadMoreListener;

    LoadMoreScrollListener(PullRefressListView lv, Action a) {
        this.listView = lv;
        this.loadMoreListener = a;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // getLastVisiblePosition is an index, so with 20 items, last visible index 17 and
            // threshold 3, 20 - 17 = 3 triggers the load while two items are still unseen.
            if (view.getCount() - view.getLastVisiblePosition() <= listView.loadMoreThreshold) {
                loadMoreListener.perform();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
