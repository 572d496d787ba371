/*
 * Hosts the game channel inside its activity. onCreate binds FragmentChangeManger to the child
 * fragment manager and R.id.container, and sets up SQLiteManger. It then calls the activity's
 * ProgressDialog_Close and setOnBackPressedListener methods by reflection, if they exist.
 * onCreateView then shows GameChannelFragment through that manager, and onDestroy empties its hide
 * list.
 */
package com.cymetec.game.channel.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymetec.game.channel.sdk.lib.FragmentChangeManger;
import com.cymetec.game.channel.sdk.lib.SQLiteManger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GameFragment extends BaseFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must run before onCreateView, where initView calls
		// FragmentChangeManger.getInstance().
		FragmentChangeManger.initFragmentChangeManger(context, R.id.container, getChildFragmentManager());
		
		//管理安裝iData
		SQLiteManger.initInstance(context);
		
		executiveClassMethodByProgressDialog(getActivity(), 2);
		// Reflection lets any host activity work. If it lacks the method, the exception is printed
		// and the back-press hook is simply skipped.
		try {
			Method method = getActivity().getClass().getMethod("setOnBackPressedListener", OnBackPressedListener.class);
			method.invoke(getActivity(), OnBackPressedListener.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_game, container, false);
		
		initView(view);
		
		return view;
	}
	
	private void initView(View view) {
    	FragmentChangeManger.getInstance().changeFragment(new GameChannelFragment(), false);
	}
	
	/**
	 * Type 1 opens the progress dialog and type 2 closes it. Any other type leaves method null and
	 * returns without a call, as does a missing method.
	 */
	private void executiveClassMethodByProgressDialog(Activity act, int type) {
		Method method = null;
		switch (type) {
			case 1:
				try {
					method = act.getClass().getMethod("ProgressDialog_Open");
				} catch (SecurityException e) {
					e.printStackTrace();
					return;
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
					return;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return;
				}
			break;
			case 2:
				try {
					method = act.getClass().getMethod("ProgressDialog_Close");
				} catch (SecurityException e) {
					e.printStackTrace();
					return;
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
					return;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return;
				}
			break;
		}
		
		if (method == null) {
			return;
		}
		
		try {
			method.invoke(act);
		} catch (SecurityException e) {
			e.printStackTrace();
			return;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Empties the shared hide list so a later GameFragment does not inherit fragments hidden
		// by this one.
		FragmentChangeManger.getInstance().getHideArrayList().clear();
	}
}
