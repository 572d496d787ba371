/*
 * A single-line text box with a white background, rounded corners, a thin grey border and dark 16
 * sp text.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;

/**
 * 帶邊框的輸入框
 */
public class InputField extends EditText {
	public InputField(Context context) {
		super(context);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.WHITE);
		drawable.setStroke(1, Color.parseColor("#CCCCCC"));
		drawable.setCornerRadius(4);
		this.setBackgroundDrawable(drawable);
		this.setSingleLine(true);
		this.setTextSize(16);
		this.setTextColor(Color.parseColor("#333333"));
		// Padding, stroke width and corner radius are raw pixels, not dp, so they look smaller on
		// dense screens.
		this.setPadding(15, 15, 15, 15);
	}
}
