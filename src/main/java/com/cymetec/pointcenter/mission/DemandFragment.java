/*
 * Shows a pull-to-refresh list of missions of task type 1 and opens a detail screen when a row is
 * tapped. On creation a worker thread loads locally stored mission rows into finishData, then
 * posts to the main thread to start a GET request. The endpoint depends on whether an auth token
 * exists. onHttpFinish turns the JSON array into a list of Mission, and onSuccessPostFinish either
 * fills the shared list in place or creates the adapter. The adapter draws a row with a gray
 * finish overlay when the mission is flagged successful or its task ID appears in finishData.
 */
package com.cymetec.pointcenter.mission;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.cymetec.pointcenter.BaseFragment;
import com.cymetec.pointcenter.MissionDetailFragment;
import com.cymetec.pointcenter.R;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.cls.Mission;
import com.cymetec.pointcenter.cls.MissionJoinResponse;
import com.cymetec.game.channel.sdk.custom.CustomListView;
import com.cymetec.pointcenter.lib.AuthTokenManger;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.CommonUtils;
import com.cymetec.pointcenter.lib.FragmentChangeManger;
import com.cymetec.pointcenter.lib.SQLiteManger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class DemandFragment extends BaseFragment {
	/**
	 * Sent both as the second argument of the local SQLite query and as BUNDLE_TASKTYPE_KEY to the
	 * detail fragment.
	 */
	private static final int TASK_TYPE = 1;
	private CustomListView mCustomListView;
	private TextView mNoMissionTextView;
	private ImageView mProgressBar;
	private Handler mHandler;
	private EarnListAdapter earnListAdapter;
	/**
	 * Same list object the adapter holds, so later refreshes clear and refill it rather than
	 * replacing it. It stays null until the first non-empty response arrives.
	 */
	private ArrayList<Mission> arrayList;
	/**
	 * Rows returned by selectNoFinishMissionList with first argument 2. getView dereferences this
	 * list, so it must be loaded before the adapter is attached.
	 */
	private ArrayList<MissionJoinResponse> finishData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_demand, container, false);
		View headerView = inflater.inflate(R.layout.fragment_demand_header, null, false);
		mProgressBar = (ImageView) view.findViewById(R.id.progressBar);
		mNoMissionTextView = (TextView) view.findViewById(R.id.no_mission_textView);
		mCustomListView = (CustomListView) view.findViewById(R.id.earnpoint_customListView);
		// The header is added non-selectable. With a header the ListView wraps the adapter, so the
		// click handler asks parent.getAdapter() for the item and the header offset is handled by
		// the wrapper.
		mCustomListView.addHeaderView(headerView, null, false);
		// A pull reloads the whole list. This screen has no paging, so no page counter is sent.
		mCustomListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				exeAsyncTask();
			}
		});
		// The footer starts visible and is ended in onSuccessPostFinish when a response holds
		// fewer than 10 missions.
		mCustomListView.showFooterView();
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtils.isFastDoubleClick() == false) {
					BaseFragment fragment = new MissionDetailFragment();
					// getItem on the parent's adapter (the header wrapper) maps the clicked
					// position past the header to the matching Mission.
					Mission mission = (Mission) parent.getAdapter().getItem(position);
					Bundle bundle = new Bundle();
					bundle.putInt("BUNDLE_TASKID_KEY", mission.getTaskID());
					bundle.putInt("BUNDLE_TASKTYPE_KEY", TASK_TYPE);
					// Carries the success flag as it stands now. getView may already have set it
					// to true from finishData.
					bundle.putBoolean("BUNDLE_SUCCESS_KEY", mission.isIsSucces());
					fragment.setArguments(bundle);
					FragmentChangeManger.getInstance().hideFragment(DemandFragment.this, fragment, null);
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created on the main thread, so the runnable posted from the worker thread runs on the
		// main thread.
		mHandler = new Handler();
		new Thread() {
			@Override
			public void run() {
				finishData = SQLiteManger.getInstance().selectNoFinishMissionList(2, TASK_TYPE);
				// The request starts only after finishData is set. Rows drawn from the response
				// can then call finishData.contains without it being null.
				mHandler.post(runnable);
			}
		}.start();
		sendGoogleAnalytics(getClass().getName());
		sendGoogleAnalytics(new GoogleAnalytics(GoogleAnalytics.Category.MISSION, GoogleAnalytics.Action.ACCESS, GoogleAnalytics.Label.MISSION_DEMAND_LIST, null));
	}

	@Override
	public void onResume() {
		super.onResume();
		// onShow rereads the local rows each time the fragment resumes.
		onShow();
	}

	@Override
	public void onShow() {
		finishData = SQLiteManger.getInstance().selectNoFinishMissionList(2, TASK_TYPE);
		// Redraws the visible rows against the new finishData without changing the adapter's data.
		mCustomListView.invalidateViews();
	}

	private void exeAsyncTask() {
		String requestApi;
		AuthTokenManger authTokenManger = new AuthTokenManger();
		// With a stored auth token the NotJoinList endpoint is requested, otherwise the plain
		// demand list.
		if (authTokenManger.existsAuthToken(getContext())) {
			requestApi = getContext().getString(R.string.api_TaskDemandNotJoinList);
		} else {
			requestApi = getContext().getString(R.string.api_TaskDemandList);
		}
		BaseGETAsyncTask baseGETAsyncTask = new BaseGETAsyncTask(getContext(), this, requestApi, new BaseAsyncTaskListener() {

			@Override
			public void onSuccessPostFinish(AsyncTaskResult result) {
				mCustomListView.onRefreshComplete();
				ArrayList<Mission> missions = (ArrayList<Mission>) result.getObject();
				// After the adapter exists, a refresh swaps the shared list's contents and
				// notifies the adapter. The empty-list text follows the new size, for example 0
				// missions show it.
				if (arrayList != null && earnListAdapter != null) {
					arrayList.clear();
					arrayList.addAll(missions);
					mNoMissionTextView.setVisibility(missions.size() == 0 ? View.VISIBLE : View.GONE);
					mCustomListView.onRefreshComplete();
					earnListAdapter.notifyDataSetChanged();
				} else {
					// With no adapter yet, an empty response only shows the no-mission text.
					// arrayList stays null, so the next refresh takes this branch again.
					if (missions.size() == 0) {
						mNoMissionTextView.setVisibility(View.VISIBLE);
					} else {
						// The response list itself becomes arrayList and is handed to the new
						// adapter, so both refer to one list.
						arrayList = missions;
						earnListAdapter = new EarnListAdapter(arrayList, getContext());
						mCustomListView.setAdapter(earnListAdapter);
						mCustomListView.setVisibility(View.VISIBLE);
					}
				}
				// A short response, for example 7 missions, ends the footer. Exactly 10 leaves it
				// as it was.
				if (missions.size() < 10) {
					mCustomListView.endFooterView();
				}
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onHttpFinish(AsyncTaskResult result) {
				Gson gson = new Gson();
				// Runs before onSuccessPostFinish. The list stored here is what that method casts
				// back from getObject.
				result.setObject(new ArrayList<>(Arrays.asList(gson.fromJson(result.getContent(), Mission[].class))));
			}

			@Override
			public void onFailPostFinish(AsyncTaskResult result) {
				// Both loading states are closed so the list does not stay in a pull or load-more
				// state after a failed request.
				mCustomListView.onRefreshComplete();
				mCustomListView.onLoadMoreComplete();
			}

			@Override
			public boolean isAuth() {
				// This listener always reports true, whichever endpoint was chosen.
				return true;
			}

			@Override
			public boolean isAnim() {
				return false;
			}
		});
		baseGETAsyncTask.execute();
		setAsyncTask(baseGETAsyncTask);
	}

	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			exeAsyncTask();
		}
	};

	/**
	 * Binds each Mission to a reused row holding date, title, points, icon and a finish overlay
	 * view.
	 */
	class EarnListAdapter extends BaseAdapter {
		private ArrayList<Mission> mArrayList;
		private Context context;
		/**
		 * Icons are cached in memory and on disc, and shown without an animation effect.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new SimpleBitmapDisplayer()).cacheInMemory(true).cacheOnDisc(true).build();
		private Resources resources;
		private LayoutInflater inflater;

		public EarnListAdapter(ArrayList<Mission> mArrayList, Context context) {
			this.mArrayList = mArrayList;
			this.context = context;
			resources = context.getResources();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Holder holder;
			// A new row is inflated only when no recycled view is offered. Its child views are
			// kept in a Holder tag so reused rows skip findViewById.
			if (convertView == null) {
				holder = new Holder();
				view = getInflater().inflate(R.layout.fragment_download_item, parent, false);
				holder.dateTextView = (TextView) view.findViewById(R.id.date_textView);
				holder.titleTextView = (TextView) view.findViewById(R.id.title_textView);
				holder.iconImageView = (ImageView) view.findViewById(R.id.icon_imageView);
				holder.pointTextView = (TextView) view.findViewById(R.id.point_textView);
				holder.finishView = view.findViewById(R.id.finish_view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}

			Mission mission = mArrayList.get(position);
			try {
				// Parses the end date and shows only its yyyy-MM-dd part in place of {0} in the
				// template string.
				Date getDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S").parse(mission.getEndDate());
				holder.dateTextView.setText(context.getString(R.string.mission_end_time_text).replace("{0}", new SimpleDateFormat("yyyy-MM-dd").format(getDate)));
			} catch (Exception e) {
				// If parsing fails, the first ten characters of the raw string are used, which is
				// the yyyy-MM-dd part of a timestamp in that pattern.
				holder.dateTextView.setText(context.getString(R.string.mission_end_time_text).replace("{0}", mission.getEndDate().substring(0, 10)));
			}
			holder.titleTextView.setText(mission.getTaskTitle());
			holder.pointTextView.setText(String.format(context.getString(R.string.mission_point_text), mission.getPoint()));
			// Clears the recycled row's old icon until ImageLoader delivers this mission's image.
			holder.iconImageView.setImageDrawable(null);
			// A probe holding only the task ID as a string. finishData.contains compares it using
			// MissionJoinResponse.equals.
			MissionJoinResponse missionJoinResponse = new MissionJoinResponse();
			missionJoinResponse.setTaskID(String.valueOf(mission.getTaskID()));
			ImageLoader.getInstance().displayImage(mission.getImgPath(), holder.iconImageView, options);
			if (mission.isIsSucces() || finishData.contains(missionJoinResponse)) {
				// Marks the model successful, so a later tap passes true as BUNDLE_SUCCESS_KEY.
				mission.setIsSucces(true);
				holder.finishView.setBackgroundColor(context.getResources().getColor(R.color.finish_gray));
			} else {
				// Resets the overlay on every unfinished row, so a recycled finished row does not
				// keep its gray background.
				holder.finishView.setBackgroundColor(Color.TRANSPARENT);
			}
			return view;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		class Holder {
			ImageView iconImageView;
			TextView dateTextView;
			TextView titleTextView;
			TextView pointTextView;
			View finishView;
		}
	}
}
