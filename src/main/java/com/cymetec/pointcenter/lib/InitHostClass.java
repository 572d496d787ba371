/*
 * Wraps one Context and passes it to the static setup of the image loader, the dialogs, the
 * fragment manager and the databases. Each init method sets up one of these singletons. The
 * manager's precondition means initFragmentChangeManger needs a FragmentActivity context. Before
 * any shown code uses these classes, their init methods must be called. The methods do not call
 * each other, so the caller chooses which ones run and in what order.
 */
package com.cymetec.pointcenter.lib;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.cymetec.pointcenter.dialog.AnimProgressDialog;
import com.cymetec.pointcenter.dialog.ExchangeDialog;
import com.cymetec.pointcenter.dialog.NumberSpinnerDialog;
import com.cymetec.pointcenter.dialog.SubmitDialog;
import com.cymetec.pointcenter.dialog.TwoButtonDialog;

public class InitHostClass {
    private Context context;

    public InitHostClass(Context context) {
        this.context = context;
    }

    public void initImageLoader() {
        // Images are cached in memory and on disk and fade in over 1000 ms;
        // denyCacheImageMultipleSizesInMemory keeps one in-memory size per image URI.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(1000))
                .cacheOnDisc(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                .defaultDisplayImageOptions(defaultOptions)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheExtraOptions(1080,1920,null)
                .build();

        ImageLoader.getInstance().init(config);
    }

    public void initAnimProgressDialog() {
        AnimProgressDialog.initDialog(getContext());
    }

    public void initFragmentChangeManger() {
        FragmentChangeManger.initFragmentChangeManger(getContext());
    }

    public void initSQLInstance() {
        SQLiteManger.initInstance(getContext());
    }

    public Context getContext() {
        return context;
    }

    public void initNumberSpinnerDialog() {
        NumberSpinnerDialog.initDialog(getContext());
    }

    public void initTwoButtonDialog() {
        TwoButtonDialog.initDialog(getContext());
    }

    public void initSubmotDialog() {
        SubmitDialog.initDialog(getContext());
    }

    public void initAssetsDatabaseManager() {
        AssetsDatabaseManager.initManager(getContext());
    }

    public void initExchangeDialog() {
        ExchangeDialog.initDialog(getContext());
    }

}
