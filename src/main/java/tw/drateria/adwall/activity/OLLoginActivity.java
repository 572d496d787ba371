/*
 * Builds a two-tab login screen entirely in code: a title bar with a back button, a tab indicator,
 * and a pager whose first page is phone login and whose second is registration. The pager adapter
 * records each instantiated fragment in pageFragments by position. LoginPageChangeListener uses
 * that map together with currentPage to idle the hidden page and refresh the visible one. The
 * intent's "type" extra chooses the starting tab.
 */
package tw.drateria.adwall.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tw.drateria.adwall.OLOfferWall;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.widget.MenuBar;
import tw.drateria.adwall.widget.MissionListListener;
import tw.drateria.adwall.widget.PhoneLoginFragment;
import tw.drateria.adwall.widget.RegisterFragment;
import tw.drateria.adwall.widget.TabPageIndicator;

public class OLLoginActivity extends FragmentActivity {

	class LoginPagerAdapter extends FragmentPagerAdapter {
		public LoginPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pageTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment ret;
			if (position == 0) {
				ret = new PhoneLoginFragment();

			} else {
				ret = new RegisterFragment();
			}
			return ret;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Records fragments here rather than in getItem because the fragment manager can hand
			// back an existing fragment without calling getItem. This keeps the map pointing at
			// the live instance. The cast requires every page fragment to implement
			// MissionListListener.
			Object ret = super.instantiateItem(container, position);
			pageFragments.put(position, (MissionListListener) ret);
			return ret;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}

	}

	private LinearLayout rootLayout;
	private MenuBar titleBar;

	private String[] pageTitles;
	/**
	 * Keyed by pager position. LoginPageChangeListener reads this map and iterates over it.
	 */
	SparseArray<MissionListListener> pageFragments = new SparseArray<MissionListListener>();
	int currentPage = 0;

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
		titleBar.setEnableMenu(false);
		titleBar.setBackListener(new LoginBackListener(this));
		titleBar.setTitle(TextResources.getText(58));
		rootLayout.addView(titleBar);

		// The titles must exist before the adapter is attached below, because getCount reads
		// pageTitles.length.
		pageTitles = new String[2];
		pageTitles[0] = TextResources.getText(57);
		pageTitles[1] = TextResources.getText(59);

		ViewPager viewPager = new ViewPager(this);
		// A fixed id is needed because FragmentPagerAdapter tags its fragments with the pager's
		// view id.
		viewPager.setId(android.R.id.background);
		viewPager.setLayoutParams(layoutParam);
		viewPager.setAdapter(new LoginPagerAdapter(getSupportFragmentManager()));

		TabPageIndicator indicator = new TabPageIndicator(this);
		indicator.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		rootLayout.addView(indicator);
		indicator.setViewPager(viewPager);
		// pageChangeListener is a field initializer, so it already exists when onCreate calls
		// buildLayout.
		indicator.setOnPageChangeListener(pageChangeListener);
		rootLayout.addView(viewPager);

		// A "type" of 1 opens the registration tab. Values of 2 or more leave the pager on the
		// first tab.
		int page = this.getIntent().getIntExtra("type", 0);
		if (page < this.pageTitles.length)
			viewPager.setCurrentItem(page);
	}

	public String phone = "";
	public String secondTitle = "";

	private ViewPager.OnPageChangeListener pageChangeListener = new LoginPageChangeListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OLOfferWall.resume(this.getApplicationContext());
		buildLayout();
	}

}
