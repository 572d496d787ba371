/*
 * Receives the result of each page-load command started by PagedListView and writes it back into
 * that view's shared state: the loading flag, current page, completion flag and item list. onStart
 * sets loading, while success and failure both clear it and stop the refresh and load-more
 * indicators.
 */
package tw.drateria.adwall.widget;

import java.util.HashMap;
import java.util.LinkedList;

import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandResult;
import tw.drateria.adwall.res.TextResources;

class PageLoadCallback extends CommandListener {

    final PagedListView owner;

    PageLoadCallback( PagedListView owner ) {
        this.owner = owner;
    }

    @Override
    public void onFailure( CommandResult result ) {

        this.owner.loading = false;
        // A failed next-page request undoes the increment made by loadPage, so the next load-more
        // asks for the same page again. For example, if page 3 fails, page goes back to 2; page 1
        // stays as it is.
        if ( this.owner.page > 1 ) {
            this.owner.page--;
        }
        this.owner.posList.stopRefresh();
        this.owner.posList.stopLoadMore();
        this.owner.posList.setMesg( result.getString( "message", TextResources.getText( 19 ) ) );

        // Only a result code of 0 makes the cover retry the load when touched.
        if ( result.getCode() == 0 ) {
            this.owner.posList.setCoverViewOnTochListener( new RetryTouchListener( this ) );
        }
    }

    @Override
    public void onStart() {
        this.owner.loading = true;

    }

    @Override
    public void onSuccess( CommandResult result ) {

        LinkedList<HashMap<String, String>> pageData = (LinkedList<HashMap<String, String>>) result.getObject("list");

        this.owner.posList.stopRefresh();
        this.owner.posList.stopLoadMore();

        // The server can set the page number, and the page it returns decides below whether items
        // are replaced or appended.
        if ( result.hasEntry( "page" ) ) {
            this.owner.page = result.getInt( "page", this.owner.page );
        }

        if ( result.hasEntry( "complete" ) ) {
            this.owner.complete = result.getInt("complete", 0);
        }

        if ( pageData != null ) {
            // Page 1 replaces the whole list, as after a pull-to-refresh; later pages append. For
            // example, page 2 with 10 rows after page 1 with 10 rows gives 20 items.
            if ( this.owner.page == 1 ) {
                this.owner.items.clear();
                this.owner.items.addAll(pageData);
            }
            else {
                this.owner.items.addAll(pageData);
            }
        }

        // A null list leaves items unchanged but still clears loading and redraws the list.
        this.owner.loading = false;
        this.owner.adapter.notifyDataSetChanged();
    }

}
