/*
 * Shows the signed-in member's point-earning history as a pull-to-refresh list under three
 * non-selectable header rows: the account header, a caption banner and a row of column titles.
 * When an auth token exists, onActivityCreated starts a GET request. onHttpFinish turns the JSON
 * array into a list of PointTransLog, and onSuccessPostFinish either builds the adapter on the
 * first load or refills the list it already shares with the adapter. A failed first load goes down
 * the success path with an empty list, so the list still appears and can be pulled to refresh.
 */
package com.cymetec.pointcenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.cls.PointTransLog;
import com.cymetec.game.channel.sdk.custom.CustomListView;
import com.cymetec.pointcenter.lib.AccountHeaderView;
import com.cymetec.pointcenter.lib.AuthTokenManger;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class MyPointEarnFragment extends BaseFragment {
	private View rootview;
	private CustomListView cl;
	private ImageView progressBar;
	
	/**
	 * The adapter and pointTransLogs hold the same list object after the first load, so a refresh
	 * must clear and refill that object rather than assign a new one.
	 */
	protected PointEarnItemAdapter pointEarnItemAdapter;
	protected ArrayList<PointTransLog> pointTransLogs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.fragment_mypointearn, container, false);
		View mHeaderView = new AccountHeaderView(getContext()).createHeaderView();
		View green_target = inflater.inflate(R.layout.fragment_account_green_target, null, false);
		View menu_top = getInflater().inflate(R.layout.fragment_mypointearn_th_item, null, false);
		
		TextView green_target_textView = (TextView) green_target.findViewById(R.id.textView1);
		String strTextView = context.getString(R.string.mypointearn_green_target);
		green_target_textView.setText(strTextView);
		cl = (CustomListView) rootview.findViewById(R.id.account_customListView);
		// All three headers are added before any adapter is set, which happens later in the task
		// callback; they stack in this order: account header, caption, column titles.
		cl.addHeaderView(mHeaderView, null, false);
		cl.addHeaderView(green_target, null, false);
		
		String[] th_list = context.getResources().getStringArray(R.array.mypointearn_th_list);
		for(int i = 0; i < th_list.length; i++) {
			// Entry i of the string array goes to the view whose id name is th(i+1)_textView, so
			// index 0 fills th1_textView and index 2 fills th3_textView.
			TextView th = (TextView) menu_top.findViewById(getResources().getIdentifier("th" + (i + 1) + "_textView" , "id", getPackagename()));
			th.setText(th_list[i]);
		}
		
		cl.addHeaderView(menu_top, null, false);
		progressBar = (ImageView) rootview.findViewById(R.id.progressBar);
		
		// A pull reruns the same request, and the callbacks end the refresh state.
		cl.setonRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				exeAsyncTask();
			}
		});
		return rootview;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// only load the list when an auth token exists
		if (new AuthTokenManger().existsAuthToken(getContext()))
			exeAsyncTask();
		
		sendGoogleAnalytics(this.getClass().getName()
				, new GoogleAnalytics(GoogleAnalytics.Category.ACCOUNT
				, GoogleAnalytics.Action.ACCESS, GoogleAnalytics.Label.ACCOUNT_EARN, null));
	}
	
    private void exeAsyncTask() {
		BaseGETAsyncTask baseGETAsyncTask = new BaseGETAsyncTask(getContext(), this, context.getString(R.string.api_PointWinByMemebrId), new BaseAsyncTaskListener() {
			@Override
			public void onSuccessPostFinish(AsyncTaskResult result) {
				progressBar.setVisibility(View.GONE);
				
				// Both references are set only after a successful load, so a non-null pair means
				// this is a refresh and the adapter already exists.
				if (pointTransLogs != null && pointEarnItemAdapter != null) {
					pointTransLogs.clear();
					pointTransLogs.addAll((ArrayList<PointTransLog>) result.getObject());
					pointEarnItemAdapter.notifyDataSetChanged();
					// Only the refresh branch ends the pull indicator, since a first load comes
					// from onActivityCreated and not from a pull.
					cl.onRefreshComplete();
				} else {
					// The adapter keeps this same list reference, which lets later refreshes
					// update it in place.
					pointTransLogs = (ArrayList<PointTransLog>) result.getObject();
					pointEarnItemAdapter = new PointEarnItemAdapter(pointTransLogs);
					cl.setAdapter(pointEarnItemAdapter);
					cl.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onHttpFinish(AsyncTaskResult result) {
				// The parsed array is copied into an ArrayList because a list from Arrays.asList
				// is fixed-size, and the refresh path calls clear and addAll on it.
				result.setObject(new ArrayList<PointTransLog>(Arrays.asList(new Gson().fromJson(result.getContent(), PointTransLog[].class))));
			}
			@Override
			public void onFailPostFinish(AsyncTaskResult result) {
				// Ends the pull indicator on every failure, whether or not an earlier load
				// succeeded.
				cl.onRefreshComplete();
				// a failed first load shows the empty list, which a pull refreshes
				if (pointEarnItemAdapter == null) {
					result.setObject(new ArrayList<PointTransLog>());
					// Feeding the empty list to the success handler builds the adapter, shows the
					// list and hides the progress image.
					onSuccessPostFinish(result);
				}
			}
			@Override
			public boolean isAnim() {
				return false;
			}
			@Override
			public boolean isAuth() {
				return true;
			}
		});
		setAsyncTask(baseGETAsyncTask);
		baseGETAsyncTask.execute();
	}
	
	/**
	 * Reads only the list it is given, so calling notifyDataSetChanged after that list is refilled
	 * is enough to redraw.
	 */
	class PointEarnItemAdapter extends BaseAdapter {
		
		private ArrayList<PointTransLog> pointTransLogs;
		
		public PointEarnItemAdapter(ArrayList<PointTransLog> pointTransLogs) {
			super();
			this.pointTransLogs = pointTransLogs;
		}

		@Override
		public int getCount() {
			return pointTransLogs.size();
		}

		@Override
		public PointTransLog getItem(int position) {
			return pointTransLogs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view; 
			final Holder holder;
			if (convertView == null) {
				holder = new Holder();
				view = getInflater().inflate(R.layout.fragment_mypointearn_item, null, false);
				holder.earnItemTextView = (TextView) view.findViewById(R.id.earn_item);
				holder.earnDateTextView = (TextView) view.findViewById(R.id.earn_date);
				holder.earnPointTextView = (TextView) view.findViewById(R.id.earn_point);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}
			PointTransLog pointTransLog = pointTransLogs.get(position);
			holder.earnItemTextView.setText(pointTransLog.getTransDesc());
			try {
				// Expects a timestamp with a literal T between date and time and a
				// fractional-seconds part, and prints only the year-month-day part.
				@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
				Date getDate = sdf.parse(pointTransLog.getDate());
				holder.earnDateTextView.setText(new SimpleDateFormat("yyyy-MM-dd").format(getDate));
			} catch (Exception e) {
				// If parsing fails, the first ten characters are shown instead, which is the day
				// part when the string begins in year-month-day form.
				holder.earnDateTextView.setText(pointTransLog.getDate().substring(0, 10));
			}
			holder.earnPointTextView.setText(String.valueOf(pointTransLog.getPoint()));
			// Odd positions get gray and even positions white, so position 0 is white and 1 is
			// gray; both cases are set because a recycled row keeps its old colour.
			if ((position % 2) == 1)
				view.setBackgroundColor(getResources().getColor(R.color.background_point_gray));
			else
				view.setBackgroundColor(getResources().getColor(R.color.background_white));
			return view;
		}
		
		class Holder {
			TextView earnItemTextView;
			TextView earnDateTextView;
			TextView earnPointTextView;
		}
	}

}
