/*
 * Singleton back handler: a back press first re-shows fragments that FragmentChangeManger has
 * hidden.
 */
package com.cymetec.game.channel.sdk;

import com.cymetec.game.channel.sdk.lib.FragmentChangeManger;

public class OnBackPressedListener {
	
	private static OnBackPressedListener onBackPressedListener = null;
	
	public static synchronized OnBackPressedListener getInstance(){
		if(onBackPressedListener == null) onBackPressedListener = new OnBackPressedListener();
		return onBackPressedListener;
	}
	
	public boolean canBack(){
		// True while at least one hidden fragment remains to be shown again.
		return FragmentChangeManger.getInstance().getHideArrayList().size() > 0 ? true : false;
	}
	
	public void doBack(){
		FragmentChangeManger.getInstance().showFragment();
	}
	
	public interface OnBackPressedListenerInterface{
		public boolean canBack();
		public void doBack();
	}
	
}
