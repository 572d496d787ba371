/*
 * Lays out a title bar above an OverlayView that holds a WebView, and the title bar's back button
 * finishes the activity through ClosePageListener. The overlay shows a message when the URL is
 * empty. Otherwise it shows a loading state while AdUtil's signed form of the URL loads, until the
 * WebView reports the page finished.
 */
package tw.drateria.adwall.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.StringUtils;

/**
 * 標題列加上顯示簽名網址的網頁，加載完成前顯示加載動畫
 */
public abstract class WebPageView extends BaseView {
	protected WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	protected WebPageView(Activity activity, Bundle savedInstanceState, String title, String url) {
		super(activity, savedInstanceState);
		setOrientation(VERTICAL);
		MenuBar titleBar = new MenuBar(getContext());
		titleBar.setEnableMenu(false);
		titleBar.setTitle(title);
		titleBar.setBackListener(new ClosePageListener(this));
		addView(titleBar);

		final OverlayView stateView = new OverlayView(getContext());
		addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView = new WebView(getContext());
		// JavaScript is turned on for the loaded pages.
		webView.getSettings().setJavaScriptEnabled(true);
		// Every finished page, including later navigations, calls hideOverlay on the state view.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				stateView.hideOverlay();
			}
		});
		stateView.addContent(webView);
		if (StringUtils.isEmpty(url)) {
			stateView.setMesg(TextResources.getText(44));
			stateView.showMessage();
		} else {
			stateView.showLoading(false);
			webView.loadUrl(AdUtil.buildSignedUrl(url, null));
		}
	}

	@Override
	public void dismissDialogs() {
		// Stops any page still loading when the host dismisses its dialogs.
		webView.stopLoading();
	}
}
