/*
 * ImageView that takes its width from the parent's measure spec and derives its height from the
 * drawable's aspect ratio.
 */
package com.cymetec.game.channel.sdk.viewpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 圖片依寬度等比例拉伸
 */
public class StretchImageView extends ImageView {

	public StretchImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Multiplying before dividing keeps integer precision. Example: width 1080 and a
			// 400x300 drawable give 1080*300/400 = 810. A missing drawable or zero intrinsic width
			// falls back to default measuring, which avoids dividing by zero.
			setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
