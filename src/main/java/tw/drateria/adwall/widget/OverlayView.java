/*
 * Full-screen FrameLayout that stacks three vertical layers: a ground layer hidden by default, a
 * content layer for the real view, and a top overlay holding a message text and a loading
 * indicator. Callers fill the content layer through addContent or setContentView. They then switch
 * the overlay between loading (optionally dimmed), message and hidden states. Each switch sets the
 * overlay background, the visibility of the message and loader, and the visibility of the overlay
 * itself. While visible, the overlay swallows all touches and reports presses to an optional
 * OnCoverDownListener.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 全屏控件基类，扩展自FrameLayout，依次叠放groundView、contentView和overlayView三个layout。
 * contentView用于放置实际的内容；overlayView覆盖在最上层，用于显示提示文本和加载动画；groundView默认隐藏。
 */
public class OverlayView extends FrameLayout {
    /**
     * Loading indicator inside the overlay: shown by showLoading and hidden by showMessage, hide
     * and hideOverlay.
     */
    protected LoadingView loadingView;
    /**
     * Called on ACTION_DOWN over the overlay through CoverTouchListener. When it is null, presses
     * are still swallowed but nobody is told.
     */
    protected OnCoverDownListener coverDownListener;
    /**
     * 放置实际内容的控件
     */
    protected LinearLayout contentView;
    /**
     * 覆盖层，放置提示文本和加载动画
     */
    protected LinearLayout overlayView;
    /**
     * 最底层的控件，默认隐藏
     */
    protected LinearLayout groundView;
    /**
     * 用于给用户展示的提示信息，作为子控件放置在overlayView 上
     */
    protected TextView messageText;
    /**
     * 覆盖层的touch listener，拦截所有触摸事件，按下时通知coverDownListener
     */
    protected View.OnTouchListener touchListener = new CoverTouchListener(this);


    public OverlayView(Context context) {
        super(context);
        // The constructor builds every child, so the layer fields are non-null before any public
        // method runs. The touchListener field initializer has already run by this point, so the
        // overlay can use it.
        this.initViews();
    }

    private void initViews() {
        // This single MATCH_PARENT params object is shared by this view, groundView and
        // contentView.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(param);

        // groundView build
        groundView = new LinearLayout(getContext());
        // 从父类拉去宽度和高度
        groundView.setLayoutParams(param);
        groundView.setOrientation(LinearLayout.VERTICAL);
        groundView.setVisibility(View.GONE);
        // left, top, right, bottom
        groundView.setPadding(20, 20, 20, 20);
        // FrameLayout draws children in the order they are added, so ground, then content, then
        // overlay puts the overlay on top.
        this.addView(groundView);

        // contentView build
        contentView = new LinearLayout(getContext());
        // 从父类拉去宽度和高度
        contentView.setLayoutParams(param);
        contentView.setOrientation(LinearLayout.VERTICAL);
        this.addView(contentView);

        // overlayView to show message
        overlayView = new LinearLayout(getContext());
        overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 覆盖层的背景色 #e9ebe6
        overlayView.setBackgroundColor(Color.parseColor("#e9ebe6"));
        overlayView.setOrientation(LinearLayout.VERTICAL);
        overlayView.setGravity(Gravity.CENTER);
        // With this listener attached, the visible overlay blocks touches to the content below.
        overlayView.setOnTouchListener(touchListener);

        loadingView = new LoadingView(getContext());

        messageText = new TextView(getContext());
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextColor(Color.parseColor("#666666"));
        // left, top, right, bottom
        messageText.setPadding(15, 0, 15, 0);
        messageText.setTextSize(16);
        // 子控件
        overlayView.addView(messageText);
        overlayView.addView(loadingView);
        // Nothing hides the overlay here, so a new OverlayView starts with the overlay, the empty
        // message text and the loader all visible until a state method runs.
        this.addView(overlayView);
    }

    /**
     * 显示消息并隐藏加载动画
     */
    public void showMessage() {
        // Uses the opaque form of the default background, so the content below is fully covered
        // while a message shows.
        overlayView.setBackgroundColor(Color.parseColor("#ffe9ebe6"));
        messageText.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * 给默认的contentView 添加视图
     */
    public void addContent(View v) {
        contentView.addView(v);
    }

    /**
     * 给默认的contentView 添加视图
     */
    public void addContent(View v, ViewGroup.LayoutParams param) {
        contentView.addView(v, param);
    }

    /**
     * @param dim true 表示显示半透明的深色背景，false 显示和其它地方一致的背景色
     */
    public void showLoading(boolean dim) {
        if (dim) {
            // The 0x88 alpha dims the content below while still letting it show through, unlike
            // the opaque default.
            overlayView.setBackgroundColor(Color.parseColor("#88000000"));
        } else {
            overlayView.setBackgroundColor(Color.parseColor("#ffe9ebe6"));
        }
        messageText.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏 overlayView 及其内容
     */
    public void hide() {
        // The background is reset here so that the next showMessage or showLoading(false) starts
        // from the default opaque colour.
        overlayView.setBackgroundColor(Color.parseColor("#ffe9ebe6"));
        messageText.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);
    }

    /**
     * 隐藏 overlayView 及其内容，同 hide()
     */
    public void hideOverlay() {
        overlayView.setBackgroundColor(Color.parseColor("#ffe9ebe6"));
        messageText.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);
    }

    public LinearLayout getContentView() {
        return this.contentView;
    }

    public LinearLayout getGroundView() {
        return groundView;
    }

    /**
     * 用新的视图替换 contentView 的内容
     */
    public void setContentView(View view) {
        // Removes every existing child first, so afterwards the content layer holds only the given
        // view.
        this.contentView.removeAllViews();
        this.contentView.addView(view);
    }

    /**
     * Passing null stops the forwarding, but the overlay still swallows touches.
     */
    public void setCoverViewOnDownListener(OnCoverDownListener listener) {
        this.coverDownListener = listener;
    }

    /**
     * 更新 messageText 的内容
     */
    public void setMesg(String msg) {
        // Changes only the text. showMessage is still needed to make it visible.
        this.messageText.setText(msg);
    }


    /**
     * Callback for a press on the overlay. It receives the overlay view and the down event.
     */
    public static interface OnCoverDownListener {
        public void onDown(View v, MotionEvent event);
    }
}
