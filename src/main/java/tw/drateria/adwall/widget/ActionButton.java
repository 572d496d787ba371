/*
 * Stacks a styled button and a centred loading view in one frame so the action can be swapped for
 * the loading view while work runs; setAction always clears the loading state before restyling the
 * button.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 按鈕與加載動畫疊放的控件，style: 0 可點擊，1 僅顯示狀態，2 不可用
 */
public class ActionButton extends FrameLayout {
	private StyledButton button;
	private LoadingView loadingView;

	public ActionButton(Context context) {
		super(context);
		button = new StyledButton(context);
		// 放在列表項目裡時不搶焦點
		button.setFocusable(false);
		addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		loadingView = new LoadingView(context);
		loadingView.setVisibility(View.GONE);
		addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setButtonPadding(int left, int top, int right, int bottom) {
		button.setPadding(left, top, right, bottom);
	}

	public void setAction(String text, int style, View.OnClickListener listener) {
		hideLoading();
		button.setText(text);
		button.setEnabled(style != 2);
		// Style 0 is blue, 1 dark grey, anything else light grey; only style 2 disables the
		// button.
		button.setTextColor(style == 0 ? 0xFF2498C2 : (style == 1 ? 0xFF666666 : 0xFF999999));
		button.setOnClickListener(listener);
		button.setClickable(listener != null);
	}

	public void showLoading() {
		// INVISIBLE, not GONE, keeps the button measured, so the frame keeps its size around the
		// loading view.
		button.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
		button.setVisibility(View.VISIBLE);
	}
}
