/*
 * Wraps a click listener so that taps arriving too soon after the previous accepted tap are
 * dropped, using the timing shared in CommonUtils.
 */
package com.cymetec.pointcenter.lib;

import android.view.View;

/**
 * 防止重複點擊
 */
public class BaseOnClickListener implements View.OnClickListener {
	private View.OnClickListener onClickListener;

	public BaseOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public void onClick(View v) {
		// The timer is one static field, so a fast tap on any wrapped view also blocks a tap on
		// another view.
		if (!CommonUtils.isFastDoubleClick()) {
			onClickListener.onClick(v);
		}
	}
}
