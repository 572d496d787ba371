/*
 * Marker type for ViewPager page-change listeners, adding no methods.
 */
package tw.drateria.adwall.widget;

import android.support.v4.view.ViewPager;

public interface PagerChangeListener extends ViewPager.OnPageChangeListener {
	
}
