/*
 * Hosts one full-screen widget, picked by a string key taken from saved state or else from the
 * launching intent's "widget" extra. The activity passes lifecycle events on to that widget:
 * resume, pause on finish, activity results, back presses, dialog dismissal on destroy, and state
 * saving. loadWidget runs from both onCreate and onRestoreInstanceState, but it builds the widget
 * only while widget is still null.
 */
package tw.drateria.adwall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import tw.drateria.adwall.OLOfferWall;
import tw.drateria.adwall.feedback.FeedbackRecordView;
import tw.drateria.adwall.feedback.FeedbackView;
import tw.drateria.adwall.groupshop.GroupShopView;
import tw.drateria.adwall.groupshop.ShopRecordView;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.StringUtils;
import tw.drateria.adwall.widget.BaseView;
import tw.drateria.adwall.widget.ForgotPasswordView;
import tw.drateria.adwall.widget.ChangePasswordPage;
import tw.drateria.adwall.widget.MissionDetailView;
import tw.drateria.adwall.widget.PointHistoryPage;
import tw.drateria.adwall.widget.ProductDetailView;
import tw.drateria.adwall.widget.ProfilePage;
import tw.drateria.adwall.widget.ChangePhoneView;

public class OLCommActivity extends Activity {

	private String widgetName;
	private BaseView widget;

	@Override
	public void finish() {
		super.finish();
		if (widget != null)
			widget.onPause();
	}

	/**
	 * The null check makes the second call, from onRestoreInstanceState after onCreate, do
	 * nothing. Saved state takes priority over the intent: if a restored Bundle carries "widget",
	 * that key is used even when the intent names a different one.
	 */
	private synchronized void loadWidget(Bundle savedInstanceState) {
		if (widget == null) {
			if (savedInstanceState != null)
				widgetName = savedInstanceState.getString("widget");
			if (widgetName == null)
				widgetName = getIntent().getStringExtra("widget");

			// Each key maps to exactly one widget class. Every widget receives the saved Bundle,
			// which may be null on a fresh start.
			if (StringUtils.isEqual("feedback", widgetName))
				widget = new FeedbackView(this, savedInstanceState);
			else if (StringUtils.isEqual("feedbackRecord", widgetName))
				widget = new FeedbackRecordView(this, savedInstanceState);
			else if (StringUtils.isEqual("shopRecord", widgetName))
				widget = new ShopRecordView(this, savedInstanceState);
			else if (StringUtils.isEqual("missionDetail", widgetName))
				widget = new MissionDetailView(this, savedInstanceState);
			else if (StringUtils.isEqual("exchange", widgetName))
				widget = new ProductDetailView(this, savedInstanceState);
			else if (StringUtils.isEqual("getBackPassword", widgetName))
				widget = new ForgotPasswordView(this, savedInstanceState);
			else if (StringUtils.isEqual("changePassword", widgetName))
				widget = new ChangePasswordPage(this, savedInstanceState);
			else if (StringUtils.isEqual("changePhone", widgetName))
				widget = new ChangePhoneView(this, savedInstanceState);
			else if (StringUtils.isEqual("groupShopDetail", widgetName))
				widget = new GroupShopView(this, savedInstanceState);
			else if (StringUtils.isEqual("recordList", widgetName))
				widget = new PointHistoryPage(this, savedInstanceState);
			else if (StringUtils.isEqual("userProfile", widgetName))
				widget = new ProfilePage(this, savedInstanceState);
			else {
				// An unknown or missing key closes the activity without setting any content view.
				// widget then stays null, so the null checks in the lifecycle methods skip
				// forwarding.
				this.finish();
				return;
			}

			// The widget becomes the entire content view and fills the window in both directions.
			setContentView(widget, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (widget != null)
			widget.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back closes the activity only when the widget's canGoBack returns true. With no widget
		// at all, the back press is ignored.
		if (widget != null) {
			if (widget.canGoBack())
				super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OLOfferWall.resume(this.getApplicationContext());
		loadWidget(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		if (widget != null)
			widget.dismissDialogs();
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Calling loadWidget here covers a restore where the widget was not built in onCreate.
		// Otherwise the null guard makes this call do nothing.
		loadWidget(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (widget != null)
			widget.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Copies every intent extra, including "widget", into the saved state, so loadWidget can
		// rebuild the same widget after the activity is recreated. super.onSaveInstanceState is
		// not called, so only these extras and whatever the widget adds get saved.
		outState.putAll(getIntent().getExtras());
		AdwallLogger.logMessage("onSaveInstanceState: " + outState.toString());
		// The widget receives the outgoing Bundle after the extras are copied in, so any key it
		// puts there replaces an extra with the same name.
		if (widget != null)
			widget.onRestore(outState);
	}

}
