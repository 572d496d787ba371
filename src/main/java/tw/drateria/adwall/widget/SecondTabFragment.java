/*
 * Builds a tab strip above a ViewPager with two pages. Position 0 is a PointCardListFragment and
 * position 1 an ExchangeListFragment, titled by texts 126 and 127. The refresh and idle callbacks
 * do nothing on this page.
 */
package tw.drateria.adwall.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tw.drateria.adwall.res.TextResources;

/**
 * 兌換獎勵頁：點卡(card)與實體獎勵(pcard)兩個子頁
 */
public class SecondTabFragment extends Fragment implements MissionListListener {

	@Override
	public void onRefreshRequested() {
	}

	@Override
	public void onIdle() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootLayout = new LinearLayout(getActivity());
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		ViewPager viewPager = new ViewPager(getActivity());
		// FragmentPagerAdapter needs the pager to have an id, which it uses to tag and find its
		// fragments. The fragment's hash supplies one.
		viewPager.setId(Math.abs(this.hashCode()));
		// The child manager is used because the pages are nested inside this fragment.
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				// Called only when the manager does not already hold that page's fragment, so a
				// new instance on each call is expected.
				return position == 0 ? new PointCardListFragment() : new ExchangeListFragment();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TextResources.getText(position == 0 ? 126 : 127);
			}
		});

		TabPageIndicator indicator = new TabPageIndicator(getActivity());
		rootLayout.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Bound to the pager so the tabs follow page changes. It is added before the pager, so it
		// sits above it.
		indicator.setViewPager(viewPager);
		rootLayout.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return rootLayout;
	}
}
