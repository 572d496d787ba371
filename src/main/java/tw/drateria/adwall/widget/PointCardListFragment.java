/*
 * Shows the point-card list. It builds a PagedListView that loads pages through PageLoadCommand
 * with type 0, renders each row as an ExchangeItemView through ItemHolder, and sends taps to
 * PointCardClickListener. The refresh and idle callbacks are accepted but do nothing.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import tw.drateria.adwall.comm.AppConfig;
import tw.drateria.adwall.comm.FadeInImageListener;
import tw.drateria.adwall.comm.ImageLoaderProxy;
import tw.drateria.adwall.comm.ImageOptions;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.PageLoadCommand;

public class PointCardListFragment extends Fragment implements PullRefreshView.OnRefreshListener, MissionListListener {

	private PagedListView listView;
	
	/** 
	 * item点击事件监听 
	 */
	private PagedListView.ItemClickCallback itemClickListener = new PointCardClickListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new list is built on each onCreateView call, so the request and the first page load
		// repeat whenever the view is rebuilt.
		listView = new PagedListView(getActivity());
		
		CommandParams params = new CommandParams();
		params.putInt("type", 0);
		listView.setRequest(PageLoadCommand.class, params);
		listView.loadPage(true);
		listView.setViewHold(ItemHolder.class);
		listView.setOnItemClickListener(itemClickListener);
		
		return listView;
	}
	
	@Override
	public void onRefreshRequested() {
	}
	
	@Override
	public void onRefresh(PullRefreshView parentView) {
	}

	@Override
	public void onIdle() {
	}
	
	/**
	 * Each holder keeps the one row view it created. bindView does nothing if createView has not
	 * run.
	 */
	public static class ItemHolder extends ItemRenderer {
		
		private ExchangeItemView itemView;
		
		@Override
		public View createView(Context context) {
			itemView = new ExchangeItemView(context);
			return itemView;
		}
		
		@Override
		public void bindView(Context context, Object data) {
			if (itemView != null) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> item = (HashMap<String, String>) data;
				itemView.getTitleView().setText(item.get("title"));
				itemView.getTitleView().setText(item.get("name"));
				// The price text is the raw "price" value followed by the configured point unit,
				// for example "100" plus the unit.
				itemView.getGoldView().setText(item.get("price") + AppConfig.getInstance().getPointUnit());
				itemView.getExplainView().setText(item.get("explain"));
				ImageLoaderProxy.imageLoader().displayImage(item.get("icon"), itemView.getImageView(),
						ImageOptions.build(), new FadeInImageListener());
			}
		}
	}
}
