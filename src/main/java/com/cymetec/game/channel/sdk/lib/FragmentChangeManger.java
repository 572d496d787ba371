/*
 * Switches fragments inside one container view through a shared FragmentManager, keeping a stack
 * of hidden fragments for overlay navigation. initFragmentChangeManger must run first, since the
 * transactions use the static context, container id and manager it stores. hideFragment hides the
 * current fragment, adds a new one on top and pushes the hidden one. showFragment pops the last
 * hidden fragment, shows it and removes the current one. changeFragment replaces the container
 * content outright and leaves the hidden stack untouched.
 */
package com.cymetec.game.channel.sdk.lib;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

public class FragmentChangeManger {

	private static Context context;
	private static FragmentManager fragmentManager;
	private static FragmentChangeManger fragmentChangeManger;
	private static int container;
	private ArrayList<Fragment> hideArrayList;
	private Fragment nowScreenShowFragment;

	public static void initFragmentChangeManger(Context context, int container, FragmentManager fragmentManager) {
		FragmentChangeManger.context = context;
		FragmentChangeManger.fragmentManager = fragmentManager;
		FragmentChangeManger.container = container;
	}


	/**
	 * Lazy singleton; the synchronized keyword makes concurrent first calls create only one
	 * instance, so every caller shares its hidden list and current fragment.
	 */
	public static synchronized FragmentChangeManger getInstance() {
		if (fragmentChangeManger == null) {
			fragmentChangeManger = new FragmentChangeManger();
		}
		return fragmentChangeManger;
	}
	
	public void hideFragment(Fragment addFragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(
				MyResource.getIdByName(context, "anim", "fade_out"),
				MyResource.getIdByName(context, "anim", "nothing"));

		// The fragment hidden here is the one last recorded by changeFragment, hideFragment or
		// showFragment.
		fragmentTransaction.hide(getNowScreenShowFragment());
		fragmentTransaction.add(container, addFragment);
		fragmentTransaction.commit();

		setHideFragment(getNowScreenShowFragment());
		setNowScreenShowFragment(addFragment);
	}

	public void showFragment() {
		ArrayList<Fragment> hideArrayList = getHideArrayList();
		// Takes the most recently hidden fragment, giving last-in first-out order. An empty list
		// makes get(-1) throw IndexOutOfBoundsException, so each showFragment must follow a
		// matching hideFragment.
		Fragment lastHideFragment = hideArrayList.get(hideArrayList.size() - 1);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(
				MyResource.getIdByName(context, "anim", "nothing"),
				MyResource.getIdByName(context, "anim", "fade_in"));

		fragmentTransaction.show(lastHideFragment);
		fragmentTransaction.remove(getNowScreenShowFragment());
		fragmentTransaction.commit();

		hideArrayList.remove(lastHideFragment);
		setNowScreenShowFragment(lastHideFragment);
	}

	public void changeFragment(Fragment fragment, boolean isaddToBackStack) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(container, fragment);
		if (isaddToBackStack) {
			fragmentTransaction.addToBackStack(null);
		}
		// Only the current fragment is recorded; the hidden stack is left as it is.
		setNowScreenShowFragment(fragment);
		fragmentTransaction.commit();
	}
	
	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		FragmentChangeManger.fragmentManager = fragmentManager;
	}

	public void setHideArrayList(ArrayList<Fragment> hideArrayList) {
		this.hideArrayList = hideArrayList;
	}

	public void setHideFragment(Fragment hideFragment) {
		getHideArrayList().add(hideFragment);
	}

	public ArrayList<Fragment> getHideArrayList() {
		if (hideArrayList == null) {
			hideArrayList = new ArrayList<Fragment>();
		}
		return hideArrayList;
	}

	public Fragment getNowScreenShowFragment() {
		return nowScreenShowFragment;
	}

	public void setNowScreenShowFragment(Fragment nowScreenShowFragment) {
		this.nowScreenShowFragment = nowScreenShowFragment;
	}
}
