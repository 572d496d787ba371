/*
 * Builds a 40dp horizontal title bar entirely in code: a back image button, a centered single-line
 * title that takes the leftover width, and a clickable menu container. Callers put any view into
 * the container with setMneuView, or use showMenuIcon to get an icon plus a hidden unread badge.
 * setMenuListener stores the click handler. MenuClickForwarder later calls that handler and then
 * hides the badge, so menuListener and unreadBadge are package-visible for it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.drateria.adwall.res.ImageResources;
import tw.drateria.adwall.util.DensityUtils;

public class MenuBar extends LinearLayout {

	/**
	 * Null until showMenuIcon creates it, and nulled again by every setMneuView call;
	 * MenuClickForwarder and setUnread both skip it while null.
	 */
	ImageView unreadBadge;
	private ImageView backButton;
	private TextView titleView;
	private RelativeLayout menuContainer;

	@SuppressWarnings("deprecation")
	private void initLayout() {
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setOrientation(HORIZONTAL);
		this.setBackgroundColor(Color.parseColor("#93D3EB"));
		// The height is given in dp and converted to pixels through DensityUtils, so the bar keeps
		// the same physical size on any screen density.
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 40)));

		// Back button.
		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable d1 = ImageResources.base64Drawable("TRANSPARENT");
		Drawable d2 = ImageResources.colorDrawable("#77FFFFFF");
		// StateListDrawable uses the first state set that matches, in insertion order.
		// ENABLED_STATE_SET also matches a pressed enabled view, so the pressed and focused
		// entries must come before it, and EMPTY_STATE_SET comes last as the catch-all.
		stateListDrawable.addState(View.PRESSED_ENABLED_STATE_SET, d2);
		stateListDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, d2);
		stateListDrawable.addState(View.ENABLED_STATE_SET, d1);
		stateListDrawable.addState(View.FOCUSED_STATE_SET, d2);
		stateListDrawable.addState(View.EMPTY_STATE_SET, d1);

		backButton = new ImageView(getContext());
		backButton.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(getContext(), 30), LayoutParams.MATCH_PARENT));
		backButton.setImageDrawable(ImageResources.loadDrawableFromAssets(getContext(), "ol_sdk_back_btn_normal.png"));
		backButton.setBackgroundDrawable(stateListDrawable);
		backButton.setPadding(10, 10, 10, 10);
		backButton.setClickable(true);
		this.addView(backButton);

		// Title
		LinearLayout titleContainer = new LinearLayout(getContext());
		// Weight 1 gives the title container all the width left between the back button and the
		// menu container, so the title is centered in that space.
		titleContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		titleContainer.setGravity(Gravity.CENTER);
		this.titleView = new TextView(getContext());
		titleView.setTextSize(16);
		titleView.setMaxLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextColor(Color.WHITE);
		titleContainer.addView(titleView);
		this.addView(titleContainer);

		// Menu button.
		stateListDrawable = new StateListDrawable();
		d1 = ImageResources.base64Drawable("TRANSPARENT");
		d2 = ImageResources.colorDrawable("#77FFFFFF");
		stateListDrawable.addState(View.PRESSED_ENABLED_STATE_SET, d2);
		stateListDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, d2);
		stateListDrawable.addState(View.ENABLED_STATE_SET, d1);
		stateListDrawable.addState(View.FOCUSED_STATE_SET, d2);
		stateListDrawable.addState(View.EMPTY_STATE_SET, d1);

		menuContainer = new RelativeLayout(getContext());
		menuContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		menuContainer.setBackgroundDrawable(stateListDrawable);
		menuContainer.setPadding(10, 10, 10, 10);
		menuContainer.setClickable(true);
		menuContainer.setGravity(Gravity.CENTER);
		this.addView(menuContainer);
	}

	public MenuBar(Context context) {
		super(context);
		initLayout();
	}

	/**
	 * setMneuView runs first because it nulls unreadBadge; the badge is created after it, so it
	 * survives. Reversing the two steps would leave setUnread with nothing to show. The badge is
	 * 24px wide, pinned to the container's top, and starts GONE.
	 */
	public void showMenuIcon() {
		ImageView menuIcon = new ImageView(getContext());
		menuIcon.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(getContext(), 35), LayoutParams.MATCH_PARENT));
		menuIcon.setImageDrawable(ImageResources.loadDrawableFromAssets(getContext(), "ol_sdk_mycenter_btn_normal.png"));
		setMneuView(menuIcon);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(24, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		unreadBadge = new ImageView(getContext());
		unreadBadge.setImageDrawable(ImageResources.loadDrawableFromAssets(getContext(), "ol_sdk_img_unread_point.png"));
		unreadBadge.setVisibility(View.GONE);
		menuContainer.addView(unreadBadge, params);
	}

	public void setBackListener(OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's 30dp slot, so the title does not shift
	 * sideways when the back button is hidden.
	 */
	public void setEnableBack(boolean enable) {
		if (enable) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setClickable(true);
		} else {
			backButton.setVisibility(View.INVISIBLE);
			backButton.setClickable(false);
		}

	}

	/**
	 * INVISIBLE keeps the container's width in the layout, and turning clickable off stops taps on
	 * the hidden area.
	 */
	public void setEnableMenu(boolean enable) {
		if (menuContainer != null) {
			if (enable) {
				menuContainer.setVisibility(View.VISIBLE);
				menuContainer.setClickable(true);
			} else {
				menuContainer.setVisibility(View.INVISIBLE);
				menuContainer.setClickable(false);
			}
		}
	}

	/**
	 * Changes only whether the container takes taps; its visibility stays as it was.
	 */
	public void setMenuCanClick(boolean canClick) {
		menuContainer.setClickable(canClick);
	}

	OnClickListener menuListener;

	/**
	 * Attaches the listener directly, with no badge-hiding forwarder; a later setMneuView call
	 * swaps in MenuClickForwarder because menuListener is then set.
	 */
	public void setMenuListener(OnClickListener listener) {
		this.menuListener = listener;
		if (menuContainer != null) {
			menuContainer.setOnClickListener(menuListener);
		}
	}

	/**
	 * Drops the badge reference and replaces the container's content. The listener is wrapped in
	 * MenuClickForwarder only if one was set earlier, so call order decides whether a click also
	 * hides the badge.
	 */
	public void setMneuView(View view) {
		if (unreadBadge != null) {
			unreadBadge = null;
		}
		menuContainer.removeAllViews();
		menuContainer.addView(view);
		if (menuListener != null) {
			menuContainer.setOnClickListener(new MenuClickForwarder(this));
		}
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Does nothing when no badge exists, for example after setMneuView was used without
	 * showMenuIcon.
	 */
	public void setUnread(boolean hasNew) {
		if (unreadBadge != null) {
			if (hasNew) {
				unreadBadge.setVisibility(View.VISIBLE);
			} else {
				unreadBadge.setVisibility(View.GONE);
			}
		}
	}
}
