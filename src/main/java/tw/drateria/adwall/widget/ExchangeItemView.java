/*
 * Builds one list row in code: a white horizontal strip with an icon column, a weighted column of
 * title, explain and note text, and a right column for the price. The strip highlights when
 * pressed or focused. Callers fill the row through the getters. The explain and note views start
 * hidden, so a caller must make them visible. The status button exists only after getButton is
 * first called.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.drateria.adwall.res.ImageResources;
import tw.drateria.adwall.util.DensityUtils;

/**
 * 可交換item
 * 
 */
public class ExchangeItemView extends LinearLayout {
	private ImageView icon;
	private TextView titleView;
	private TextView goldView;
	private TextView explainView;
	/**
	 * This is a second grey line under the explain text, and it also starts GONE.
	 */
	private TextView note;
	private ActionButton button;
	/**
	 * This right column holds goldView and, once it is created, the status button below it.
	 */
	private LinearLayout lastLayout;

	public ExchangeItemView(Context context) {
		super(context);
		initLayout();
	}

	private void initLayout() {
		setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, unlike the dp-converted icon size, so they shrink on dense
		// screens.
		params.setMargins(10, 10, 10, 10);
		// 按下或获得焦点时高亮
		StateListDrawable drawable = new StateListDrawable();
		Drawable defaultClr = ImageResources.colorDrawable("#FFFFFF");
		Drawable pressedClr = ImageResources.colorDrawable("#f0b700");
		// StateListDrawable uses the first state set that matches. The pressed and focused entries
		// must therefore come before ENABLED_STATE_SET, or an enabled row would always match the
		// plain white entry.
		drawable.addState(View.PRESSED_ENABLED_STATE_SET, pressedClr);
		drawable.addState(View.ENABLED_FOCUSED_STATE_SET, pressedClr);
		drawable.addState(View.ENABLED_STATE_SET, defaultClr);
		drawable.addState(View.FOCUSED_STATE_SET, pressedClr);
		// EMPTY_STATE_SET matches any state, so it is the fallback for a row that is neither
		// enabled nor focused.
		drawable.addState(View.EMPTY_STATE_SET, defaultClr);

		LinearLayout mLinearLayout = new LinearLayout(getContext());
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLinearLayout.setBackgroundColor(Color.WHITE);
		// This replaces the white color set on the line above, so the background follows the state
		// list.
		mLinearLayout.setBackgroundDrawable(drawable);
		mLinearLayout.setPadding(10, 10, 10, 10);
		mLinearLayout.setLayoutParams(params);
		// 添加项目的ICON
		icon = new ImageView(getContext());
		// The icon is 55dp square, converted to pixels so its physical size stays the same across
		// screen densities.
		icon.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(getContext(), 55),
				DensityUtils.dpToPx(getContext(), 55)));
		// 项目的名字
		titleView = new TextView(getContext());
		titleView.setTextSize(16);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		// The title shows a single line, and longer names end with an ellipsis.
		titleView.setMaxLines(1);
		titleView.setTextColor(Color.parseColor("#444444"));
		// 项目描述
		explainView = new TextView(getContext());
		explainView.setTextSize(12);
		explainView.setMaxLines(1);
		explainView.setTextColor(Color.RED);
		explainView.setVisibility(View.GONE);
		note = new TextView(getContext());
		note.setTextSize(12);
		note.setMaxLines(1);
		note.setTextColor(Color.parseColor("#666666"));
		note.setVisibility(View.GONE);
		// 将ICON放在一个LinearLayout中
		LinearLayout fistLayout = new LinearLayout(getContext());
		fistLayout.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		fistLayout.setOrientation(LinearLayout.VERTICAL);
		fistLayout.addView(icon);
		// 标题和描述
		LinearLayout titleLayout = new LinearLayout(getContext());
		// Weight 1 gives the text column all the width left between the icon and the price column.
		titleLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		titleLayout.setPadding(10, 0, 0, 0);
		titleLayout.addView(titleView);
		titleLayout.addView(explainView);
		titleLayout.addView(note);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		// 消费金币
		lastLayout = new LinearLayout(getContext());
		lastLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
		lastLayout.setOrientation(LinearLayout.VERTICAL);
		lastLayout.setGravity(Gravity.CENTER);
		// The price column keeps at least 45dp of width even when the price text is short.
		lastLayout.setMinimumWidth(DensityUtils.dpToPx(getContext(), 45));

		goldView = new TextView(getContext());
		goldView.setTextColor(Color.parseColor("#333333"));
		lastLayout.addView(goldView);

		mLinearLayout.addView(fistLayout);
		mLinearLayout.addView(titleLayout);
		mLinearLayout.addView(lastLayout);
		addView(mLinearLayout);
	}

	/**
	 * The button is created lazily, so rows that never ask for it have none. Repeated calls return
	 * the same instance, which is added once below goldView.
	 */
	public ActionButton getButton() {
		// 狀態按鈕在第一次取用時才加到消費金幣下方
		if (button == null) {
			button = new ActionButton(getContext());
			lastLayout.addView(button);
		}
		return button;
	}

	public TextView getExplainView() {
		return explainView;
	}

	public TextView getGoldView() {
		return goldView;
	}

	public ImageView getImageView() {
		return icon;
	}

	public TextView getNote() {
		return note;
	}

	public TextView getTitleView() {
		return titleView;
	}
}
