/*
 * Full-screen image pager. onCreate reads an ArrayList of image URI strings and a starting index,
 * taking them from the saved state bundle when there is one and otherwise from the launching
 * intent's extras, and hands the list to the inner ViewPagerAdapter. The adapter builds one
 * StretchImageView per page on demand, asks the shared ImageLoader to fill it from the string at
 * that position, and removes it when the pager discards the page. onSaveInstanceState writes the
 * list back under the same key, so a recreated activity rebuilds the same pages.
 */
package com.cymetec.game.channel.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.game.channel.sdk.viewpager.CutsomViewPager;
import com.cymetec.game.channel.sdk.viewpager.StretchImageView;

import java.util.ArrayList;

public class ViewPagerActivity extends Activity {
    /**
     * Keys for the extras and the saved state: the list of image strings, and the zero-based index
     * of the page to show first.
     */
    public static final String BUNDLE_IMAGE_ARRAYLIST = "BUNDLE_IMAGE_ARRAYLIST";
    public static final String BUNDLE_IMAGE_ARRAYLIST_SELECT = "BUNDLE_IMAGE_ARRAYLIST_SELECT";
    private ViewPagerAdapter adapter;
    private ArrayList<String> imageArrayList;
    private CutsomViewPager mViewPager;
    private int selectId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_view_pager);
        this.mViewPager = (CutsomViewPager) findViewById(R.id.view_pager);
        // A non-null bundle means the activity is being recreated, so the intent is read only on
        // first creation, and it must then carry extras.
        if (savedInstanceState != null) {
            this.imageArrayList = savedInstanceState.getStringArrayList(BUNDLE_IMAGE_ARRAYLIST);
            this.selectId = savedInstanceState.getInt(BUNDLE_IMAGE_ARRAYLIST_SELECT, 0);
        } else {
            this.imageArrayList = getIntent().getExtras().getStringArrayList(BUNDLE_IMAGE_ARRAYLIST);
            this.selectId = getIntent().getExtras().getInt(BUNDLE_IMAGE_ARRAYLIST_SELECT, 0);
        }
        this.adapter = new ViewPagerAdapter(this.imageArrayList);
        this.mViewPager.setAdapter(this.adapter);
        // The second argument asks for a smooth scroll to the start page; for example, selectId 2
        // opens on the third string in the list.
        this.mViewPager.setCurrentItem(this.selectId, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the list is written here, so after recreation the selection key is absent and
        // onCreate falls back to page 0.
        if (outState != null) {
            outState.putStringArrayList(BUNDLE_IMAGE_ARRAYLIST, this.imageArrayList);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs right after super.onBackPressed finishes the activity, so this pair of
        // animations replaces the default exit transition.
        overridePendingTransition(R.anim.nothing, R.anim.fade_in);
    }

    class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<String> images;

        public ViewPagerAdapter(ArrayList<String> imageArrayList) {
            this.images = imageArrayList;
        }

        @Override
        public int getCount() {
            return this.images.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            StretchImageView imageView = new StretchImageView(container.getContext());
            ImageLoader.getInstance().displayImage(this.images.get(position), imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
