/*
 * Plays a 300 ms scale animation on one button when its chain step runs, then passes control on
 * through nextListAnim. getAnimInerface wraps scaleActionImageView, and the isBack flag picks the
 * direction. The flag is stored in a field so the listener attached for that run can pass it to
 * nextListAnim when the animation ends.
 */
package com.cymetec.pointcenter.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;

import com.cymetec.pointcenter.lib.AnimInerface;
import com.cymetec.pointcenter.lib.ListAnim;
import com.cymetec.pointcenter.lib.ReverseInterpolator;

public class ScaleButton extends ListAnim {

	private View mButton;
	private boolean isBack;

	public ScaleButton(ListAnim listAnim, View button) {
		super(listAnim);
		mButton = button;
	}

	@Override
	protected AnimInerface getAnimInerface() {
		return new AnimInerface() {
			@Override
			public void runAnimMethod(boolean isBack) {
				scaleActionImageView(isBack);
			}
		};
	}

	/**
	 * 按鈕縮放
	 */
	private void scaleActionImageView(boolean isBack) {
		// The listeners read this field at the end of the animation, so it must be set before
		// startAnimation.
		this.isBack = isBack;
		// Scales from 0 to full size in both axes, with the pivot at the view's own centre (0.5 of
		// its width and height).
		ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(300);
		scaleAnim.setFillEnabled(true);
		// Fill-after keeps the last frame on screen after the 300 ms, so the button stays at full
		// size instead of snapping back.
		scaleAnim.setFillAfter(true);
		if (isBack) {
			// Only the back direction sets ReverseInterpolator; the forward run keeps the default
			// interpolator.
			scaleAnim.setInterpolator(new ReverseInterpolator());
		}
		// Back runs end by hiding the button; forward runs make it visible as they start.
		AnimationListener listener = isBack ? new ScaleBackListListener() : new ScaleToDetailListener();
		scaleAnim.setAnimationListener(listener);
		mButton.startAnimation(scaleAnim);
	}

	/**
	 * 縮放動畫過程的監聽,Back
	 * @category 縮放
	 * 
	 */
	private class ScaleBackListListener implements AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The filled transform is cleared first, then the view is hidden; without the clear
			// the kept last frame would stay attached to the view.
			mButton.clearAnimation();
			mButton.setVisibility(View.INVISIBLE);
			nextListAnim(isBack);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}

	/**
	 * 縮放動畫過程的監聽,Detail
	 * @category 縮放
	 * 
	 */
	private class ScaleToDetailListener implements AnimationListener {
		@Override

		public void onAnimationStart(Animation animation) {
			// Made visible only when the animation starts, so a button that was hidden does not
			// show at full size before its scale-up begins.
			mButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			nextListAnim(isBack);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
