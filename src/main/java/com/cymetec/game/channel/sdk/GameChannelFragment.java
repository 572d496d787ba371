/*
 * Fragment holding a tab bar of game lists. onCreate sets up the shared ImageLoader, then
 * onCreateView inflates the layout and builds a FragmentTabHost on this fragment's child fragment
 * manager. It adds one tab per entry of DefineInfo.GAME_FRAGMENT_TAB_TEXT_ARRAY, each showing a
 * GameListFragment whose Bundle carries a 1-based list type.
 */
package com.cymetec.game.channel.sdk;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.cymetec.game.channel.sdk.cls.PInfo;
import com.cymetec.game.channel.sdk.lib.DefineInfo;

import java.util.ArrayList;

public class GameChannelFragment extends BaseFragment {

    private static final String TAG = "GameFragment";

    /**
     * Child manager, so the tab fragments are nested inside this fragment and not in the activity.
     */
    private FragmentManager mFragmentManager;
    private FragmentTabHost mTabHost;
    private Dialog mDialog;
    private ArrayList<PInfo> appInfos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate of this fragment, before any view that loads images is created.
        initImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_game_channel, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * 初始化view
     *
     * @param view fragment的根view
     */
    private void initView(View view) {
        // Must be set before initTabHost, which passes it to setup.
        mFragmentManager = getChildFragmentManager();
        mTabHost = (FragmentTabHost) view.findViewById(R.id.tabhost);
        initTabHost();


    }

    private void initTabHost() {
        // 初始化，記得一定要呼叫
        mTabHost.setup(context, mFragmentManager, R.id.tabFrameLayout);

        //清除分隔線
        mTabHost.getTabWidget().setDividerDrawable(null);

        String[] tagArray = DefineInfo.GAME_FRAGMENT_TAB_TEXT_ARRAY;
        // One tab per text entry; with three entries the tabs get GetType 1, 2 and 3.
        for (int i = 0; i < tagArray.length; i++) {

            // Inflated with no parent because the tab host attaches it as the tab indicator.
            View tabHostView = inflater.inflate(R.layout.tabhost_tab, null);
            TextView txt = (TextView) tabHostView.findViewById(R.id.textView);
            txt.setText(tagArray[i]);

            //GetType 由1開始
            Bundle bundle = new Bundle();
            bundle.putInt(GameListFragment.BUNDLE_GET_TYPE, i + 1);

            // The tab text also serves as its tag, and GameListFragment is created from the bundle
            // when the tab is first shown.
            mTabHost.addTab(mTabHost.newTabSpec(tagArray[i]).setIndicator(tabHostView),
                    GameListFragment.class,
                    bundle);
        }
    }


    /**
     * Caches images in memory and on disc by default, keeps only one size per image in memory, and
     * limits the size of images saved to disc to 1080 by 1920.
     */
    private void initImageLoader() {
        // Create global configuration and initialize ImageLoader with this configuration
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheExtraOptions(1080, 1920, null)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

}
