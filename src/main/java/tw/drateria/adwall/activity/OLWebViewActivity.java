/*
 * Shows one URL from the intent in a WebView below a title bar, with a progress bar and an overlay
 * for loading and error messages. With a "package" extra, PackageWebViewClient checks each
 * navigation for a market link; when it finds one it opens the market, flags the mission installed
 * and closes. Without that extra, DefaultWebViewClient acts as an in-app browser with back
 * history, and any link whose query contains browser=1 is handed to an external app. Both clients
 * share the pageLoaded, redirecting and redirected flags to tell a redirect apart from a finished
 * load. bindBridge keeps the android_web_sdk interface only for pages with the same scheme and
 * authority as the starting URL.
 */
package tw.drateria.adwall.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;

import tw.drateria.adwall.OLOfferWall;
import tw.drateria.adwall.comm.ActivityHolder;
import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.StringUtils;
import tw.drateria.adwall.widget.LoadingView;
import tw.drateria.adwall.widget.MenuBar;
import tw.drateria.adwall.widget.OverlayView;

@SuppressLint("SetJavaScriptEnabled")
public class OLWebViewActivity extends Activity {

	private LinearLayout rootLayout;
	OverlayView loadingView;
	private MenuBar titleBar;
	private LoadingView topLoadingView;
	ProgressBar progressBar;

	/**
	 * Set false whenever a navigation starts, and set true on finish unless a redirect was
	 * detected. A navigation that arrives while this is false is treated as a redirect.
	 */
	private boolean pageLoaded = true;
	private boolean redirecting = false;
	/**
	 * Becomes true once a market link has been opened. After that, PackageWebViewClient stops
	 * handling navigations and keeps the overlay up.
	 */
	private boolean redirected = false;

	protected WebView webView;
	String url;
	private String title;
	WebViewClient webViewClient;
	private Mission mission;
	/**
	 * True only with DefaultWebViewClient. It lets back presses walk the WebView history.
	 */
	private boolean browserMode = false;

	private void buildLayout() {
		rootLayout = new LinearLayout(this);
		ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(layoutParam);
		rootLayout.setBackgroundColor(Color.parseColor("#e9ebe6"));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(rootLayout);

		titleBar = new MenuBar(this);
		titleBar.setBackListener(new WebFinishOnClickListener(this));
		rootLayout.addView(titleBar);

		loadingView = new OverlayView(this);
		rootLayout.addView(loadingView, layoutParam);
		loadingView.getContentView().setBackgroundColor(Color.WHITE);

		this.webView = new WebView(this);
		webView.setLayoutParams(layoutParam);
		webView.requestFocus();
		webView.requestFocusFromTouch();
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		webView.addJavascriptInterface(new ActivityHolder(this),
				"android_web_sdk");
		webView.setOnTouchListener(new WebFocusOnTouchListener(this));

		loadingView.addContent(webView);

		// The height is 5 raw pixels, not dp.
		ViewGroup.LayoutParams progressParam = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 5);
		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setIndeterminate(false);
		progressBar.setProgressDrawable(getResources().getDrawable(
				android.R.drawable.progress_horizontal));
		loadingView.addView(progressBar, progressParam);

		webView.setWebChromeClient(new WebProgressClient(this));

	}

	/**
	 * Clears both redirect flags before every load, so state left from an earlier page cannot stop
	 * the overlay from hiding or block navigation.
	 */
	private void loadPage() {
		this.redirecting = false;
		this.redirected = false;
		this.loadingView.showLoading(false);
		this.loadingView.hide();
		startTimer();

		AdwallLogger.logMessage("webview: " + url);
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (browserMode && webView.canGoBack()) {
			WebBackForwardList history = webView.copyBackForwardList();
			// Going back does not pass through shouldOverrideUrlLoading, so the bridge is rebound
			// here for the previous history entry. For example, moving from index 2 to index 1
			// checks the URL at index 1.
			bindBridge(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	// the bridge serves the site the SDK opened, not the sites the user follows links to
	final void bindBridge(String pageUrl) {
		// Compares scheme and authority exactly, so switching from http to https, or to another
		// port, removes the bridge. Interface changes take effect on the next page load, which is
		// why callers run this before loading the URL.
		Uri page = Uri.parse(pageUrl), own = Uri.parse(url);
		if (TextUtils.equals(page.getScheme(), own.getScheme())
				&& TextUtils.equals(page.getAuthority(), own.getAuthority())) {
			webView.addJavascriptInterface(new ActivityHolder(this),
					"android_web_sdk");
		} else {
			webView.removeJavascriptInterface("android_web_sdk");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OLOfferWall.resume(this);
		buildLayout();
		// Missing extras become empty strings, so url is never null when it is parsed later.
		this.title = this.getIntent().hasExtra("title") ? this.getIntent()
				.getStringExtra("title") : "";
		this.url = this.getIntent().hasExtra("url") ? this.getIntent()
				.getStringExtra("url") : "";
		this.titleBar.setTitle(title);
		// With no URL the activity shows message 44. No client is set, no load starts and no timer
		// runs.
		if (StringUtils.isEmpty(this.url)) {
			loadingView
					.setMesg(TextResources.getText(44));
			loadingView.showMessage();
		} else {
			if (this.getIntent().hasExtra("package")) {
				webViewClient = new PackageWebViewClient();
				// mission is null when the store has no entry for the package. Both places that
				// use it check for null.
				mission = MissionStore
						.getInstance()
						.getMission(
								this.getIntent().getStringExtra("package"));
			} else {
				webViewClient = new DefaultWebViewClient();
				browserMode = true;
			}
			webView.setWebViewClient(webViewClient);
			// Puts a spinner in the title bar's menu slot, and makes the slot unclickable. Only
			// DefaultWebViewClient shows or hides the spinner.
			if (this.getIntent().hasExtra("topLoading")) {
				topLoadingView = new LoadingView(this);
				topLoadingView.setVisibility(View.INVISIBLE);
				titleBar.setMneuView(topLoadingView);
				titleBar.setEnableMenu(true);
				titleBar.setMenuCanClick(false);
			}
			loadPage();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is null when no page was ever loaded.
		if(timer!=null)timer.cancel();
	}

	private class DefaultWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Callbacks can still arrive after finish(), so UI updates are skipped once the
			// activity is finishing.
			if (OLWebViewActivity.this.isFinishing())
				return;
			if (!redirecting) {
				pageLoaded = true;
			}
			if (pageLoaded && !redirecting) {
				loadingView.hideOverlay();
				if (topLoadingView != null)
					topLoadingView.setVisibility(View.INVISIBLE);
				// The page's own title is used only when the intent gave no title.
				if (StringUtils.isEmpty(title)) {
					titleBar.setTitle(webView.getTitle());
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (OLWebViewActivity.this.isFinishing())
				return;
			pageLoaded = false;
			// A start that follows a detected redirect leaves the overlay as it is. The flag is
			// then cleared for the next navigation.
			if (!redirecting) {
				loadingView.hideOverlay();
			}
			redirecting = false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (OLWebViewActivity.this.isFinishing())
				return;
			loadingView
					.setMesg(TextResources.getText(20));
			loadingView.showMessage();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Example: page A finishes, so pageLoaded is true, and then the user taps a link;
			// redirecting stays false. If a second URL arrives before A finishes, pageLoaded is
			// still false, so redirecting becomes true and onPageFinished for A will not mark the
			// page loaded.
			if (pageLoaded == false) {
				redirecting = true;
			}
			pageLoaded = false;
			try {
				URL u = new URL(url);
				String query = u.getQuery();
				// Such links go to whatever app handles ACTION_VIEW, and the WebView stays on its
				// current page. URLs that java.net.URL cannot parse, such as custom schemes, skip
				// this check and load in the WebView.
				if (query != null && query.indexOf("browser=1") >= 0) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;
				}
			} catch (MalformedURLException e) {
			}
			// The URL is loaded manually and true is returned, so the WebView does not start the
			// same load a second time.
			bindBridge(url);
			view.loadUrl(url);
			if (topLoadingView != null)
				topLoadingView.setVisibility(View.VISIBLE);
			return true;
		}
	}

	private class PackageWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			if (OLWebViewActivity.this.isFinishing())
				return;
			if (!redirecting) {
				pageLoaded = true;
			}
			// The !redirected test keeps the overlay up while the activity closes after a market
			// redirect.
			if (pageLoaded && !redirecting && !redirected) {
				loadingView.hideOverlay();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (OLWebViewActivity.this.isFinishing())
				return;
			pageLoaded = false;
			redirecting = false;

			if (redirected)
				return;

			// formatMarketUrl returns null for non-market URLs. The check is made here as well as
			// in shouldOverrideUrlLoading because the first page, started with loadUrl, does not
			// pass through shouldOverrideUrlLoading.
			String marketUrl = AdUtil.formatMarketUrl(url);
			if (marketUrl != null) {
				AdUtil.openMarket(OLWebViewActivity.this, marketUrl, true);
				webView.stopLoading();
				redirected = true;
				finish();
				// The mission is flagged installed when the market is opened, not when an install
				// is confirmed.
				if (mission != null)
					MissionStore.getInstance().setInstalled(mission.packageName, true);
				return;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (OLWebViewActivity.this.isFinishing())
				return;
			loadingView
					.setMesg(TextResources.getText(20));
			loadingView.showMessage();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (pageLoaded == false) {
				redirecting = true;
			}
			pageLoaded = false;
			// Returning false lets the WebView handle the navigation itself, without rebinding the
			// bridge.
			if (redirected)
				return false;
			String marketUrl = AdUtil.formatMarketUrl(url);
			if (marketUrl != null) {
				AdUtil.openMarket(OLWebViewActivity.this, marketUrl, true);
				webView.stopLoading();
				redirected = true;
				finish();
				if (mission != null)
					MissionStore.getInstance().setInstalled(mission.packageName, true);
				return false;
			}
			bindBridge(url);
			view.loadUrl(url);
			return true;
		}
	}

	Timer timer;
	int timeoutSeconds = 35;
	int elapsedSeconds = 0;

	private void startTimer() {
		elapsedSeconds = 0;
		// Message 0 is posted right away. The new timer then ticks at delay 0 and every 1000 ms
		// after that, and elapsedSeconds restarts from 0 on each load.
		handler.sendEmptyMessage(0);
		if (timer != null) {
			timer.cancel();
		}
		// A new Timer is needed each time because a cancelled Timer cannot schedule tasks again.
		timer = new Timer();
		timer.schedule(new ProgressTimerTask(this), 0, 1000);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new WebMessageHandler(this);

}
