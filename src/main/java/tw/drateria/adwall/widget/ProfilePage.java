/*
 * Builds the user profile screen in code and keeps it in step with the login state held by
 * DeviceToken. The constructor builds a title bar, a header with avatar, nickname, points and
 * phone, and a scrolling list of buttons. Each button is wired to a small listener class that
 * calls back into this page's package-visible members: checkLoggedIn, showLogoutDialog,
 * logoutDialog, titleBar and refreshUserInfo. On each resume the header is redrawn from the cached
 * DeviceToken and a DeviceLoginCommand is started unless one is already running. UserInfoCallback
 * redraws the header again on success. A flag read from ValueStore decides whether the feedback
 * badge shows.
 */
package tw.drateria.adwall.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import tw.drateria.adwall.command.CommandExecutor;
import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.DeviceLoginCommand;
import tw.drateria.adwall.comm.AppConfig;
import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.comm.ValueStore;
import tw.drateria.adwall.res.ImageResources;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.DensityUtils;
import tw.drateria.adwall.util.StringUtils;

public class ProfilePage extends BaseView {

	/**
	 * Package-visible so LogoutConfirmListener can re-enable its menu. The menu holds the login
	 * entry and is hidden by refreshUserInfo while credentials exist.
	 */
	MenuBar titleBar;
	private LinearLayout contentLayout;
	private LinearLayout pointsRow;
	private Toast toast;
	/**
	 * Null until the first showLogoutDialog call, then built once and reused;
	 * LogoutConfirmListener cancels it.
	 */
	Dialog logoutDialog;
	/**
	 * Set by loadUserInfo and cleared by UserInfoCallback on either success or failure; while it
	 * is true, further loads are skipped.
	 */
	boolean userInfoLoading = false;
	/**
	 * Shown by onResume only when ValueStore's "feedbackList" value is exactly "1".
	 */
	ImageView feedbackBadge;

	private OverlayView listContainer;
	private TextView pointsView;
	private TextView nicknameView;
	private TextView phoneView;

	/**
	 * One callback instance serves every load, so its outcome always lands on this page.
	 */
	private CommandListener userInfoCallback = new UserInfoCallback(this);

	/**
	 * The previous toast is cancelled first, so repeated taps on guarded buttons replace the
	 * message instead of queuing several toasts.
	 */
	private void showToast(String text) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * A gray nine-patch button with one centered line of text; the text turns a lighter gray
	 * (0xFF666666) while pressed and is 0xFF333333 otherwise.
	 */
	class MenuButton extends LinearLayout {
		public MenuButton(Context context, CharSequence title) {
			this(context, title, null);
		}

		public MenuButton(Context context, CharSequence primary, CharSequence subtitle) {
			super(context);
			int padding = DensityUtils.dpToPx(getActivity(), 10);

			StateListDrawable stateListDrawable = new StateListDrawable();
			NinePatchDrawable d1 = ImageResources.loadNinePatchFromAssets(getContext(), "ol_sdk_gray_btn_normal.9.png");
			NinePatchDrawable d2 = ImageResources.loadNinePatchFromAssets(getContext(), "ol_sdk_gray_btn_pressed.9.png");
			// The first matching state set wins, so the pressed and focused entries must precede
			// ENABLED_STATE_SET, which a pressed enabled button also matches.
			stateListDrawable.addState(View.PRESSED_ENABLED_STATE_SET, d2);
			stateListDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, d2);
			stateListDrawable.addState(View.ENABLED_STATE_SET, d1);
			stateListDrawable.addState(View.FOCUSED_STATE_SET, d2);
			stateListDrawable.addState(View.EMPTY_STATE_SET, d1);
			this.setBackgroundDrawable(stateListDrawable);

			// ColorStateList also checks rows in order, and the empty state array matches any
			// state, so it must stay last. For example, a pressed view hits {state_pressed} first
			// and gets 0xFF666666.
			int[][] stateList = new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {}, };
			int[] colorList = new int[] { 0xFF666666, 0xFF333333, };
			ColorStateList colorStateList = new ColorStateList(stateList, colorList);
			TextView primaryText = new TextView(context);
			primaryText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
			primaryText.setGravity(Gravity.CENTER);
			primaryText.setText(primary);
			primaryText.setPadding(padding, padding, padding, padding);
			primaryText.setTextColor(colorStateList);
			this.addView(primaryText);
		}
	}

	/**
	 * Builds a non-clickable section header strip: 30dp tall, blue background, white centered 16sp
	 * text.
	 */
	private TextView createMenuItem(String text) {
		TextView menuItem = new TextView(getActivity());
		menuItem.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtils.dpToPx(getActivity(), 30)));
		menuItem.setBackgroundColor(0xFF33B5E5);
		menuItem.setText(text);
		menuItem.setTextSize(16);
		menuItem.setTextColor(Color.WHITE);
		menuItem.setGravity(Gravity.CENTER);
		return menuItem;
	}

	/**
	 * Views are created top to bottom in display order, so moving a block here moves it on screen;
	 * listContainer is wrapped in a ScrollView at the end so a long list can scroll.
	 */
	private void buildContent() {
		int padding = DensityUtils.dpToPx(getActivity(), 10);

		// 最外層
		contentLayout = new LinearLayout(getActivity());
		ViewGroup.LayoutParams contentLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(contentLayoutParams);
		contentLayout.setBackgroundColor(Color.parseColor("#efefef"));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(contentLayout);

		// menu
		titleBar = new MenuBar(getActivity());
		// The menu shows a text label. setMneuView is called before setMenuListener, so MenuBar
		// attaches LoginClickListener directly, with no MenuClickForwarder.
		titleBar.setEnableMenu(true);
		titleBar.setBackListener(new ProfileBackListener(this));
		TextView menuView = new TextView(getActivity());
		menuView.setText(TextResources.getText(57));
		menuView.setTextColor(Color.parseColor("#FFFFFF"));
		titleBar.setMneuView(menuView);
		titleBar.setMenuListener(new LoginClickListener(this));
		contentLayout.addView(titleBar);

		// list容器
		listContainer = new OverlayView(getActivity());
		// This single params instance is shared by the header, the user info column and the
		// nickname and points rows; the variable is reassigned later for the buttons.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 裏層
		LinearLayout listHeader = new LinearLayout(getActivity());
		listHeader.setLayoutParams(layoutParams);
		listHeader.setOrientation(LinearLayout.HORIZONTAL);
		listHeader.setPadding(padding, padding, padding, padding);

		listContainer.addContent(listHeader);

		ImageView avatar = new ImageView(getActivity());
		avatar.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(getActivity(), 55), DensityUtils.dpToPx(getActivity(), 55)));
		avatar.setBackgroundDrawable(ImageResources.loadDrawableFromAssets(getActivity(), "ol_sdk_mini_avatar.png"));
		listHeader.addView(avatar);

		LinearLayout userInfo = new LinearLayout(getActivity());
		userInfo.setLayoutParams(layoutParams);
		userInfo.setOrientation(LinearLayout.VERTICAL);
		// Left padding here is 10 raw pixels, not dp, unlike the header padding computed above.
		userInfo.setPadding(10, 0, 0, 0);

		listHeader.addView(userInfo);

		// 昵稱
		LinearLayout nicknameRow = new LinearLayout(getActivity());
		nicknameRow.setOrientation(LinearLayout.HORIZONTAL);
		nicknameRow.setLayoutParams(layoutParams);
		TextView nicknameTitle = new TextView(getActivity());
		nicknameTitle.setText(TextResources.getText(49));
		nicknameTitle.setTextColor(Color.parseColor("#333333"));
		nicknameRow.addView(nicknameTitle);
		nicknameView = new TextView(getActivity());
		nicknameView.setTextColor(Color.parseColor("#333333"));
		nicknameRow.addView(nicknameView);
		userInfo.addView(nicknameRow);

		// 積分
		pointsRow = new LinearLayout(getActivity());
		pointsRow.setOrientation(LinearLayout.HORIZONTAL);
		pointsRow.setLayoutParams(layoutParams);
		TextView pointsTitle = new TextView(getActivity());
		pointsTitle.setText(TextResources.getText(50));
		pointsTitle.setTextColor(Color.parseColor("#333333"));
		pointsRow.addView(pointsTitle);
		pointsView = new TextView(getActivity());
		pointsView.setTextColor(Color.parseColor("#189718"));
		pointsRow.addView(pointsView);
		userInfo.addView(pointsRow);

		// 电话號碼
		phoneView = new TextView(getContext());
		phoneView.setTextColor(0xFF333333);
		userInfo.addView(phoneView, layoutParams);

		// 列表主体
		int buttonMagin = DensityUtils.dpToPx(getActivity(), 15);
		int buttonMagin2 = DensityUtils.dpToPx(getActivity(), 8);
		// One instance with 15dp side margins and 8dp top and bottom margins is shared by the list
		// buttons that keep it, so editing it moves all of them.
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(buttonMagin, buttonMagin2, buttonMagin, buttonMagin2);

		// Section headers get only vertical margins, so they span the full width while the buttons
		// are inset.
		LinearLayout.LayoutParams menuItemLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		menuItemLayoutParams.setMargins(0, buttonMagin2, 0, buttonMagin2);

		listContainer.addContent(createMenuItem(TextResources.getText(149)), menuItemLayoutParams);

		// 更改電話
		MenuButton changePhone = new MenuButton(getActivity(), TextResources.getText(54));
		changePhone.setLayoutParams(layoutParams);
		changePhone.setOnClickListener(new ChangePhoneClickListener(this));
		listContainer.addContent(changePhone);

		// 更改密碼
		MenuButton changePassword = new MenuButton(getActivity(), TextResources.getText(83));
		changePassword.setLayoutParams(layoutParams);
		changePassword.setOnClickListener(new ChangePasswordClickListener(this));
		listContainer.addContent(changePassword);

		listContainer.addContent(createMenuItem(TextResources.getText(150)), menuItemLayoutParams);
		MenuButton recordList = new MenuButton(getActivity(), TextResources.getText(46));
		recordList.setLayoutParams(layoutParams);
		recordList.setOnClickListener(new RecordListClickListener(this));
		listContainer.addContent(recordList);

		// The consumption and shop record buttons exist only in offer mode 1, the same condition
		// that shows the points row.
		if (AppConfig.getInstance().getOfferMode() == 1) {

			MenuButton consumeRecord = new MenuButton(getActivity(), TextResources.getText(47));
			consumeRecord.setLayoutParams(layoutParams);
			consumeRecord.setOnClickListener(new ConsumeRecordClickListener(this));
			listContainer.addContent(consumeRecord);

			// 商城記錄
			MenuButton shopRecord = new MenuButton(getActivity(), TextResources.getText(151));
			shopRecord.setLayoutParams(layoutParams);
			shopRecord.setOnClickListener(new ShopRecordClickListener(this));
			listContainer.addContent(shopRecord);
		}
		listContainer.addContent(createMenuItem(TextResources.getText(148)), menuItemLayoutParams);

		LinearLayout supportRow = new LinearLayout(getContext());
		supportRow.setOrientation(LinearLayout.HORIZONTAL);
		supportRow.setLayoutParams(layoutParams);
		listContainer.addContent(supportRow);

		MenuButton feedback = new MenuButton(getActivity(), TextResources.getText(53));
		feedback.setLayoutParams(layoutParams);
		feedback.setOnClickListener(new FeedbackClickListener(this));
		// The params given to addView replace the ones set on feedback just above; both halves of
		// the row get weight 1, so they split its width equally.
		supportRow.addView(feedback, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));

		RelativeLayout feedbackContainer = new RelativeLayout(getContext());
		supportRow.addView(feedbackContainer, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		MenuButton feedbackRecord = new MenuButton(getActivity(), TextResources.getText(147));
		feedbackRecord.setLayoutParams(layoutParams);
		feedbackRecord.setOnClickListener(new FeedbackRecordClickListener(this));
		feedbackContainer.addView(feedbackRecord, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The badge is pinned to the top-right corner of the feedback record button, 10 raw pixels
		// in from each edge, and starts GONE until onResume decides.
		RelativeLayout.LayoutParams feedbackBadgeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		feedbackBadgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		feedbackBadgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		feedbackBadgeParams.setMargins(0, 10, 10, 0);
		feedbackBadge = new ImageView(getContext());
		feedbackBadge.setImageDrawable(ImageResources.loadDrawableFromAssets(getContext(), "ol_sdk_img_unread_point.png"));
		feedbackContainer.addView(feedbackBadge, feedbackBadgeParams);
		feedbackBadge.setVisibility(View.GONE);

		MenuButton terms = new MenuButton(getActivity(), TextResources.getText(52));
		terms.setLayoutParams(layoutParams);
		terms.setOnClickListener(new TermsClickListener(this));
		listContainer.addContent(terms);

		MenuButton logout = new MenuButton(getActivity(), TextResources.getText(73));
		logout.setLayoutParams(layoutParams);
		logout.setOnClickListener(new LogoutClickListener(this));
		listContainer.addContent(logout);

		ScrollView scroll = new ScrollView(getContext());
		scroll.addView(listContainer, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		contentLayout.addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Offer mode 1 shows the bonus from DeviceToken; any other mode removes the row with GONE
		// so it takes no space. refreshUserInfo repeats this logic on each refresh.
		if (AppConfig.getInstance().getOfferMode() == 1) {
			pointsView.setText(String.valueOf(DeviceToken.getInstance().getBonus()));
			pointsRow.setVisibility(View.VISIBLE);
		} else {
			pointsRow.setVisibility(View.GONE);
		}
		listContainer.hideOverlay();
	}

	/**
	 * Reads only DeviceToken and AppConfig, with no network call, so it is used after a logout, on
	 * resume and after a load succeeds. The nickname shows the uid only when both token and uid
	 * are non-empty; a token with an empty uid still shows "--". The title bar's login menu is
	 * hidden whenever hasCredentials is true and shown otherwise.
	 */
	final void refreshUserInfo() {
		if (!StringUtils.isEmpty(DeviceToken.getInstance().getToken()) && !StringUtils.isEmpty(DeviceToken.getInstance().getUid())) {
			nicknameView.setText(DeviceToken.getInstance().getUid());
		} else {
			nicknameView.setText("--");
		}
		if (AppConfig.getInstance().getOfferMode() == 1) {
			pointsView.setText(String.valueOf(DeviceToken.getInstance().getBonus()));
			pointsRow.setVisibility(View.VISIBLE);
		} else {
			pointsRow.setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(DeviceToken.getInstance().getPhone())) {
			phoneView.setText("");
		} else {
			phoneView.setText(DeviceToken.getInstance().getPhone());
		}
		if (DeviceToken.getInstance().hasCredentials()) {
			titleBar.setEnableMenu(false);
		} else {
			titleBar.setEnableMenu(true);
		}
	}

	/**
	 * The flag blocks duplicate DeviceLoginCommand runs while one is in flight, for example on
	 * quick repeated resumes; UserInfoCallback clears it.
	 */
	private void loadUserInfo() {
		if (!userInfoLoading) {
			userInfoLoading = true;
			CommandExecutor.getInstance().execute(DeviceLoginCommand.class, userInfoCallback);
		}
	}

	/**
	 * Listeners call this before opening account pages. On false it has already shown the toast
	 * with text 74, so callers just return.
	 */
	final boolean checkLoggedIn() {
		if (!DeviceToken.getInstance().hasCredentials()) {
			showToast(TextResources.getText(74));
			return false;
		}
		return true;
	}

	/**
	 * The login check runs before the dialog is built, so a signed-out user gets the toast instead
	 * of the dialog.
	 */
	final void showLogoutDialog() {
		if (!checkLoggedIn())
			return;
		if (logoutDialog == null) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout container = new LinearLayout(getActivity());
			container.setLayoutParams(layoutParams);
			container.setOrientation(LinearLayout.VERTICAL);
			container.setGravity(Gravity.CENTER);
			container.setBackgroundColor(0xFFFFFFFF);
			// These paddings and the message margins below are raw pixels, not dp.
			container.setPadding(15, 0, 15, 25);

			LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			TextView message = new TextView(getActivity());
			messageLayoutParams.setMargins(0, 15, 0, 25);
			message.setLayoutParams(messageLayoutParams);
			message.setText(TextResources.getText(72));
			message.setTextSize(16);
			message.setTextColor(0xFF555555);
			container.addView(message);

			StyledButton logout = new StyledButton(getActivity());
			logout.setText(TextResources.getText(73));
			logout.setTextColor(0xFFFF0000);
			container.addView(logout);
			logout.setPadding(0, 20, 0, 20);
			logout.setOnClickListener(new LogoutConfirmListener(this));

			logoutDialog = new Dialog(getActivity());
			// 去掉Dialog的Title
			logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 设置内容
			logoutDialog.setContentView(container, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			logoutDialog.getWindow().setBackgroundDrawable(ImageResources.base64Drawable("TRANSPARENT"));
			// 设置窗口宽度
			WindowManager.LayoutParams params = logoutDialog.getWindow().getAttributes();
			params.x = 0;
			int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
			params.y = screenHeight;
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;

			logoutDialog.onWindowAttributesChanged(params);
			// Tapping outside the dialog dismisses it without logging out.
			logoutDialog.setCanceledOnTouchOutside(true);
		}
		logoutDialog.show();
	}

	// -----------------------------------
	// public
	// -----------------------------------

	public ProfilePage(Activity activity, Bundle params) {
		// buildContent runs after super because it uses getActivity() from BaseView to create
		// every view.
		super(activity, params);
		buildContent();
	}

	@Override
	public void onResume() {
		// The header is redrawn from cached values first so it shows at once; the load that
		// follows redraws it again only if it succeeds.
		refreshUserInfo();
		loadUserInfo();
		// A missing key falls back to "0", so the badge stays hidden unless the stored value is
		// exactly "1".
		String s = ValueStore.getInstance().getOrDefault("feedbackList", "0");
		if (StringUtils.isEqual(s, "1")) {
			feedbackBadge.setVisibility(View.VISIBLE);
		} else {
			feedbackBadge.setVisibility(View.GONE);
		}
	}

}
