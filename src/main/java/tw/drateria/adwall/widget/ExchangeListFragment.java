/*
 * Fragment that shows a paged list of exchange items. onCreateView builds a PagedListView, points
 * it at the page-load command with a type parameter of 1, starts loading the first page, and sets
 * the row renderer class and click handler. Rows are drawn by ExchangeItemRenderer, which copies
 * each row's string map into an ExchangeItemView and hands the icon URL to the image loader.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.PageLoadCommand;
import tw.drateria.adwall.comm.AppConfig;
import tw.drateria.adwall.comm.FadeInImageListener;
import tw.drateria.adwall.comm.ImageLoaderProxy;
import tw.drateria.adwall.comm.ImageOptions;

public class ExchangeListFragment extends Fragment implements PullRefreshView.OnRefreshListener, MissionListListener {

    private PagedListView listView;
    private PagedListView.ItemClickCallback itemClickHandler = new ItemClickHandler( this );

    /**
     * The refresh and mission-list callbacks do nothing here; pull-to-refresh is handled inside
     * PagedListView, which registers itself as its inner list's refresh listener.
     */
    @Override
    public void onIdle() {
    }

    @Override
    public void onRefresh(PullRefreshView view) {
    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new PagedListView( getActivity() );

        // PagedListView writes the page number into this same params object before each request,
        // so type 1 travels with every page.
        CommandParams params = new CommandParams();
        params.putInt( "type", 1 );

        listView.setRequest( PageLoadCommand.class, params );
        // setRequest has to come before this call, because loadPage returns false without sending
        // anything while no command class is set.
        listView.loadPage( true );
        listView.setViewHold( ExchangeItemRenderer.class );
        listView.setOnItemClickListener( itemClickHandler );

		return listView;
	}

    /**
     * PagedListView's adapter creates one renderer instance per new row view and keeps it in the
     * view's tag, so itemView is the view this instance created.
     */
    public static class ExchangeItemRenderer extends ItemRenderer {

        private ExchangeItemView itemView;

        @Override
        public View createView(Context context) {
            itemView = new ExchangeItemView( context );
            return itemView;
        }

        @Override
        public void bindView(Context context, Object data) {
            // itemView is null only if createView never ran on this instance; data is one row's
            // string map from the list items.
            if ( itemView != null ) {
                HashMap<String,String> meta = (HashMap<String, String>) data;

                itemView.getTitleView().setText( meta.get( "title" ) );
                itemView.getTitleView().setText( meta.get( "name" ) );
                // The price string and the configured point unit are joined with no separator,
                // e.g. price "50" and unit "pts" display as "50pts".
                itemView.getGoldView().setText( meta.get( "price" ) + AppConfig.getInstance().getPointUnit() );
                itemView.getExplainView().setText( meta.get( "explain" ) );

                ImageLoaderProxy.imageLoader().displayImage(
                        meta.get( "icon" ),
                        itemView.getImageView(),
                        ImageOptions.build(),
                        new FadeInImageListener()
                );
            }
        }
    }
}
