/*
 * A horizontally scrolling row of equal-width text tabs, one per page of a ViewPager's adapter.
 * setViewPager makes this the pager's page-change listener and builds the tabs, and must come
 * before notifyDataSetChanged. Page events are forwarded to an optional second listener, since the
 * pager keeps only one; tab clicks change the pager's page, and the resulting selection event
 * recolours the tabs.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.drateria.adwall.util.DensityUtils;

/**
 * ViewPager 的頁籤列，以代碼建立，不使用資源
 */
public class TabPageIndicator extends HorizontalScrollView implements PagerChangeListener {
	private LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		setBackgroundColor(Color.WHITE);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		// Replaces any listener already on the pager; others must register through
		// setOnPageChangeListener.
		viewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void notifyDataSetChanged() {
		// Rebuilds every tab, so call it again after the adapter's count or titles change.
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int padding = DensityUtils.dpToPx(getContext(), 10);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(16);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new TabClickListener(i));
			// Width 0 with weight 1 splits the row evenly; fill-viewport stretches it across the
			// screen when the tabs are narrow.
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		selectTab(viewPager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? Color.parseColor("#2498C2") : Color.parseColor("#666666"));
			tab.setBackgroundColor(i == position ? Color.parseColor("#E9EBE6") : Color.WHITE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	private class TabClickListener implements View.OnClickListener {
		final int index;

		TabClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// The tab isn't recoloured here; onPageSelected does it via selectTab.
			viewPager.setCurrentItem(index);
		}
	}
}
