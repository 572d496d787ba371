/*
 * Slides a main view and a group of companion views down from above into place as one step of a
 * ListAnim chain. The distance comes from translateHeight, which setHeight can add to ahead of
 * time; if it is still 0 on the first run, it is measured from the main view. One
 * TranslateAnimation object is shared by every view and started once, and its listener calls
 * nextListAnim with the direction flag.
 */
package com.cymetec.pointcenter.animation;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

import com.cymetec.pointcenter.lib.AnimInerface;
import com.cymetec.pointcenter.lib.ListAnim;

public class TranslateMain extends ListAnim {

	private View mMain;
	private View[] mViews;
	/**
	 * Not used to pick the animation; only passed on to nextListAnim by the listener.
	 */
	private boolean isBack=false;
	/**
	 * Zero means the height is not known yet; once nonzero it is reused on every later run.
	 */
	private int translateHeight = 0;

	public TranslateMain(ListAnim listAnim, View main, View... view) {
		super(listAnim);
		mMain = main;
		mViews = view;
	}

	@Override
	protected AnimInerface getAnimInerface() {
		return new AnimInerface() {
			@Override
			public void runAnimMethod(boolean isBack) {
				translate(isBack);
			}
		};
	}

	private void translate(boolean isBack) {
		this.isBack=isBack;
		// Skipped when setHeight has already made the total nonzero, so a preset height takes the
		// place of the main view's own height.
		if (translateHeight == 0) {

			// UNSPECIFIED specs let the view report its natural height even if it has not been
			// laid out yet.
			int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mMain.measure(w, h);
			// 取控件高度
			translateHeight = mMain.getMeasuredHeight();
		}
		
		// Y goes from -translateHeight to 0. For example, a height of 100 px starts the views 100
		// px above their place and ends them in place.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, -translateHeight,
				Animation.ABSOLUTE, 0.0f);
		animation.setDuration(1//位移动画时长
				* 1000);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		AnimationListener listener = new TransToShowListener();
		animation.setAnimationListener(listener);
		mMain.setVisibility(View.VISIBLE);
		mMain.setAnimation(animation);
		
		// Each companion view is set INVISIBLE and gets the same animation object, so all of them
		// share its timing and its single listener.
		for(View view : mViews){
			view.setVisibility(View.INVISIBLE);
			view.setAnimation(animation);
		}
		animation.start();
	}
	
	/**
	 * Adds the unconstrained measured height of each view to translateHeight. For example, views
	 * of 40 and 60 px add 100. Each call adds to the current total instead of replacing it.
	 */
	public void setHeight(View...views){
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for(int i =0;i<views.length;i++){
			View view = views[i];
			view.measure(w, h);
			translateHeight+=view.getMeasuredHeight();
		}
		
	}

	class TransToShowListener implements android.view.animation.Animation.AnimationListener{
		/** 展示动画 */

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			nextListAnim(isBack);
		}
	}
}
