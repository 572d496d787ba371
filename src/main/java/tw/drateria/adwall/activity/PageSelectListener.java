/*
 * Keeps the offer wall's page fragments in step with the ViewPager selection: the newly selected
 * page is asked to refresh and every other loaded page is told to go idle. Only onPageSelected
 * does work.
 */
package tw.drateria.adwall.activity;

import android.support.v4.view.ViewPager;

class PageSelectListener implements ViewPager.OnPageChangeListener {

    final OLOfferWallActivity activity;

    PageSelectListener(OLOfferWallActivity activity) {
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
        // pageFragments is keyed by page position, so keyAt gives the position; e.g. with pages 0
        // and 1 loaded and 1 selected, only page 0 gets onIdle.
        for (int i = 0; i < activity.pageFragments.size(); i++) {
            int index = activity.pageFragments.keyAt(i);
            if (position != index) {
                activity.pageFragments.get(index).onIdle();
            }
        }
        // A selected page whose fragment has not been created yet is skipped instead of failing
        // the lookup.
        if (activity.pageFragments.indexOfKey(position) >= 0) {
            activity.pageFragments.get(position).onRefreshRequested();
        }
    }

}
