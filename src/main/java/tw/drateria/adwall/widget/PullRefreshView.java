/*
 * A vertical layout whose first child, the header built here, rests above the top with a negative
 * margin equal to its height; the next child, usually a list, sits below. Once the list is at its
 * top a downward drag is intercepted, and the header follows at half speed, flipping between
 * PULLING and RELEASE. Releasing in RELEASE calls startRefresh and the listener; only stopRefresh
 * leaves REFRESHING, going to DONE and posting a ResetHeaderRunnable.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.DensityUtils;

/**
 * 下拉刷新控件：第一個子控件是頭部，第二個子控件是列表
 */
public class PullRefreshView extends LinearLayout {

	public interface OnRefreshListener {
		public void onRefresh(PullRefreshView view);
	}

	enum State {
		NORMAL, PULLING, RELEASE, REFRESHING, DONE
	}

	Scroller scroller;
	View headerView;
	int normalTopMargin;
	State state = State.NORMAL;

	private TextView headerText;
	private TextView timeText;
	private OnRefreshListener refreshListener;
	private float downY;
	private int touchSlop;

	public PullRefreshView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(VERTICAL);
		header.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		headerText.setTextColor(Color.parseColor("#666666"));
		headerText.setText(TextResources.getText(2));
		header.addView(headerText);
		timeText = new TextView(context);
		timeText.setTextSize(12);
		timeText.setTextColor(Color.parseColor("#999999"));
		timeText.setVisibility(View.GONE);
		header.addView(timeText);

		int height = DensityUtils.dpToPx(context, 50);
		// The resting margin is minus the 50 dp height, e.g. -75 px at density 1.5, hiding exactly
		// the header.
		normalTopMargin = -height;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		lp.topMargin = normalTopMargin;
		headerView = header;
		addView(headerView, lp);
	}

	public void setRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	// 列表已在頂端時才能下拉
	private boolean atTop() {
		View content = getChildAt(1);
		// A missing or non-list second child always counts as at top; a list counts when empty or
		// when its first item is shown with its top not scrolled off.
		if (!(content instanceof AbsListView)) {
			return true;
		}
		AbsListView list = (AbsListView) content;
		return list.getFirstVisiblePosition() == 0 && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= 0);
	}

	private void setTopMargin(int topMargin) {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		lp.topMargin = topMargin;
		headerView.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Steals the gesture only while idle, after a downward move past the touch slop, with
			// the list at top.
			return state == State.NORMAL && event.getY() - downY > touchSlop && atTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches pass through while refreshing or showing the result, so no second refresh can
		// start.
		if (state == State.REFRESHING || state == State.DONE) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Half the drag distance, floored at the resting margin: from -75, a 200 px drag gives
			// -75 + 100 = 25, which is past 0 and so RELEASE.
			int topMargin = Math.max(normalTopMargin, normalTopMargin + (int) (event.getY() - downY) / 2);
			setTopMargin(topMargin);
			state = topMargin >= 0 ? State.RELEASE : State.PULLING;
			headerText.setText(TextResources.getText(state == State.RELEASE ? 1 : 2));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release short of the full header only posts the reset; the listener is never
			// called then.
			if (state == State.RELEASE) {
				startRefresh();
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else {
				post(new ResetHeaderRunnable(this));
			}
			return true;
		}
		return false;
	}

	/**
	 * 顯示頭部的加載狀態
	 */
	void startRefresh() {
		// Stopping the scroller keeps computeScroll from moving the margin away from 0 afterwards.
		scroller.forceFinished(true);
		state = State.REFRESHING;
		headerText.setText(TextResources.getText(3));
		setTopMargin(0);
	}

	/**
	 * 結束刷新，頭部顯示更新時間後收起
	 */
	void stopRefresh() {
		if (state == State.REFRESHING) {
			state = State.DONE;
			headerText.setText(TextResources.getText(4));
			timeText.setText(TextResources.getText(5) + new SimpleDateFormat("HH:mm", Locale.TAIWAN).format(new Date()));
			timeText.setVisibility(View.VISIBLE);
			// The finish time stays visible for 300 ms before the reset is posted.
			postDelayed(new ResetHeaderRunnable(this), 300);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			setTopMargin(scroller.getCurrY());
			invalidate();
		}
	}
}
