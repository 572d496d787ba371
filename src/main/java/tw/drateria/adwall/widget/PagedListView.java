/*
 * A LinearLayout wrapping a pull-to-refresh list that loads pages of string-map rows through a
 * configurable command. Callers set the command with setRequest, the renderer class with
 * setViewHold and the click callback with setOnItemClickListener, then call loadPage. loadPage
 * puts the page number into the request parameters and runs the command with PageLoadCallback,
 * which fills items and updates page, complete and loading. A pull reloads page 1 and the
 * scroll-up action asks for the next page, while the inner adapter renders each row with a new
 * instance of the configured ItemRenderer class.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedList;

import tw.drateria.adwall.command.BaseCommand;
import tw.drateria.adwall.command.CommandExecutor;
import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.comm.FadeInImageListener;
import tw.drateria.adwall.res.ImageResources;

public class PagedListView extends LinearLayout implements PullRefreshView.OnRefreshListener {

	/**
	 * These package-private fields are shared state, written by PageLoadCallback and read by the
	 * listener helpers in this package.
	 */
	ListAdapter adapter;
	PullRefressListView posList;
	LinkedList<HashMap<String, String>> items = new LinkedList<HashMap<String, String>>();
	/**
	 * Stays true from the command's onStart until its success or failure; while it is set,
	 * loadPage sends no new request.
	 */
	boolean loading = false;
	/**
	 * 0 before the first load; after that, the page last requested or the one the server returned.
	 */
	int page = 0;
	// set to 1 by the server once the last page has been delivered
	int complete = 0;

    private ItemClickCallback itemClickListener;
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageListener = new FadeInImageListener();
    private Class<? extends BaseCommand> commandClass;
    private CommandParams requestParams;
    private Class<? extends ItemRenderer> holderClass;

    public static abstract class ItemClickCallback {
        public abstract void onItemClick( Object item, int position, View view );
    }

    CommandListener callback = new PageLoadCallback( this );

    public PagedListView( Context context ) {
        this(context, 1);
    }

	public PagedListView( Context context, int type ) {
		super( context );

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT );

		posList = new PullRefressListView( context, type );
		posList.setLayoutParams( params );
		adapter = new ListAdapter();
		posList.setAdapter( adapter );
		posList.setRefreshListener( this );
		posList.getListView().setSelector(ImageResources.base64Drawable("TRANSPARENT"));
		addView(posList);
		posList.setScrollUpListener( new LoadMoreListener( this ) );
		posList.getListView().setOnItemClickListener( new ItemClickListener( this ) );
	}

    /**
     * position comes straight from the ListView and indexes items, and the callback receives that
     * row's map.
     */
    void notifyItemClick( int position, View view ) {
        if ( itemClickListener != null ) {
            itemClickListener.onItemClick( items.get(position), position, view );
        }
    }

    public void setRequest( Class<? extends BaseCommand> klass, CommandParams params ) {
        commandClass = klass;
        // A null params becomes an empty object, so loadPage always has an object to put the page
        // number into.
        requestParams = params == null ? new CommandParams() : params;
    }

	@Override
	public void onRefresh( PullRefreshView view ) {
		loadPage(true);
	}

	/**
	 * Returns true only when a command was executed. It returns false when no command is set, when
	 * a load is already running, or when complete is 1.
	 */
	public boolean loadPage( boolean firstPage ) {
		if ( commandClass == null ) {
            return false;
        }

        // A request made while another is running is dropped, and the indicators are stopped so
        // the user's pull or load-more gesture does not leave its indicator showing.
        if ( loading ) {
			posList.stopRefresh();
			posList.stopLoadMore();
			return false;
		}

		// A first-page load resets complete, so a refresh can load again after the last page has
		// been reached.
		if ( firstPage ) {
			page = 1;
			complete = 0;
		}
		else {
			page++;
		}

		// Once the server has set complete to 1, calls for later pages only stop the indicators
		// and send nothing.
		if ( complete == 1 ) {
			posList.stopRefresh();
			posList.stopLoadMore();
		}
		else {
            // The shared params object is changed in place, so the same instance carries the
            // current page on each request.
            requestParams.putInt("page", page);
			CommandExecutor.getInstance().execute( commandClass, requestParams, callback);
			return true;
		}

		return false;
	}

    public void setOnItemClickListener( ItemClickCallback callback ) {
        itemClickListener = callback;
    }

    public void setViewHold( Class<? extends ItemRenderer> klass ) {
        holderClass = klass;
    }

	protected class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem( int position ) {
			return position;
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}

		@Override
		public View getView( int position, View view, ViewGroup parent ) {

            ItemRenderer renderer = null;

            // A new row view gets a fresh instance of holderClass, which therefore needs an
            // accessible no-argument constructor. The renderer is stored in the view's tag for
            // reuse.
            if ( view == null ) {
                try {
                    renderer = holderClass.newInstance();
                    view = renderer.createView( getContext() );
                    view.setTag( renderer );
                }
                catch ( Exception ex ) {
                    ex.printStackTrace();
                }
			}
            else {
                // A recycled view carries the renderer that created it, so binding updates that
                // same view.
                renderer = (ItemRenderer) view.getTag();
            }

            if ( renderer != null ) {
                renderer.bindView( getContext(), items.get( position ) );
            }

			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

	}
}
