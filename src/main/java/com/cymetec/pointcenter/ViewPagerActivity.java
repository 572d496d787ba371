/*
 * Full-screen pager that shows a list of image URLs, one StretchImageView per page. Each URL is
 * passed through ImageUrlBigTag.addBig and loaded with ImageLoader. The list comes from the
 * launching intent's extras the first time, and from saved state after recreation.
 * onSaveInstanceState writes it back under the same key so it survives recreation.
 */
package com.cymetec.pointcenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.game.channel.sdk.viewpager.CutsomViewPager;
import com.cymetec.game.channel.sdk.viewpager.StretchImageView;
import com.cymetec.pointcenter.lib.ImageUrlBigTag;

import java.util.ArrayList;

public class ViewPagerActivity extends Activity {

	/** Bundle 瀏覽大圖STRING ARRAY **/
	public static final String BUNDLE_IMAGE_ARRAYLIST_KEY = "BUNDLE_IMAGE_ARRAYLIST_KEY";

	/** ArrayList<String> **/
	private ArrayList<String> imageArrayList;

	/** ViewPager **/
	private CutsomViewPager mViewPager;

	/** Adapter **/
	private ViewPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_view_pager);
		mViewPager = (CutsomViewPager) findViewById(R.id.view_pager);
		if (savedInstanceState != null) {
			imageArrayList = savedInstanceState
					.getStringArrayList(BUNDLE_IMAGE_ARRAYLIST_KEY);
		} else {
			// Callers must start this activity with the image list stored in its extras under
			// BUNDLE_IMAGE_ARRAYLIST_KEY.
			imageArrayList = getIntent().getExtras().getStringArrayList(
					BUNDLE_IMAGE_ARRAYLIST_KEY);
		}

		adapter = new ViewPagerAdapter(imageArrayList);
		mViewPager.setAdapter(adapter);
	}

	@Override
	public void onSaveInstanceState(Bundle _outState) {
		super.onSaveInstanceState(_outState);
		if (_outState != null) {
			_outState.putStringArrayList(BUNDLE_IMAGE_ARRAYLIST_KEY,
					imageArrayList);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the back press finishes the activity, this sets the exit animation.
		overridePendingTransition(R.anim.nothing, R.anim.close_next);
	}

	// ViewPager Adapter
	class ViewPagerAdapter extends PagerAdapter {

		private ArrayList<String> images;

		public ViewPagerAdapter(ArrayList<String> imageArrayList) {
			images = imageArrayList;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			StretchImageView imageView = new StretchImageView(
					container.getContext());
			ImageLoader.getInstance().displayImage(
					ImageUrlBigTag.addBig(images.get(position)), imageView);

			// Each page is added to the container at full size; destroyItem removes that same
			// view.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is returned as the key object, so identity comparison is
			// enough.
			return view == object;
		}
	}
}
