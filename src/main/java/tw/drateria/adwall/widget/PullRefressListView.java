/*
 * Wraps a ListView in a PullRefreshView and places both in the OverlayView content. The inherited
 * overlay can then cover the list with a loading state or a message, and groundView serves as the
 * empty state behind it. Pull-to-refresh goes through the refresh view's listener. Scrolling
 * toward the end goes through LoadMoreScrollListener, with a footer line shown while the next page
 * loads. Several public methods are aliases over a few overlay and footer calls.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import tw.drateria.adwall.comm.Action;
import tw.drateria.adwall.res.TextResources;

/**
 * 可下拉刷新、滾到底部加載更多的列表，疊放在 OverlayView 上顯示加載動畫、提示文本和空列表提示(groundView)
 */
public class PullRefressListView extends OverlayView {

	/**
	 * Hook for touches on the cover view, stored by setCoverViewOnTochListener.
	 */
	public static interface OnCoverTouchListener {
		public void onTouch(View view, MotionEvent event);
	}

	OnCoverTouchListener coverTouchListener;
	/** 距離列表底部還有幾項時加載下一頁 */
	int loadMoreThreshold = 2;

	private PullRefreshView refreshView;
	private ListView listView;
	private TextView footerView;

	public PullRefressListView(Context context) {
		this(context, 0);
	}

	/**
	 * @param type 1 表示列表項目自帶邊距，不顯示分隔線
	 */
	public PullRefressListView(Context context, int type) {
		super(context);
		refreshView = new PullRefreshView(context);
		listView = new ListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);
		if (type == 1) {
			listView.setDivider(null);
		}
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, 20, 0, 20);
		footerView.setTextColor(Color.parseColor("#666666"));
		footerView.setText(TextResources.getText(6));
		footerView.setVisibility(View.GONE);
		// Added here, before setAdapter can be called. The false flag keeps the footer from being
		// selectable as a list item.
		listView.addFooterView(footerView, null, false);
		refreshView.addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addContent(refreshView);
		// Touches on the overlay go to ListTouchListener, which is given this list as its owner.
		overlayView.setOnTouchListener(new ListTouchListener(this));
		hide();
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setRefreshListener(PullRefreshView.OnRefreshListener listener) {
		refreshView.setRefreshListener(listener);
	}

	public ListView getListView() {
		return listView;
	}

	public void setScrollUpListener(Action action) {
		// Replaces any earlier scroll listener, and the action is handed to
		// LoadMoreScrollListener.
		listView.setOnScrollListener(new LoadMoreScrollListener(this, action));
	}

	public void setCoverViewOnTochListener(OnCoverTouchListener listener) {
		this.coverTouchListener = listener;
	}

	public void showLoading() {
		showLoading(false);
	}

	public void hideLoading() {
		hideOverlay();
	}

	public void showCover() {
		showMessage();
	}

	public void hideCover() {
		hideOverlay();
	}

	/**
	 * 顯示提示文本
	 */
	@Override
	public void setMesg(String msg) {
		super.setMesg(msg);
		// Unlike the base call, setting the text here also makes the message visible at once.
		showMessage();
	}

	public void showError(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showContent() {
		hideOverlay();
		// The list is made visible explicitly, as well as the overlay being removed.
		listView.setVisibility(View.VISIBLE);
	}

	public void showEmptyView() {
		groundView.setVisibility(View.VISIBLE);
	}

	public void hideEmptyView() {
		groundView.setVisibility(View.GONE);
	}

	/**
	 * 不經下拉，直接顯示頭部的加載狀態
	 */
	public void refresh() {
		// The overlay is removed first so the header's loading state is not hidden under it.
		hideOverlay();
		refreshView.startRefresh();
	}

	public void stopRefresh() {
		refreshView.stopRefresh();
		// The header stops before the overlay is cleared, so both loading indicators end together.
		hideOverlay();
	}

	public void finishRefresh() {
		stopRefresh();
	}

	public void showLoadMore() {
		footerView.setVisibility(View.VISIBLE);
	}

	public void loadMore() {
		showLoadMore();
	}

	public void hideFooter() {
		footerView.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		hideFooter();
	}

	public void finishLoadMore() {
		hideFooter();
	}
}
