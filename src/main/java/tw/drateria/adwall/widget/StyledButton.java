/*
 * A Button with gray nine-patch backgrounds loaded from assets, and text that is darker gray when
 * enabled than when disabled.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

import tw.drateria.adwall.res.ImageResources;

public class StyledButton extends Button {
	public StyledButton(Context context) {
		super(context);
		NinePatchDrawable normalDrawable = ImageResources
				.loadNinePatchFromAssets(context, "ol_sdk_gray_btn_normal.9.png");
		NinePatchDrawable pressedDrawable = ImageResources
				.loadNinePatchFromAssets(context, "ol_sdk_gray_btn_pressed.9.png");
		StateListDrawable drawable = new StateListDrawable();
		// Each state is added only if its image loaded; if the normal image is missing, only the
		// pressed entry remains and the button has no background at rest.
		if (pressedDrawable != null) {
			drawable.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
		}
		if (normalDrawable != null) {
			drawable.addState(new int[] {}, normalDrawable);
		}
		this.setBackgroundDrawable(drawable);
		// Enabled buttons get the darker gray, while disabled ones match only the empty set and
		// get the lighter gray.
		int[][] states = new int[][] {
				new int[] { android.R.attr.state_enabled }, // enabled
				new int[] {} // default
		};

		int[] textColors = new int[] {
				0xFF666666,
				0xFF999999
		};
		ColorStateList colorList = new ColorStateList(states, textColors);
		this.setTextColor(colorList);
		// Padding is in raw pixels.
		this.setPadding(15, 15, 15, 15);
	}
}
