/*
 * Reacts to page selection in the login pager. It stores the new position in the activity's
 * currentPage, tells every other registered page fragment to go idle, and then asks the selected
 * fragment to refresh.
 */
package tw.drateria.adwall.activity;

import android.support.v4.view.ViewPager;

import tw.drateria.adwall.widget.MissionListListener;

class LoginPageChangeListener implements ViewPager.OnPageChangeListener {
	final OLLoginActivity activity;

	LoginPageChangeListener(OLLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		activity.currentPage = position;
		// Stays -1 when the selected position has no fragment in pageFragments yet, so no refresh
		// is requested. For example, if page 1 is selected before it has been instantiated, only
		// page 0 is idled.
		int forceRefresh = -1;
		for (int i = 0; i < activity.pageFragments.size(); i++) {
			if (activity.currentPage == activity.pageFragments.keyAt(i)) {
				forceRefresh = activity.currentPage;
			} else {
				activity.pageFragments.valueAt(i).onIdle();
			}
		}
		if (forceRefresh > -1) {
			activity.pageFragments.get(forceRefresh).onRefreshRequested();
		}

	}
}
