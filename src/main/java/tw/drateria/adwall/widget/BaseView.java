/*
 * Base for full-screen widget views tied to a host Activity. It stores the Activity and offers
 * empty lifecycle hooks for subclasses to override: resume, pause, restore, activity results and
 * dialog dismissal. It can also place a translucent cover with a loading indicator over the whole
 * activity content, and the cover blocks touches. The cover is created on the first showCover call
 * and after that is only switched between visible and gone.
 */
package tw.drateria.adwall.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class BaseView extends LinearLayout {
    protected Activity activity;
    protected LinearLayout coverView;

    public BaseView(Activity activity, Bundle savedInstanceState) {
        super(activity);
        this.setActivity(activity);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void dismissDialogs() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRestore(Bundle savedInstanceState) {
    }

    /**
     * Returning true lets back navigation go ahead. Subclasses return false to stop it, as
     * ChangePhoneView does at step 1.
     */
    public boolean canGoBack() {
        return true;
    }

    public void showCover() {
        // The cover is added to the activity only once, so repeated calls show the same view again
        // and never stack covers.
        if (coverView == null) {
            coverView = new LinearLayout(getContext());
            // The listener consumes every touch, so taps do not reach the views underneath while
            // the cover is shown.
            coverView.setOnTouchListener(new NoopTouchListener(this));
            coverView.setBackgroundColor(0x55000000);
            coverView.setGravity(Gravity.CENTER);
            coverView.addView(new LoadingView(getContext()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            getActivity().addContentView(coverView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            coverView.setVisibility(View.VISIBLE);
        } else {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    public void hideCover() {
        // Does nothing if showCover was never called, because the cover does not exist yet.
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
