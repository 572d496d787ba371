/*
 * ViewPager subclass that adds only the XML-inflation constructor; the pointcenter lockable pager
 * extends it.
 */
package com.cymetec.game.channel.sdk.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CutsomViewPager extends ViewPager {

	public CutsomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
