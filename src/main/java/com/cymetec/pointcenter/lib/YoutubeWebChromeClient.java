/*
 * Shows a WebView's full-screen video over the page. onShowCustomView wraps the supplied view in a
 * black, full-size FrameLayout and adds it to the content group. onHideCustomView removes both and
 * notifies the saved callback. The container reference is non-null only between a show and the
 * next hide.
 */
package com.cymetec.pointcenter.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class YoutubeWebChromeClient extends BaseWebChromeClient {
    /**
     * One shared params instance sizes both the container and the video view to fill their parent.
     */
    FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private ViewGroup content;
    private Activity activity;
    private View mCustomView;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    public YoutubeWebChromeClient(Activity activity, ViewGroup content, ProgressBar mPB, TextView TV) {
        super(mPB, TV);
        this.content = content;
        this.activity = activity;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        mCustomViewContainer = new FrameLayout(activity);
        mCustomViewContainer.setLayoutParams(LayoutParameters);
        mCustomViewContainer.setBackgroundResource(android.R.color.black);
        view.setLayoutParams(LayoutParameters);
        mCustomViewContainer.addView(view);
        mCustomView = view;
        mCustomViewCallback = callback;
        mCustomViewContainer.setVisibility(View.VISIBLE);
        content.addView(mCustomViewContainer);
    }

    @Override
    public void onHideCustomView() {
        // Guards against a hide with no active show, which also keeps the callback call below from
        // running on a null field.
        if (mCustomView == null || mCustomViewContainer == null) {
            return;
        }
        mCustomView.setVisibility(View.GONE);
        mCustomViewContainer.removeView(mCustomView);
        mCustomView = null;
        mCustomViewContainer.setVisibility(View.GONE);
        content.removeView(mCustomViewContainer);
        mCustomViewContainer = null;
        // Runs last, after the views are detached, so the WebView learns the custom view is gone.
        mCustomViewCallback.onCustomViewHidden();
    }

    /**
     * Returns null whenever no full-screen view is showing.
     */
    public FrameLayout getmCustomViewContainer() {
        return mCustomViewContainer;
    }
}
