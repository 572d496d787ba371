/*
 * Lists the member's mission log. A GET request fetches JSON, which is turned into MissionLog
 * objects and bound to a pull-to-refresh list under three non-selectable header views. The first
 * load runs only when an auth token exists, and later loads come from the pull-to-refresh
 * callback. The fragment and its adapter share one ArrayList, so a reload clears and refills that
 * list in place and then notifies the adapter. Tapping a row's button opens MissionDetailFragment
 * with that row's task id and type.
 */
package com.cymetec.pointcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.cls.MissionLog;
import com.cymetec.game.channel.sdk.custom.CustomListView;
import com.cymetec.pointcenter.lib.AccountHeaderView;
import com.cymetec.pointcenter.lib.AuthTokenManger;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.BaseOnClickListener;
import com.cymetec.pointcenter.lib.FragmentChangeManger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class MyMissionFragment extends BaseFragment {

	private View rootview;
	private CustomListView cl;

	/**
	 * Becomes the same object as the adapter's list once the first result arrives. Replacing this
	 * reference instead of refilling the list would leave the adapter showing the old data.
	 */
	protected ArrayList<MissionLog> missionLogs;
	protected MyMissionItemAdapter myMissionItemAdapter;

	private ImageView progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootview = inflater.inflate(R.layout.fragment_mymission, container, false);
		this.progressBar = (ImageView) rootview.findViewById(R.id.progressBar);

		View mHeaderView = new AccountHeaderView(getContext()).createHeaderView();

		View green_target = inflater.inflate(R.layout.fragment_mymission_green_target, null, false);
		View menu_top = getInflater().inflate(R.layout.fragment_mymission_th_item, null, false);
		((TextView) green_target.findViewById(R.id.textView1)).setText(this.context
				.getString(R.string.mypmission_green_target));

		cl = (CustomListView) rootview.findViewById(R.id.account_customListView);
		cl.addHeaderView(mHeaderView, null, false);
		cl.addHeaderView(green_target, null, false);

		// th
		String[] th_list = this.context.getResources().getStringArray(R.array.mymission_th_list);

		// Fills the column headings th1_textView, th2_textView and so on from a string array. The
		// layout needs one such view per entry, so a three-item array needs th1 to th3; a missing
		// id makes findViewById return null.
		for (int i = 0; i < th_list.length; i++) {
			TextView th = (TextView) menu_top.findViewById(getResources().getIdentifier("th" + (i + 1) + "_textView",
					"id", getPackagename()));
			th.setText(th_list[i]);
		}
		// th
		cl.addHeaderView(menu_top, null, false);

		cl.setonRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				exeAsyncTask();
			}
		});

		return rootview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 判斷有沒有auth_token
		if (new AuthTokenManger().existsAuthToken(getContext())) {
			// Without an auth token no request is made, and the list stays unfilled until a
			// pull-to-refresh.
			exeAsyncTask();
		}
		sendGoogleAnalytics(getClass().getName(), new GoogleAnalytics(GoogleAnalytics.Category.ACCOUNT,
				GoogleAnalytics.Action.ACCESS, GoogleAnalytics.Label.ACCOUNT_MISSION, null));
	}

	/**
	 * Runs one GET against the mission-log endpoint. onSuccessPostFinish casts the result's object
	 * back to ArrayList, so it relies on onHttpFinish having replaced that object with the parsed
	 * list.
	 */
	private void exeAsyncTask() {
		BaseGETAsyncTask baseGETAsyncTask = new BaseGETAsyncTask(getContext(), this,
				context.getString(R.string.api_MissionLogByMemberID), new BaseAsyncTaskListener() {
					@Override
					public void onSuccessPostFinish(AsyncTaskResult result) {
						MyMissionFragment.this.progressBar.setVisibility(View.GONE);
						// When both are set, a list is already shown, so it is refilled in place
						// and the refresh animation is ended. Otherwise the adapter is created
						// around the new list and the list is made visible.
						if (missionLogs != null && myMissionItemAdapter != null) {
							missionLogs.clear();
							missionLogs.addAll((ArrayList) result.getObject());
							myMissionItemAdapter.notifyDataSetChanged();
							cl.onRefreshComplete();
						} else {
							missionLogs = (ArrayList) result.getObject();
							myMissionItemAdapter = new MyMissionItemAdapter(missionLogs);
							cl.setAdapter(myMissionItemAdapter);
							cl.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onHttpFinish(AsyncTaskResult result) {
						// Gson builds a MissionLog array from the body, and it is wrapped in a
						// growable ArrayList so that the later clear and addAll calls work;
						// Arrays.asList alone returns a fixed-size list.
						result.setObject(new ArrayList(Arrays.asList(new Gson().fromJson(result.getContent(),
								MissionLog[].class))));
					}

					@Override
					public void onFailPostFinish(AsyncTaskResult result) {
						cl.onRefreshComplete();
						// 第一次載入失敗：顯示空清單，可下拉重新整理
						if (myMissionItemAdapter == null) {
							// Passing an empty list through onSuccessPostFinish creates the
							// adapter, so the next pull-to-refresh takes the refill branch.
							result.setObject(new ArrayList());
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

	class MyMissionItemAdapter extends BaseAdapter {

		private ArrayList<MissionLog> missionLogs;
		
		/**
		 * One listener serves every row. The button's tag carries the row position set in getView,
		 * and that position selects the MissionLog to open.
		 */
		private BaseOnClickListener onClickListener = new BaseOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MissionLog missionLog = missionLogs.get(Integer.valueOf(v.getTag().toString()));
				MissionDetailFragment missionDetailFragment = new MissionDetailFragment();

				Bundle bundle = new Bundle();
				bundle.putInt("BUNDLE_TASKID_KEY", missionLog.getTaskID());
				bundle.putInt("BUNDLE_TASKTYPE_KEY", missionLog.getTaskType());
				// The detail screen always receives true for the success flag when opened from
				// this list.
				bundle.putBoolean("BUNDLE_SUCCESS_KEY", true);

				missionDetailFragment.setArguments(bundle);
				FragmentChangeManger.getInstance().hideFragment(MyMissionFragment.this, missionDetailFragment, null);
			}
		});

		public MyMissionItemAdapter(ArrayList<MissionLog> missionLogs) {
			this.missionLogs = missionLogs;
		}

		@Override
		public int getCount() {
			return missionLogs.size();
		}

		@Override
		public MissionLog getItem(int position) {
			return missionLogs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			MissionLog missionLog;

			// Rows are recycled: a new view stores its date text and button in a Holder kept as
			// its tag, and a recycled view gets them back from that tag.
			if (convertView == null) {
				holder = new Holder();

				convertView = getInflater().inflate(R.layout.fragment_mymission_item, parent, false);

				holder.mymissionDateTextView = (TextView) convertView.findViewById(R.id.mymission_date);
				holder.mymissionDetailButton = (Button) convertView.findViewById(R.id.mymission_detail);

				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();

			missionLog = missionLogs.get(position);

			// 取得 url 執行 loadImage
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
					.build();
			// The image view is looked up on each bind rather than held in Holder. The loader
			// caches the picture both in memory and on disk.
			ImageLoader.getInstance().displayImage(missionLog.getImgPath(),
					(ImageView) convertView.findViewById(R.id.mymission_image), options);

			try {
				// End dates are parsed with milliseconds and shown as yyyy-MM-dd. If parsing
				// fails, the first ten characters of the raw string are shown instead, which is
				// the date part of a string in that layout.
				Date getDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S").parse(missionLog.getEndDate());
				holder.mymissionDateTextView.setText(new SimpleDateFormat("yyyy-MM-dd").format(getDate));
			} catch (Exception e) {
				holder.mymissionDateTextView.setText(missionLog.getEndDate().substring(0, 10));
			}
			// The position is set again on every bind, because a recycled button still carries the
			// tag of its previous row.
			holder.mymissionDetailButton.setTag(position);
			holder.mymissionDetailButton.setOnClickListener(onClickListener);
			// Task type 1 shows an orange claimed button; any other type shows a green download
			// button.
			if (missionLog.getTaskType() == 1) {
				holder.mymissionDetailButton.setBackgroundResource(R.drawable.orange_button_shape);
				holder.mymissionDetailButton.setText(MyMissionFragment.this.context
						.getString(R.string.mission_detail_claimed));
			} else {
				holder.mymissionDetailButton.setBackgroundResource(R.drawable.green_button_shape);
				holder.mymissionDetailButton.setText(MyMissionFragment.this.context
						.getString(R.string.mission_detail_download));
			}
			return convertView;
		}

		class Holder {
			TextView mymissionDateTextView;
			Button mymissionDetailButton;
		}

	}

}
