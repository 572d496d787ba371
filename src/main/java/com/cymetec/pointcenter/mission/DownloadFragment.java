/*
 * Shows a paged, pull-to-refresh list of missions of task type 2, with each row's action area
 * drawn from its state. On creation a worker thread reads two local row lists (finishData and
 * willFinishData), then posts to the main thread to request page 1. The page field is shared by
 * pull-to-refresh, which resets it to 1, and load-more, which increments it. The success callback
 * uses page to decide whether to replace or append. The adapter picks one of three row looks:
 * finished (gray "open"), joined locally and pending (red "get"), or the default action image. The
 * choice depends on the success flag, the two local lists and whether the mission's package is in
 * SQLiteManger's list.
 */
package com.cymetec.pointcenter.mission;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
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

public class DownloadFragment extends BaseFragment {
	/**
	 * Sent as the second argument of both local queries and as BUNDLE_TASKTYPE_KEY.
	 */
	private static final int TASK_TYPE = 2;
	/**
	 * The current page for the next request, starting at 1. It is read again in
	 * onSuccessPostFinish, so it must not change between a request and its callback.
	 */
	private int page = 1;
	private CustomListView mCustomListView;
	private EarnListAdapter earnListAdapter;
	private ArrayList<Mission> arrayList;
	private TextView mNoMissionTextView;
	private ImageView mProgressBar;
	private Handler mHandler;
	/**
	 * Rows from selectNoFinishMissionList with first argument 2. A task ID found here marks the
	 * row finished.
	 */
	private ArrayList<MissionJoinResponse> finishData;
	/**
	 * Rows from the same query with first argument 1. They only matter for unfinished missions
	 * whose package SQLiteManger reports as in its list.
	 */
	private ArrayList<MissionJoinResponse> willFinishData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_download, container, false);
		View headerView = inflater.inflate(R.layout.fragment_download_header, null, false);
		mProgressBar = (ImageView) view.findViewById(R.id.progressBar);
		mCustomListView = (CustomListView) view.findViewById(R.id.earnpoint_customListView);
		mNoMissionTextView = (TextView) view.findViewById(R.id.no_mission_textView);
		// The header is non-selectable, and the ListView wraps the adapter. The click handler
		// therefore reads items through parent.getAdapter() so the header offset is applied.
		mCustomListView.addHeaderView(headerView, null, false);
		mCustomListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				// Resetting to page 1 makes the success callback replace the list instead of
				// appending.
				page = 1;
				exeAsyncTask();
			}
		});
		mCustomListView.showFooterView();
		mCustomListView.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
			public void onLoad() {
				// Incremented before the request, so a response arriving with page above 1 is
				// appended. For example, a second load-more requests page 3.
				page++;
				exeAsyncTask();
			}
		});
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtils.isFastDoubleClick() == false) {
					BaseFragment fragment = new MissionDetailFragment();
					// Resolves the clicked position through the header wrapper to the Mission in
					// arrayList.
					Mission mission = (Mission) parent.getAdapter().getItem(position);
					Bundle bundle = new Bundle();
					bundle.putInt("BUNDLE_TASKID_KEY", mission.getTaskID());
					bundle.putInt("BUNDLE_TASKTYPE_KEY", TASK_TYPE);
					// May already be true if getView matched the mission against finishData.
					bundle.putBoolean("BUNDLE_SUCCESS_KEY", mission.isIsSucces());
					fragment.setArguments(bundle);
					FragmentChangeManger.getInstance().hideFragment(DownloadFragment.this, fragment, null);
				}
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created on the main thread, so the posted runnable starts the request there.
		mHandler = new Handler();
		new Thread() {
			@Override
			public void run() {
				finishData = SQLiteManger.getInstance().selectNoFinishMissionList(2, TASK_TYPE);
				willFinishData = SQLiteManger.getInstance().selectNoFinishMissionList(1, TASK_TYPE);
				// Posted only after both lists are read, because getView calls contains on each of
				// them.
				mHandler.post(runnable);
			}
		}.start();
		sendGoogleAnalytics(getClass().getName());
		sendGoogleAnalytics(new GoogleAnalytics(GoogleAnalytics.Category.MISSION, GoogleAnalytics.Action.ACCESS, GoogleAnalytics.Label.MISSION_LIST, null));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The two local lists are reread each time the fragment resumes.
		onShow();
	}

	@Override
	public void onShow() {
		finishData = SQLiteManger.getInstance().selectNoFinishMissionList(2, TASK_TYPE);
		willFinishData = SQLiteManger.getInstance().selectNoFinishMissionList(1, TASK_TYPE);
		// Redraws visible rows so their finished or pending look follows the reloaded lists.
		mCustomListView.invalidateViews();
	}

	private void exeAsyncTask() {
		String requestApi;
		AuthTokenManger authTokenManger = new AuthTokenManger();
		// Without a token the page number is formatted into the plain mission list URL.
		if (authTokenManger.existsAuthToken(getContext()) == false) {
			requestApi = String.format(context.getString(R.string.api_MissionList), page);
		} else {
			// A detached fragment returns before sending anything, so the refresh or load-more
			// indicator is left as it was.
			if (getActivity() == null) {
				return;
			}
			TelephonyManager mngr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			String IMEI = null;
			if (mngr != null) {
				// getDeviceId is only called when the telephony service is present. Otherwise IMEI
				// stays null and is concatenated as the text "null".
				IMEI = mngr.getDeviceId();
			}
			// Appends the device id as an IMEI query parameter after the page is formatted into
			// the not-joined endpoint.
			requestApi = String.format(context.getString(R.string.api_MissionLoginNotJoinList), page) + "&IMEI=" + IMEI;
		}
		BaseGETAsyncTask baseGETAsyncTask = new BaseGETAsyncTask(getContext(), this, requestApi, new BaseAsyncTaskListener() {

			@Override
			public void onSuccessPostFinish(AsyncTaskResult result) {
				mCustomListView.onRefreshComplete();
				ArrayList<Mission> missions = (ArrayList<Mission>) result.getObject();
				// Once the adapter exists, page 1 replaces the list and reshows the footer. A
				// later page appends its missions, or ends the footer when it returns none.
				if (arrayList != null && earnListAdapter != null) {
					if (page == 1) {
						arrayList.clear();
						arrayList.addAll(missions);
						mNoMissionTextView.setVisibility(missions.size() == 0 ? View.VISIBLE : View.GONE);
						mCustomListView.onRefreshComplete();
						mCustomListView.showFooterView();
					} else {
						if (missions.size() == 0) {
							mCustomListView.endFooterView();
						} else {
							arrayList.addAll(missions);
							mCustomListView.onLoadMoreComplete();
						}
					}
					// Notifies on every branch, including an empty later page that left the list
					// unchanged.
					earnListAdapter.notifyDataSetChanged();
				} else {
					// With no adapter yet, an empty first response only shows the no-mission text.
					// arrayList stays null, so the next success also enters this branch.
					if (missions.size() == 0) {
						mNoMissionTextView.setVisibility(View.VISIBLE);
					} else {
						// The response list becomes the shared list, and later appends go into
						// this same object through the adapter.
						arrayList = missions;
						earnListAdapter = new EarnListAdapter(arrayList, getContext());
						mCustomListView.setAdapter(earnListAdapter);
						mCustomListView.setVisibility(View.VISIBLE);
					}
				}
				// A page shorter than 10 ends the footer whichever branch ran. For example, page 1
				// with 10 items keeps load-more, and page 2 with 4 ends it.
				if (missions.size() < 10) {
					mCustomListView.endFooterView();
				}
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onHttpFinish(AsyncTaskResult result) {
				Gson gson = new Gson();
				// Runs before onSuccessPostFinish, which casts this stored list back from
				// getObject.
				result.setObject(new ArrayList<>(Arrays.asList(gson.fromJson(result.getContent(), Mission[].class))));
			}

			@Override
			public void onFailPostFinish(AsyncTaskResult result) {
				mCustomListView.onRefreshComplete();
				mCustomListView.onLoadMoreComplete();
			}

			@Override
			public boolean isAuth() {
				// Reported per request from whether a token exists at callback time, matching how
				// exeAsyncTask picked the endpoint.
				AuthTokenManger authTokenManger = new AuthTokenManger();
				if (authTokenManger.existsAuthToken(getContext()) == false) {
					return false;
				} else {
					return true;
				}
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
	 * Binds each Mission to a reused row with date, title, points, icon, an action image or text,
	 * and a finish overlay.
	 */
	class EarnListAdapter extends BaseAdapter {
		private ArrayList<Mission> mArrayList;
		private Context context;
		/**
		 * Icons are cached in memory and on disc and shown with a plain bitmap displayer.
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
			// Child views are looked up once per new row and kept in a Holder tag for reuse.
			if (convertView == null) {
				holder = new Holder();
				view = getInflater().inflate(R.layout.fragment_download_item, parent, false);
				holder.dateTextView = (TextView) view.findViewById(R.id.date_textView);
				holder.titleTextView = (TextView) view.findViewById(R.id.title_textView);
				holder.iconImageView = (ImageView) view.findViewById(R.id.icon_imageView);
				holder.actionImageView = (ImageView) view.findViewById(R.id.action_imageView);
				holder.pointTextView = (TextView) view.findViewById(R.id.point_textView);
				holder.actionTextView = (TextView) view.findViewById(R.id.action_TextView);
				holder.finishView = view.findViewById(R.id.finish_view);
				holder.finishView = view.findViewById(R.id.finish_view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}

			Mission mission = mArrayList.get(position);
			try {
				// Shows the end date as yyyy-MM-dd in place of {0}.
				Date getDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S").parse(mission.getEndDate());
				holder.dateTextView.setText(context.getString(R.string.mission_end_time_text).replace("{0}", new SimpleDateFormat("yyyy-MM-dd").format(getDate)));
			} catch (Exception e) {
				// If parsing fails, the first ten characters of the raw end date are shown
				// instead.
				holder.dateTextView.setText(context.getString(R.string.mission_end_time_text).replace("{0}", mission.getEndDate().substring(0, 10)));
			}
			holder.titleTextView.setText(mission.getTaskTitle());
			holder.pointTextView.setText(String.format(context.getString(R.string.mission_point_text), mission.getPoint()));
			// Clears a recycled row's previous icon until the loader supplies this mission's
			// image.
			holder.iconImageView.setImageDrawable(null);
			// A probe carrying only the task ID as a string, matched against both local lists
			// through MissionJoinResponse.equals.
			MissionJoinResponse missionJoinResponse = new MissionJoinResponse();
			missionJoinResponse.setTaskID(String.valueOf(mission.getTaskID()));
			ImageLoader.getInstance().displayImage(mission.getImgPath(), holder.iconImageView, options);
			// Every branch below sets the visibility of both action views and the overlay colour,
			// so a recycled row never keeps another mission's look.
			if (!mission.isIsSucces() && !finishData.contains(missionJoinResponse)) {
				if (SQLiteManger.getInstance().isPackageExistInList(mission.getPackageName())) {
					// A mission found here, whose package SQLiteManger reports as in its list,
					// shows the red "get" text.
					if (willFinishData.contains(missionJoinResponse)) {
						holder.actionImageView.setVisibility(View.GONE);
						holder.actionTextView.setVisibility(View.VISIBLE);
						holder.actionTextView.setText(context.getString(R.string.mission_detail_get));
						holder.actionTextView.setTextColor(context.getResources().getColor(R.color.word_red));
						holder.actionTextView.setBackgroundResource(R.drawable.linear_red_shape);
						holder.finishView.setBackgroundColor(Color.TRANSPARENT);
					} else {
						// Not in willFinishData: the plain action image is shown.
						holder.actionImageView.setVisibility(View.VISIBLE);
						holder.actionTextView.setVisibility(View.GONE);
						holder.finishView.setBackgroundColor(Color.TRANSPARENT);
					}
				} else {
					// Package not reported in the list: also the plain action image.
					holder.actionImageView.setVisibility(View.VISIBLE);
					holder.actionTextView.setVisibility(View.GONE);
					holder.finishView.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				// A finished mission is also flagged successful on the model, so a later tap sends
				// true. Its text background is reset because the pending branch may have set a
				// shape on this recycled view.
				mission.setIsSucces(true);
				holder.actionImageView.setVisibility(View.GONE);
				holder.actionTextView.setVisibility(View.VISIBLE);
				holder.actionTextView.setText(context.getString(R.string.mission_detail_open));
				holder.actionTextView.setTextColor(context.getResources().getColor(R.color.word_gray));
				holder.actionTextView.setBackgroundColor(Color.TRANSPARENT);
				holder.finishView.setBackgroundColor(context.getResources().getColor(R.color.finish_gray));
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
			TextView actionTextView;
			ImageView actionImageView;
			View finishView;
		}
	}
}
