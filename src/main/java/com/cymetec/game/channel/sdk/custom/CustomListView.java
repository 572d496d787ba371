/*
 * ListView with a pull-to-refresh header and a load-more footer. Touch events drive a four-state
 * machine through setState, which updates the arrow, spinner, tip text and header padding.
 * onScroll records the first visible position, which gates when a pull may start, and fires onLoad
 * when the footer comes into view. After OnRefreshListener fires, the owner must call
 * onRefreshComplete to return to DONE. After onLoad fires, it must call onLoadMoreComplete or
 * showFooterView, or no further load triggers. Without a refresh listener, touches pass straight
 * to ListView.
 */
package com.cymetec.game.channel.sdk.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymetec.game.channel.sdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、滑到底載入更多的ListView
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states; while REFRESHING, new pulls and load-more are both blocked until
	 * onRefreshComplete resets to DONE.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	//手指移動距離與header移動距離的比例
	private static final int RATIO = 3;

	private View headView;
	private TextView tipsTextview, lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private RotateAnimation animation, reverseAnimation;
	/**
	 * Natural header height: a top padding of minus this value hides the header, and a scaled pull
	 * of at least this many pixels arms release-to-refresh.
	 */
	private int headContentHeight;
	private int startY;
	/**
	 * Set once a gesture is seen while the list is at its top; startY is the finger y captured at
	 * that moment, and the pull is measured from it.
	 */
	private boolean isRecored;
	/**
	 * First visible position from the latest onScroll; a pull can only start when it is 0, meaning
	 * the header row is on top.
	 */
	private int firstItemIndex;
	private int state = DONE;

	private ProgressBar footProgressBar;
	private TextView footTextView;
	//footer顯示中才可載入更多
	private boolean canLoadMore;
	/**
	 * Set when onLoad fires and cleared by onLoadMoreComplete or showFooterView, so repeated
	 * scroll callbacks do not call onLoad again while a page is loading.
	 */
	private boolean isLoading;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoad();
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = inflater.inflate(R.layout.custom_listview_header, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.lvHeaderArrowIv);
		progressBar = (ProgressBar) headView.findViewById(R.id.lvHeaderProgressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.lvHeaderTipsTv);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.lvHeaderLastUpdatedTv);
		// Unspecified measure specs let the header report its full content height before it is
		// laid out in the list.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// Shifts the header's content up by its own height so it starts fully hidden.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Null data and isSelectable false keep the header from acting as a selectable list item.
		addHeaderView(headView, null, false);

		View footView = inflater.inflate(R.layout.custom_listview_footer, this, false);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.FooterProgressBar);
		footTextView = (TextView) footView.findViewById(R.id.FooterLoadingMoreTextView);
		addFooterView(footView, null, false);
		// The footer starts hidden with canLoadMore false, so no load fires until showFooterView
		// is called.
		endFooterView();

		// The arrow flips 180° about its centre when the pull passes the threshold; fillAfter
		// keeps it flipped, and reverseAnimation turns it back.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored before the load check so the touch handler knows whether the list is at its top.
		firstItemIndex = firstVisibleItem;
		//footer出現在畫面上時載入下一頁
		if (canLoadMore && !isLoading && state != REFRESHING && loadMoreListener != null
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// totalItemCount includes header and footer, so requiring more than their sum means at
			// least one real row exists; reaching the last index means the footer is visible.
			// Example: 1 header, 1 footer and 10 rows give a total of 12, and first 5 plus 7
			// visible reaches 12, so the load triggers. The flag is set before the call, so scroll
			// callbacks arriving meanwhile skip it.
			isLoading = true;
			loadMoreListener.onLoad();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Recording on MOVE as well as DOWN lets a drag that reaches the top mid-gesture
				// start a pull from that point.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = y;
				}
				if (isRecored && state != REFRESHING) {
					// Finger distance is scaled down by RATIO. Example: with a 60px header, a
					// 240px drag gives a pull of 80, which is at least 60, so the state is
					// RELEASE_TO_REFRESH and the top padding is 20.
					int pull = (y - startY) / RATIO;
					if (pull > 0) {
						// Keeps the list pinned at its top while the header is being pulled.
						setSelection(0);
						setState(pull >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						headView.setPadding(0, pull - headContentHeight, 0, 0);
					} else {
						// Dragging back above the start point hides the header again.
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On lift, only an armed pull triggers a refresh, and a short pull snaps back;
				// REFRESHING then lasts until onRefreshComplete.
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					setState(DONE);
				}
				// Cleared so the next gesture records a fresh start point.
				isRecored = false;
				break;
			}
		}
		// The event always reaches ListView, so normal scrolling and clicks keep working during
		// and after a pull.
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		// Ignoring a repeated state avoids restarting the arrow animation on every move event.
		if (state == newState) return;
		// Computed before state is overwritten, so the reverse animation plays only when a pull
		// drops from armed back below the threshold, not when entering PULL_TO_REFRESH from DONE.
		boolean isBack = state == RELEASE_TO_REFRESH && newState == PULL_TO_REFRESH;
		state = newState;
		// Cleared first, so the arrow shows unrotated unless the new state starts an animation.
		arrowImageView.clearAnimation();
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.startAnimation(animation);
			tipsTextview.setText("放開以刷新");
			break;
		case PULL_TO_REFRESH:
			if (isBack) arrowImageView.startAnimation(reverseAnimation);
			tipsTextview.setText("下拉刷新");
			break;
		case REFRESHING:
			// Zero top padding keeps the whole header visible while refreshing.
			headView.setPadding(0, 0, 0, 0);
			tipsTextview.setText("刷新中...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			tipsTextview.setText("下拉刷新");
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/**
	 * The owner calls this when its refresh finishes; it hides the header and stamps the current
	 * time.
	 */
	public void onRefreshComplete() {
		setState(DONE);
		lastUpdatedTextView.setText("最近更新 : " + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
	}

	public void onLoadMoreComplete() {
		// Re-enables onLoad; without this call, onScroll never calls the loader again.
		isLoading = false;
	}

	/**
	 * 顯示footer，可再載入更多
	 */
	public void showFooterView() {
		// Also clears isLoading, so this call doubles as a load-complete signal.
		canLoadMore = true;
		isLoading = false;
		footProgressBar.setVisibility(View.VISIBLE);
		footTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * 已無更多資料，隱藏footer
	 */
	public void endFooterView() {
		// The footer view stays in the list; only its spinner and text are hidden, and canLoadMore
		// blocks further loads.
		canLoadMore = false;
		footProgressBar.setVisibility(View.GONE);
		footTextView.setVisibility(View.GONE);
	}
}
