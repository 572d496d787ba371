/*
 * Scroll-up action for PagedListView that asks for the next page and shows the load-more indicator
 * only when a request was actually sent.
 */
package tw.drateria.adwall.widget;

import tw.drateria.adwall.comm.Action;

class LoadMoreListener implements Action {

    final PagedListView owner;

    LoadMoreListener( PagedListView owner ) {
        this.owner = owner;
    }

    @Override
    public void perform() {
        if ( this.owner.loadPage( false ) ) {
            this.owner.posList.showLoadMore();
        }
    }
}
