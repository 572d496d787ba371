/*
 * Plays an animation backwards by mirroring the input time.
 */
package com.cymetec.pointcenter.lib;

import android.view.animation.Interpolator;

/**
 * 反向播放動畫
 */
public class ReverseInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float input) {
		// Maps 0 to 1, 1 to 0 and 0.25 to 0.75, since the input stays within 0 to 1.
		return Math.abs(input - 1f);
	}
}
