/*
 * Logs the context the fragment received, then inflates fragment_test into the container without
 * attaching it.
 */
package com.cymetec.pointcenter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TestFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("TestFragment","TestFragment getContext:"+getContext());
		View rootview = inflater.inflate(R.layout.fragment_test, container,
				false);
		return rootview;
	}

}
