/*
 * Exercises CustomListView's load-more and pull-to-refresh by counting how often its two listeners
 * are called. setUp inflates fragment_game_list into a plain Activity, sets counting listeners and
 * a two-item adapter, then lays the list out. layout() requests a layout and idles the main looper
 * so the pass actually runs, and touch() sends events straight to dispatchTouchEvent.
 */
package com.cymetec.game.channel.sdk.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymetec.game.channel.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomListViewTest {

	private CustomListView listView;
	/**
	 * Incremented only by the listeners; each test starts from 0 because JUnit makes a new
	 * instance per test.
	 */
	private int refreshes, loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.fragment_game_list);
		listView = (CustomListView) activity.findViewById(R.id.customListView);
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() { refreshes++; }
		});
		listView.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
			public void onLoad() { loads++; }
		});
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
		layout();
	}

	private void layout() {
		listView.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, int y) {
		// Down time and event time are the same uptime; the list reads only the action and y.
		long t = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	/** footer出現時載入一次，完成後才再載入，endFooterView後不再載入 */
	@Test
	public void loadsMoreOnceWhileTheFooterShows() {
		assertEquals(0, loads);
		listView.showFooterView();
		layout();
		// The second pass happens while the load is still running and must not call onLoad again.
		layout();
		assertEquals(1, loads);
		listView.onLoadMoreComplete();
		// Once the load is complete, the next pass with the footer showing loads again, making 2.
		layout();
		assertEquals(2, loads);
		listView.endFooterView();
		// After endFooterView, even a completed load followed by a layout gives no further call.
		listView.onLoadMoreComplete();
		layout();
		assertEquals(2, loads);
	}

	/** 下拉超過header高度放開才刷新，刷新中不重複，完成後回到下拉狀態 */
	@Test
	public void pullsToRefreshOnce() {
		TextView tips = (TextView) listView.findViewById(R.id.lvHeaderTipsTv);
		touch(MotionEvent.ACTION_DOWN, 0);
		// A move of 3000 goes far past the header's height, so the release refreshes.
		touch(MotionEvent.ACTION_MOVE, 3000);
		touch(MotionEvent.ACTION_UP, 3000);
		assertEquals(1, refreshes);
		assertEquals("刷新中...", tips.getText().toString());
		// The same pull while still refreshing must not call onRefresh again.
		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, 3000);
		touch(MotionEvent.ACTION_UP, 3000);
		assertEquals(1, refreshes);
		listView.onRefreshComplete();
		assertEquals("下拉刷新", tips.getText().toString());
		touch(MotionEvent.ACTION_DOWN, 0);
		// A pull of 3 stays below the header's height, so the release does not refresh.
		touch(MotionEvent.ACTION_MOVE, 3);
		touch(MotionEvent.ACTION_UP, 3);
		assertEquals(1, refreshes);
	}
}
