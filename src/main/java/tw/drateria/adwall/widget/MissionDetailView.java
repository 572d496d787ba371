/*
 * Builds and runs the detail screen for one ad-wall mission. The screen has a title row with icon,
 * name, price and progress bar, then an action button, hint and warning text, a description and a
 * hidden WebView. The constructor works out which mission to show from saved state or the
 * launching intent, then requestMission fetches it through ItemUpdateCommand. The mission field is
 * the state shared by the other methods, and updateActionButton chooses the button's label and
 * handler from its flags. Event-bus notifications refresh the progress bar and button, and
 * dismissDialogs tears down the dialog, page load, bus registration and timer.
 */
package tw.drateria.adwall.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;

import tw.drateria.adwall.activity.OLLoginActivity;
import tw.drateria.adwall.comm.AppConfig;
import tw.drateria.adwall.comm.AppInstallCache;
import tw.drateria.adwall.comm.EventBusHolder;
import tw.drateria.adwall.comm.ImageLoaderProxy;
import tw.drateria.adwall.comm.ImageOptions;
import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.command.CommandExecutor;
import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.GainEventBonusCommand;
import tw.drateria.adwall.command.ItemUpdateCommand;
import tw.drateria.adwall.controller.ControllerRegistry;
import tw.drateria.adwall.controller.PackageController;
import tw.drateria.adwall.event.MissionRunProgressEvent;
import tw.drateria.adwall.event.PackageChangeEvent;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.DensityUtils;
import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.util.FieldUtil;
import tw.drateria.adwall.util.StringUtils;

public class MissionDetailView extends BaseView {
	private LinearLayout rootLayout;
	/**
	 * Package-private, like the other non-private fields, so the helper listener classes, each
	 * built with this view, can reach it.
	 */
	OverlayView contentPanel;
	private MenuBar titleBar;

	private ImageView iconView;
	private TextView titleView;
	private TextView priceView;
	private TextView descriptionView;
	private TextView warningView;
	private TextView subtitleView;
	TextView hintView;
	ActionButton actionButton;
	private ProgressBar progressBar;
	private RelativeLayout progressContainer;
	/**
	 * Confirmation dialog kept across calls to DialogUtil.showConfirmDialog and closed in
	 * dismissDialogs.
	 */
	Dialog dialog;
	String dialogTitle;
	String dialogMessage;
	/**
	 * Mission being shown, null until it is looked up or loaded; showMissionContent dereferences
	 * it without a null check, so it needs a loaded mission.
	 */
	tw.drateria.adwall.model.Mission mission;
	/**
	 * Created only by startRefreshLoop, so it stays null while timerPending is still true.
	 */
	Timer countdownTimer;
	private WebView webView;
	/**
	 * Address loaded by showMissionContent; chosen in refreshDetails from the mission's fields.
	 */
	private String pageUrl;
	boolean webLoading = false;
	/**
	 * Package of the mission, taken from saved state or the intent's "package" extra.
	 */
	String packageName;
	boolean visible = true;
	boolean bonusClaimed = false;
	/**
	 * Stays true until the countdown timer is first created. It prevents a second timer and tells
	 * dismissDialogs whether there is a timer to cancel.
	 */
	boolean timerPending = true;
	/**
	 * Seconds value from AdUtil.currentTimeSeconds after which onResume asks for the mission
	 * again; zero means no request has gone out yet.
	 */
	private int refreshDeadline = 0;
	/**
	 * Set when ItemUpdateCommand is sent; requestMission sends nothing while this is true.
	 */
	boolean requestSent = false;
	/**
	 * Id sent with ItemUpdateCommand. Zero means it is not known yet and must come from the
	 * mission found in MissionStore.
	 */
	private int missionId = 0;

	private ImageLoadingListener imageListener = new tw.drateria.adwall.comm.FadeInImageListener();

	/**
	 * Answers whether the mission's package is installed on the device, which several button
	 * branches depend on.
	 */
	private PackageController packageController = ControllerRegistry.getController(PackageController.class);

	/**
	 * Each listener below is built with this view so it can call back into it; missionCallback is
	 * the listener passed with ItemUpdateCommand.
	 */
	private CommandListener missionCallback = new MissionLoadCallback(this);

	private View.OnClickListener installClickListener = new InstallClickListener(this);

	private View.OnClickListener dialogButtonListener = new DialogButtonListener(this);

	private WebViewClient webViewClient = new MissionWebViewClient(this);

	private View.OnClickListener takeMissionClickListener = new TakeMissionClickListener(this);

	CommandListener takeMissionCallback = new TakeMissionCallback(this);

	private View.OnClickListener claimClickListener = new ClaimClickListener(this);
	CommandListener progressCallback = new ProgressCommandCallback(this);

	/**
	 * Resolves the mission in a fixed order: saved state, then the launching intent, then
	 * MissionStore when no id came with the package. Any dead end shows text 44 in the content
	 * panel instead of sending a request.
	 */
	public MissionDetailView(Activity activity, Bundle savedState) {
		super(activity, savedState);
		initViews();
		// Registered before any early return, so the unregister in dismissDialogs matches it on
		// every path.
		EventBusHolder.getEventBus().register(this);

		if (savedState != null) {
			packageName = savedState.getString("package");
			missionId = savedState.getInt("missionId");
		}

		// Restored state wins, and the intent is read only when nothing was restored. For example,
		// a Bundle with package "p" and missionId 7 skips the intent entirely.
		if (packageName == null) {
			if (!getActivity().getIntent().hasExtra("package")) {
				contentPanel.setMesg(TextResources.getText(44));
				contentPanel.showMessage();
				return;
			}
			packageName = getActivity().getIntent().getStringExtra("package");
			missionId = getActivity().getIntent().getIntExtra("missionId", 0);
		}

		// Without an id, the cached mission is looked up by package. A missing mission, or one
		// with a non-zero eventFlag, is refused.
		if (this.missionId == 0) {
			mission = MissionStore.getInstance().getMission(packageName);
			if ((this.mission == null) || (this.mission.eventFlag != 0)) {
				contentPanel.setMesg(TextResources.getText(44));
				contentPanel.showMessage();
				return;
			}
			missionId = mission.id;
		}

		// A blank package still ends on the message rather than a request.
		if (!StringUtils.isEmpty(packageName))
			requestMission();
		else {
			this.contentPanel.setMesg(TextResources.getText(44));
			this.contentPanel.showMessage();
		}
	}

	/**
	 * Builds a vertical root with the title bar above an OverlayView. That view's content gets, in
	 * order, the title row, button panel, hint, warning, description and WebView.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		this.rootLayout = new LinearLayout(getActivity());
		ViewGroup.LayoutParams rootLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.rootLayout.setLayoutParams(rootLp);
		this.rootLayout.setBackgroundColor(Color.parseColor("#e9ebe6"));
		this.rootLayout.setOrientation(LinearLayout.VERTICAL);
		addView(this.rootLayout);

		this.titleBar = new MenuBar(getActivity());
		this.titleBar.setEnableMenu(false);
		this.titleBar.setBackListener(new BackButtonListener(this));
		this.rootLayout.addView(this.titleBar);

		this.contentPanel = new OverlayView(getActivity());
		this.rootLayout.addView(this.contentPanel, rootLp);
		this.contentPanel.getContentView().setPadding(20, 20, 20, 20);
		this.contentPanel.getContentView().setBackgroundColor(Color.WHITE);

		LinearLayout titlePanel = new LinearLayout(getActivity());
		titlePanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		titlePanel.setOrientation(LinearLayout.HORIZONTAL);
		titlePanel.setGravity(Gravity.CENTER_VERTICAL);

		this.iconView = new ImageView(getActivity());
		this.iconView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils
				.dpToPx(getActivity(), 55.0F), DensityUtils.dpToPx(
				getActivity(), 55.0F)));
		titlePanel.addView(this.iconView);

		this.titleView = new TextView(getActivity());
		this.titleView.setTextSize(16.0F);
		this.titleView.setTextColor(Color.parseColor("#444444"));

		this.subtitleView = new TextView(getActivity());
		this.subtitleView.setTextSize(12.0F);
		this.subtitleView.setTextColor(Color.RED);

		LinearLayout textLayout = new LinearLayout(getActivity());
		textLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.addView(this.titleView);
		textLayout.addView(this.subtitleView);
		textLayout.setPadding(10, 0, 0, 0);
		titlePanel.addView(textLayout);

		this.priceView = new TextView(getActivity());
		this.priceView.setTextSize(14.0F);
		this.priceView.setTextColor(Color.parseColor("#444444"));
		titlePanel.addView(this.priceView);

		// Uses the horizontal style so setMax and setProgress draw a fill from 0 to 100.
		this.progressBar = new ProgressBar(getActivity(), null,
				android.R.attr.progressBarStyleHorizontal);
		this.progressBar.setIndeterminate(false);
		// clear the private flag so the bar can leave indeterminate mode
		FieldUtil.setFieldValue(this.progressBar, "mOnlyIndeterminate", false);
		this.progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtils.dpToPx(getActivity(), 10.0F)));
		this.progressBar.setMax(100);

		TextView progressText = new TextView(getActivity());
		progressText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		progressText.setText(TextResources.getText(135));
		progressText.setGravity(Gravity.CENTER);
		progressText.setTextSize(9.0F);
		progressText.setTextColor(Color.parseColor("#FFFFFF"));

		// The label sits over the bar inside a RelativeLayout; the container starts GONE, and
		// updateProgress makes it visible.
		this.progressContainer = new RelativeLayout(getActivity());
		this.progressContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.progressContainer.addView(this.progressBar);
		this.progressContainer.addView(progressText);
		this.progressContainer.setPadding(0, 10, 0, 0);
		textLayout.addView(this.progressContainer);
		this.progressContainer.setVisibility(View.GONE);

		this.contentPanel.addContent(titlePanel);

		this.actionButton = new ActionButton(getActivity());
		this.actionButton.setButtonPadding(10, 20, 10, 20);
		LinearLayout btnPanel = new LinearLayout(getActivity());
		btnPanel.setPadding(0, 15, 0, 15);
		btnPanel.setOrientation(LinearLayout.VERTICAL);
		btnPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		btnPanel.addView(this.actionButton);
		this.contentPanel.addContent(btnPanel);

		this.hintView = new TextView(getActivity());
		this.hintView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.hintView.setTextColor(Color.parseColor("#333333"));
		this.hintView.setTextSize(14.0F);
		this.hintView.setVisibility(View.GONE);
		this.hintView.setPadding(0, 0, 0, 10);
		this.contentPanel.addContent(this.hintView);

		this.warningView = new TextView(getActivity());
		this.warningView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.warningView.setText(TextResources.getText(43));
		this.warningView.setTextColor(Color.RED);
		this.warningView.setPadding(0, 0, 0, 10);
		this.contentPanel.addContent(this.warningView);

		this.descriptionView = new TextView(getActivity());
		this.descriptionView.setTextSize(14.0F);
		this.descriptionView.setTextColor(Color.parseColor("#444444"));
		this.contentPanel.addContent(this.descriptionView);

		// Loads the mission page off-screen: it stays INVISIBLE and one pixel tall, and
		// MissionWebViewClient receives its page events.
		this.webView = new WebView(getActivity());
		this.webView.requestFocus();
		this.webView.requestFocusFromTouch();
		this.webView.setWebViewClient(this.webViewClient);
		this.webView.setVerticalScrollBarEnabled(true);
		this.webView.setHorizontalScrollBarEnabled(false);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setUseWideViewPort(true);
		this.webView.getSettings().setLoadWithOverviewMode(true);
		this.webView.getSettings().setSaveFormData(false);
		this.webView.getSettings().setSavePassword(false);

		this.webView.setVisibility(View.INVISIBLE);
		this.webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		this.contentPanel.addContent(this.webView);

		// Texts for the confirmation dialog that showMissionContent opens.
		this.dialogTitle = TextResources.getText(25);
		this.dialogMessage = TextResources.getText(28);
	}

	/**
	 * Sends GainEventBonusCommand carrying the current mission; BonusResponseHandler receives the
	 * reply.
	 */
	final void getBonus() {
		BonusResponseHandler handler = new BonusResponseHandler(this);
		tw.drateria.adwall.command.CommandParams params = new tw.drateria.adwall.command.CommandParams();
		params.setValue(mission);
		CommandExecutor.getInstance().execute(GainEventBonusCommand.class, params, handler);
	}

	/**
	 * Copies the mission into the views and starts the refresh loop; does nothing when no mission
	 * is loaded.
	 */
	final void refreshDetails() {
		if (this.mission == null) {
			return;
		}
		// Later non-empty fields override earlier ones, so setupTrack beats url, which beats
		// packageName. For example, url "u" with setupTrack "s" gives pageUrl "s", and with both
		// empty it stays the package name.
		this.pageUrl = this.mission.packageName;
		if (!StringUtils.isEmpty(this.mission.url)) {
			this.pageUrl = this.mission.url;
		}
		if (!StringUtils.isEmpty(this.mission.setupTrack)) {
			this.pageUrl = this.mission.setupTrack;
		}
		if (!StringUtils.isEmpty(this.mission.icon)) {
			ImageLoaderProxy.imageLoader().displayImage(this.mission.icon,
					this.iconView, ImageOptions.build(), this.imageListener);
		}
		this.titleBar.setTitle(this.mission.name);
		this.titleView.setText(this.mission.name);
		this.descriptionView.setText(this.mission.content);
		this.subtitleView.setText(this.mission.explain);
		// The price label is the bonus followed by the configured point unit; for example, bonus
		// 50 with unit "pts" reads "50pts".
		this.priceView.setText(String.valueOf(mission.bonus)
				+ AppConfig.getInstance().getPointUnit());

		// For these two type ids the warning row is hidden, and nothing in this class makes it
		// visible again.
		if ((this.mission.typeId == 239) || (this.mission.typeId == 256)) {
			this.warningView.setVisibility(View.GONE);
		}

		// Runs on every refresh, but startRefreshLoop creates the countdown timer at most once.
		startRefreshLoop();
	}

	// picks the action button state from the mission flags
	final void updateActionButton() {
		if (this.mission == null) {
			return;
		}
		// Checks run in priority order and the first match wins: processing, finish, closed,
		// getBonus, state 1, state 2, the two type ids, remaining take time, pause, full, then the
		// default take-mission action. For example, a finished mission that is also paused shows
		// text 33, not 37.
		if (this.mission.processing == 1) {
			this.actionButton.showLoading();
		} else if (this.mission.finish == 1) {
			// Every setAction call here that passes 2 also passes a null listener.
			this.actionButton
					.setAction(TextResources.getText(33), 2, null);

			this.progressContainer.setVisibility(View.GONE);
			this.hintView.setVisibility(View.GONE);
		} else if (this.mission.closed == 1) {
			this.actionButton.setAction(TextResources
					.getText(14), 2, null);

			this.progressContainer.setVisibility(View.GONE);
			this.hintView.setVisibility(View.GONE);
		} else if (this.mission.getBonus == 1) {
			// A claimable bonus gets the claim handler whether or not the package is installed;
			// only the label differs.
			if (packageController.isInstalled(this.mission.packageName))
				this.actionButton
						.setAction(TextResources.getText(33),
								0, this.claimClickListener);
			else
				this.actionButton
						.setAction(TextResources.getText(36),
								0, this.claimClickListener);
		} else if (this.mission.state == 1) {
			// For state 1, an installed package leaves the button without a handler; otherwise the
			// button offers installation.
			if (packageController.isInstalled(this.mission.packageName))
				this.actionButton.setAction(
						TextResources.getText(34), 0, null);

			else
				this.actionButton
						.setAction(TextResources.getText(16),
								0, this.installClickListener);
		} else if (this.mission.state == 2)
			this.actionButton.setAction(
					TextResources.getText(35), 2, null);
		else if ((mission.typeId == 239) || (mission.typeId == 256)) {
			// Needs both the device check and MissionStore's own record. A package installed on
			// the device but not recorded gets text 35 with no handler.
			if (packageController.isInstalled(this.mission.packageName)) {
				if (MissionStore.getInstance().isInstalled(this.mission.packageName))
					this.actionButton
							.setAction(TextResources.getText(36),
									0, this.claimClickListener);
				else
					this.actionButton.setAction(
							TextResources.getText(35), 2, null);
			} else {
				this.actionButton.setAction(TextResources
						.getText(16), 0,
						this.installClickListener);
			}
		} else if (this.mission.takeLeftTime > 0) {
			// Unlike the type-id branch above, a package that is not installed still gets the
			// claim action here.
			if (packageController.isInstalled(this.mission.packageName)) {
				if (MissionStore.getInstance().isInstalled(this.mission.packageName))
					this.actionButton
							.setAction(TextResources.getText(36),
									0, this.claimClickListener);

				else
					this.actionButton.setAction(
							TextResources.getText(35), 2, null);
			} else
				this.actionButton
						.setAction(TextResources.getText(36),
								0, this.claimClickListener);
		} else if (this.mission.pause != 0)
			this.actionButton.setAction(TextResources.getText(37), 2, null);

		else if (this.mission.full == 1)
			this.actionButton.setAction(TextResources.getText(38), 2, null);

		else
			this.actionButton.setAction(TextResources.getText(7), 0, this.takeMissionClickListener);
	}

	/**
	 * Only missions with a positive extendCode show progress. The value comes from AppInstallCache
	 * for the package and is drawn against the bar's max of 100.
	 */
	private void updateProgress() {
		if ((this.mission != null) && (this.mission.extendCode > 0)) {
			this.progressContainer.setVisibility(View.VISIBLE);
			this.progressBar.setProgress(AppInstallCache
					.getProgress(this.mission.packageName));
		}
	}

	/**
	 * Sends ItemUpdateCommand for missionId only while requestSent is false, and sets a 60-second
	 * deadline. For example, a request sent at 1000 s lets onResume after 1060 s call this again.
	 */
	final void requestMission() {
		if (!this.requestSent) {
			this.requestSent = true;
			CommandParams params = new CommandParams();
			params.putInt("id", this.missionId);
			CommandExecutor.getInstance().execute(ItemUpdateCommand.class,
					params, this.missionCallback);
			// The deadline is set only when a request actually goes out.
			this.refreshDeadline = (AdUtil.currentTimeSeconds() + 60);
		}
	}

	/**
	 * When the mission has neither setupTrack nor url, this fills the views, settles the button
	 * and opens the confirmation dialog. Otherwise it loads pageUrl in the WebView with the button
	 * loading, so refreshDetails must already have set pageUrl.
	 */
	final void showMissionContent() {
		if ((StringUtils.isEmpty(this.mission.setupTrack))
				&& (StringUtils.isEmpty(this.mission.url))) {
			refreshDetails();
			updateActionButton();
			this.actionButton.hideLoading();
			// The current dialog is passed in and the returned one replaces it, so dismissDialogs
			// closes the latest.
			this.dialog = DialogUtil
					.showConfirmDialog(getActivity(), this.dialog,
							this.dialogTitle, this.dialogMessage,
							this.dialogButtonListener);
		} else {
			// webLoading is reset before each load starts.
			this.webLoading = false;
			this.actionButton.showLoading();
			this.webView.loadUrl(this.pageUrl);
		}
	}

	/**
	 * Posts message 1 to uiHandler on every call. When the mission has take time left, the first
	 * call also starts a timer that runs CountdownTask immediately and then every 1000 ms.
	 */
	private void startRefreshLoop() {
		uiHandler.sendEmptyMessage(1);
		if ((this.mission.takeLeftTime > 0) && (this.timerPending)) {
			this.timerPending = false;
			countdownTimer = new Timer();
			countdownTimer.schedule(new CountdownTask(this), 0L, 1000L);
		}
	}

	/**
	 * Returns false and opens the login activity when DeviceToken has no credentials; callers can
	 * use a false result to stop their action.
	 */
	final boolean checkLoggedIn() {
		boolean loggedIn = true;
		if (!DeviceToken.getInstance().hasCredentials()) {
			loggedIn = false;
			Intent loginAct = new Intent(getActivity(), OLLoginActivity.class);
			getActivity().startActivity(loginAct);
		}
		return loggedIn;
	}

	/**
	 * Field initializers run before the constructor body, so this handler exists before any
	 * refresh posts to it.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new RefreshHandler(this);

	/**
	 * Tears down in order: the dialog, the page load, the bus registration, then the timer if one
	 * was created. It also blanks the mission's content text.
	 */
	@Override
	public void dismissDialogs() {
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
		if (this.webView != null) {
			this.webView.stopLoading();
		}
		EventBusHolder.getEventBus().unregister(this);
		// timerPending turns false only when the timer is created, so this cancel never runs on a
		// null timer.
		if (!this.timerPending) {
			this.countdownTimer.cancel();
		}
		if (this.mission != null)
			this.mission.content = "";
	}

	/**
	 * Once the 60-second deadline has passed, asks for the mission again. For progress missions
	 * whose package is installed, it also re-reads the progress.
	 */
	@Override
	public void onResume() {
		if ((this.refreshDeadline > 0)
				&& (AdUtil.currentTimeSeconds() > this.refreshDeadline)) {

			requestMission();
		}

		if ((this.mission != null) && (this.mission.extendCode > 0))
			if (packageController.isInstalled(this.mission.packageName))
				updateProgress();
	}

	/**
	 * Delivered through the event bus this view registered with; only events for this mission's
	 * package update the bar.
	 */
	public void onEventMainThread(MissionRunProgressEvent event) {
		if ((this.mission != null) && (StringUtils.isEqual(event.packageName, this.mission.packageName)))
			updateProgress();
	}

	/**
	 * A change to the mission's package can flip the isInstalled checks in updateActionButton, so
	 * the button is chosen again.
	 */
	public void onEventMainThread(PackageChangeEvent event) {
		if ((this.mission != null)
				&& StringUtils.isEqual(this.mission.packageName, event.getPackageName()))
			updateActionButton();
	}
}
