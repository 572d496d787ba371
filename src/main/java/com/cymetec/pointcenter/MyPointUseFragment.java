/*
 * Shows the member's point-usage history in a pull-to-refresh list, with rows that can open a
 * detail screen. onCreateView stacks three non-selectable headers (account header, title strip,
 * column headings) and wires pull-to-refresh to exeAsyncTask, which onActivityCreated also calls
 * for the first load. exeAsyncTask runs an authenticated GET whose onHttpFinish turns the JSON
 * body into an ArrayList of PointTransLog. onSuccessPostFinish then either builds the adapter on
 * the first result or refills the shared list in place on later ones. The adapter underlines rows
 * of eight use types and opens MyPointUseDetailFragment with the tapped log.
 */
package com.cymetec.pointcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.cls.PointTransLog;
import com.cymetec.game.channel.sdk.custom.CustomListView;
import com.cymetec.pointcenter.lib.AccountHeaderView;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.BaseOnClickListener;
import com.cymetec.pointcenter.lib.FragmentChangeManger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class MyPointUseFragment extends BaseFragment {

	public static final String BUNDLE_PARCELABLE_KEY = "PointTransLog";

	private View rootview;

	private CustomListView cl;

	/**
	 * The fragment and its adapter hold the same ArrayList, so the in-place clear and addAll on
	 * refresh reach the adapter. Both stay null until the first result, which is how the success
	 * callback tells a first load from a refresh.
	 */
	protected ArrayList<PointTransLog> pointTransLogs;
	protected PointUseItemAdapter pointUseItemAdapter;

	private View progressBar;

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.fragment_mypointuse, container, false);

		View mHeaderView = new AccountHeaderView(getContext()).createHeaderView();
		View green_target = inflater.inflate(R.layout.fragment_account_green_target, null, false);
		View menu_top = getInflater().inflate(R.layout.fragment_mypointuse_th_item, null, false);
		((TextView) green_target.findViewById(R.id.textView1)).setText(context.getResources().getString(
				R.string.mypointuse_green_target));

		cl = (CustomListView) rootview.findViewById(R.id.account_customListView);
		// Headers are added with isSelectable false, so tapping them does nothing; row clicks rely
		// on the adapter position stored in each view's tag, not on list positions that include
		// the headers.
		cl.addHeaderView(mHeaderView, null, false);
		cl.addHeaderView(green_target, null, false);

		String[] th_list = context.getResources().getStringArray(R.array.mypointuse_th_list);
		for (int i = 0; i < th_list.length; i++) {
			// Heading views are found by name, th1_textView, th2_textView and so on, one per array
			// entry, so a three-entry array needs th1 to th3 in the layout; an id that is not
			// found gives 0, findViewById returns null and setText throws.
			final TextView th = (TextView) menu_top.findViewById(getResources().getIdentifier("th" + (i + 1) + "_textView", "id", getPackagename()));
			th.setText(th_list[i]);
		}

		cl.addHeaderView(menu_top, null, false);
		cl.setonRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull reruns the same request, and the success path reuses the existing list
				// and adapter.
				exeAsyncTask();

			}
		});

		progressBar = rootview.findViewById(R.id.progressBar);

		return rootview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		exeAsyncTask();
		sendGoogleAnalytics(getClass().getName(), new GoogleAnalytics(GoogleAnalytics.Category.ACCOUNT, GoogleAnalytics.Action.ACCESS,
				GoogleAnalytics.Label.ACCOUNT_USE, null));
	}

	private void exeAsyncTask() {
		// The listener reports isAuth true and isAnim false; what those flags do is decided inside
		// BaseGETAsyncTask.
		BaseGETAsyncTask asyncTask = new BaseGETAsyncTask(getContext(), this, context.getString(R.string.api_PointusedByMemebrId),
				new BaseAsyncTaskListener() {

					@Override
					public void onSuccessPostFinish(AsyncTaskResult result) {

						// Both set means an earlier load built the adapter, so the data is swapped
						// in place and the pull indicator is closed.
						if (pointTransLogs != null && pointUseItemAdapter != null) {
							pointTransLogs.clear();
							pointTransLogs.addAll((ArrayList<PointTransLog>) result.getObject());
							pointUseItemAdapter.notifyDataSetChanged();
							cl.onRefreshComplete();
						}
						else {
							// On the first result the parsed list becomes the shared list, and the
							// list is shown while the progress bar is hidden.
							pointTransLogs = (ArrayList<PointTransLog>) result.getObject();
							pointUseItemAdapter = new PointUseItemAdapter(pointTransLogs);
							cl.setAdapter(pointUseItemAdapter);
							cl.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onHttpFinish(AsyncTaskResult result) {
						// The body must be a JSON array; an array of n objects gives n logs in the
						// same order, and "[]" gives an empty list.
						result.setObject(new ArrayList<PointTransLog>(Arrays.asList(new Gson()
								.fromJson(result.getContent(), PointTransLog[].class))));

					}

					@Override
					public void onFailPostFinish(AsyncTaskResult result) {
						// Ends the pull indicator on every failure, whether or not a list is
						// already shown.
						cl.onRefreshComplete();
						// a failed first load shows the empty list, which a pull refreshes
						if (pointUseItemAdapter == null) {
							result.setObject(new ArrayList<PointTransLog>());
							// Reuses the first-load path with an empty list, so the progress bar
							// is hidden and the list appears.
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
		setAsyncTask(asyncTask);
		asyncTask.execute();
	}

	class PointUseItemAdapter extends BaseAdapter {

		class Holder {
			TextView useItemTextView, useDateTextView, usePointTextView;
		}

		private ArrayList<PointTransLog> pointTransLogs;

		public PointUseItemAdapter(ArrayList<PointTransLog> pointTransLogs) {
			super();
			this.pointTransLogs = pointTransLogs;
		}

		/**
		 * One listener serves every linked row; it reads the row index from the view's tag and
		 * passes that log as a parcelable under BUNDLE_PARCELABLE_KEY.
		 */
		private View.OnClickListener onClickListener = new BaseOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Fragment fragment = new MyPointUseDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable(BUNDLE_PARCELABLE_KEY, pointTransLogs.get(Integer.valueOf(v.getTag().toString())));
				fragment.setArguments(bundle);
				FragmentChangeManger.getInstance().hideFragment(MyPointUseFragment.this, fragment, null);

			}
		});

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
			Holder holder;

			if (convertView == null) {
				holder = new Holder();
				convertView = getInflater().inflate(R.layout.fragment_mypointuse_item, parent, false);
				holder.useItemTextView = ((TextView) convertView.findViewById(R.id.use_item));
				holder.useDateTextView = ((TextView) convertView.findViewById(R.id.use_date));
				holder.usePointTextView = ((TextView) convertView.findViewById(R.id.use_point));
				convertView.setTag(holder);
			}
			else {
				holder = (Holder) convertView.getTag();
			}

			PointTransLog pointTransLog = pointTransLogs.get(position);

			// These use types link to a detail page
			if (pointTransLog.getUseType() == 47 || pointTransLog.getUseType() == 70 || pointTransLog.getUseType() == 76
					|| pointTransLog.getUseType() == 118 || pointTransLog.getUseType() == 133 || pointTransLog.getUseType() == 148
					|| pointTransLog.getUseType() == 89 || pointTransLog.getUseType() == 83) {
				// The underline spans the whole description, from index 0 to its length, and the
				// tag holds the position that the click listener reads.
				SpannableString spannableString = new SpannableString(pointTransLog.getUseTypeDesc());
				spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
				holder.useItemTextView.setText(spannableString);
				holder.useItemTextView.setTag(position);
				holder.useItemTextView.setOnClickListener(onClickListener);
			}
			else {
				holder.useItemTextView.setText(pointTransLog.getTransDesc());
				// Recycled views may still carry the listener from a linked row, so it is cleared
				// here.
				holder.useItemTextView.setOnClickListener(null);
			}

			try {
				// Expects a timestamp with date, a literal T, time and fraction, and shows only
				// the date part; if parsing fails, the first ten characters are shown instead, and
				// a shorter string makes substring throw.
				Date getDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S").parse(pointTransLog.getDate());

				holder.useDateTextView.setText(new SimpleDateFormat("yyyy-MM-dd").format(getDate));
			}
			catch (Exception e) {
				holder.useDateTextView.setText(pointTransLog.getDate().substring(0, 10));
			}

			holder.usePointTextView.setText(String.valueOf(pointTransLog.getPoint()));

			// Odd positions get gray and even ones white, so position 3 is gray; both branches set
			// a color because recycled views keep the old one.
			if (position % 2 == 1) {
				convertView.setBackgroundColor(getResources().getColor(R.color.background_point_gray));
			}
			else {
				convertView.setBackgroundColor(getResources().getColor(R.color.background_white));
			}

			return convertView;
		}
	}

}
