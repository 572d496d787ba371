/*
 * Shows the detail of one mission, picked by task ID and task type, and drives a single action
 * button from that detail and from locally stored mission records. Type 1 missions are claimed
 * with a POST join request. Type 2 missions follow a download flow that, depending on the stored
 * record, requests a join, opens a download source, reports completion or launches the game.
 * mTaskID, mTaskType and mSuccess survive recreation through the saved-state bundle. missionDetail
 * is set only when the detail request returns a parsed object, and the click and label code read
 * it. buttonSetting runs again after the detail loads, after a successful claim and on every
 * resume, so the label follows the latest local state.
 */
package com.cymetec.pointcenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.GamePlayTime;
import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.cls.MissionDetail;
import com.cymetec.pointcenter.cls.MissionJoinResponse;
import com.cymetec.pointcenter.cls.TaskDemandJoin;
import com.cymetec.game.channel.sdk.custom.CustomListView;
import com.cymetec.pointcenter.dialog.OneButtonDialog;
import com.cymetec.pointcenter.dialog.TaskDemandJoinDialog;
import com.cymetec.pointcenter.lib.AuthTokenManger;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.BasePOSTAsyncTask;
import com.cymetec.pointcenter.lib.BaseWebChromeClient;
import com.cymetec.pointcenter.lib.DownLoadAPP;
import com.cymetec.pointcenter.lib.FacebookManger;
import com.cymetec.pointcenter.lib.FragmentChangeManger;
import com.cymetec.pointcenter.lib.MissionOver;
import com.cymetec.pointcenter.lib.SQLiteManger;
import com.cymetec.pointcenter.lib.SharedPreferencesManger;
import com.cymetec.pointcenter.service.PlayGameTimerService;

public class MissionDetailFragment extends BaseFragment {

	public static final String BUNDLE_PUSH_KEY = "BUNDLE_PUSH_KEY";
	/**
	 * Task type 1 is handled as a claim mission and 2 as a download mission by every switch below;
	 * other values get no button action or label.
	 */
	private int mTaskID;
	private int mTaskType;
	/**
	 * Marks the mission as claimed. It is set true after a successful join, or when the server
	 * detail reports success, and it picks the button label and the download branch.
	 */
	private boolean mSuccess;

	private View content;
	private ScrollView scrollView;
	private Button freeButton;
	private Button downloadButton;
	private ImageView icon;
	private TextView name;
	private TextView nameEn;
	private TextView gameType;
	private TextView gameTime;
	private CustomListView mCustomListView;

	private ProgressBar webProgressBar;
	private TextView webProgressTextView;
	private BaseWebChromeClient webChromeClient;
	/**
	 * Loading indicator shown until the detail request's success callback hides it.
	 */
	private ImageView progressBar;

	private WebView webView;

	/**
	 * Stays null until the detail request parses a response; the click handler, downLoadAPP and
	 * downloadButtonSetting all dereference it.
	 */
	private MissionDetail missionDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state is read before the arguments so that a claim made during this fragment's
		// life, kept in mSuccess, is not lost to the original arguments after recreation.
		if (savedInstanceState != null) {
			mTaskID = savedInstanceState.getInt("BUNDLE_TASKID_KEY");
			mTaskType = savedInstanceState.getInt("BUNDLE_TASKTYPE_KEY");
			mSuccess = savedInstanceState.getBoolean("BUNDLE_SUCCESS_KEY");
		} else {
			mTaskID = getArguments().getInt("BUNDLE_TASKID_KEY");
			mTaskType = getArguments().getInt("BUNDLE_TASKTYPE_KEY");
			mSuccess = getArguments().getBoolean("BUNDLE_SUCCESS_KEY");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys must match the ones read in onCreate, or a restored fragment reads zero and
		// false defaults.
		if (outState != null) {
			outState.putBoolean("BUNDLE_SUCCESS_KEY", mSuccess);
			outState.putInt("BUNDLE_TASKTYPE_KEY", mTaskType);
			outState.putInt("BUNDLE_TASKID_KEY", mTaskID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_missiondetail,
				container, false);

		content = view.findViewById(R.id.content);
		icon = (ImageView) view.findViewById(R.id.icon_imageView);
		name = (TextView) view.findViewById(R.id.name_textView);
		nameEn = (TextView) view.findViewById(R.id.nameEn_textView);
		gameType = (TextView) view.findViewById(R.id.gameType_textView);
		gameTime = (TextView) view.findViewById(R.id.gameTime_textView);

		freeButton = (Button) view.findViewById(R.id.free_button);

		progressBar = (ImageView) view.findViewById(R.id.progressBar);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		downloadButton = (Button) view.findViewById(R.id.download_button);

		webProgressBar = (ProgressBar) view.findViewById(R.id.web_progressBar);
		webProgressTextView = (TextView) view
				.findViewById(R.id.web_progressTextView);

		webView = (WebView) view.findViewById(R.id.webView);
		// Claim missions hide the free button; INVISIBLE still keeps its space in the layout.
		if (mTaskType == 1) {
			freeButton.setVisibility(View.INVISIBLE);
		}

		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an auth token the user is sent to the login dialog, and on completion
				// the app moves to MissionVerTwoFragment instead of repeating this click. The
				// return skips analytics and the mission action.
				if (!new AuthTokenManger().existsAuthToken(getContext())) {
					new FacebookManger().LoginDialog(getActivity(),
							new FacebookManger.OnCompleteListener() {
								@Override
								public void exe() {
									FragmentChangeManger
											.getInstance()
											.changeFragment(
													new MissionVerTwoFragment(),
													null);
								}
							});
					return;
				}
				// The click event is labelled with the task title and sent before the
				// type-specific action runs.
				sendGoogleAnalytics(new GoogleAnalytics(
						GoogleAnalytics.Category.MISSION,
						GoogleAnalytics.Action.CLICK,
						GoogleAnalytics.Label.MISSION,
						missionDetail.getTaskTitle()));
				switch (mTaskType) {
				case 1:
					askAction();
					break;
				case 2:
					downloadAction();
					break;
				}

			}
		});

		webView.setWebChromeClient(new BaseWebChromeClient(webProgressBar,
				webProgressTextView));

		// Every link the page tries to follow is handed to an external browsable activity, and
		// returning true stops the WebView loading it itself; the page loaded with loadUrl below
		// is not routed through this.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				startActivity(i);
				return true;
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The detail request is started here because it needs the context and the auth state once
		// the fragment is attached.
		exeAsyncTask();

	}

	/**
	 * 報到任務
	 */
	private void askAction() {
		// onHttpFinish turns the response into a TaskDemandJoin and stores it on the result, and
		// onSuccessPostFinish then reads that object back to update the UI.
		BasePOSTAsyncTask asyncTask = new BasePOSTAsyncTask(getContext(), String.format(
				context.getString(R.string.api_TaskDemandJoin, mTaskID)), null,
				new BaseAsyncTaskListener() {
					@Override
					public void onHttpFinish(AsyncTaskResult result) {
						result.setObject(new Gson().fromJson(
								result.getContent(), TaskDemandJoin.class));
					}

					@Override
					public void onSuccessPostFinish(AsyncTaskResult result) {
						TaskDemandJoin taskDemandJoin = (TaskDemandJoin) result
								.getObject();
						// If the response parses to null, no dialog is shown and nothing changes.
						if (taskDemandJoin != null) {
							if (taskDemandJoin.isStatus()) {
								new TaskDemandJoinDialog().getDialog(
										getContext(), taskDemandJoin, true,
										null).show();
								// mSuccess is set before buttonSetting so the label switches to
								// the claimed text at once.
								mSuccess = true;
								buttonSetting();

								MissionJoinResponse missionJoinResponse = new MissionJoinResponse();
								missionJoinResponse.setTaskID(String
										.valueOf(mTaskID));
								missionJoinResponse.setTaskType(String
										.valueOf(mTaskType));
								SQLiteManger.getInstance()
										.insertMissionListForAsk(missionJoinResponse, 2); // 領取成功記錄會儲存在2

							} else {
								new OneButtonDialog().getDialog(getContext(),
										taskDemandJoin.getMessage(), false, null)
										.show();
							}

						}
					}

					@Override
					public boolean isAnim() {
						return true;
					}

					@Override
					public boolean isAuth() {
						return true;
					}

				});
		asyncTask.execute();
		setAsyncTask(asyncTask);

	}

	/**
	 * 下載任務
	 */
	private void downloadAction() {
		// The local record looked up by package name selects the branch. Example: record with
		// finish 1, package listed, gameOpenTime 300 and stored play time 0 leads to a MissionOver
		// report and then a game launch.
		MissionJoinResponse data = SQLiteManger.getInstance()
		.selectMissionListByPackagename(missionDetail.getPackageName());

		// With no local record, a claimed mission launches the listed package or goes to
		// downLoadAPP. An unclaimed one shows the already-exists dialog if the package is listed,
		// or asks the server to join.
		if(data == null) {
			if (mSuccess) {
				if (SQLiteManger.getInstance().isPackageExistInList(missionDetail.getPackageName())) {
					startActivity(context.getPackageManager()
							.getLaunchIntentForPackage(missionDetail.getPackageName()));
				} else {
					downLoadAPP(null);
				}
			} else {
				if (SQLiteManger.getInstance().isPackageExistInList(missionDetail.getPackageName())) {
					new OneButtonDialog().getDialog(
							getContext(),
							context.getString(R.string.dialog_mission_detail_exists_text),
							false, null).show();
				} else {
					exeDownloadAsyncTask();
				}
			}
		} else {
			if (SQLiteManger.getInstance().isPackageExistInList(missionDetail.getPackageName())) {
				// Finish value 2 only launches the game. Value 1 reports or times the play and
				// then launches. Any other value does nothing while the package is listed.
				if (data.getFinish() == 2) {
					startActivity(context.getPackageManager()
							.getLaunchIntentForPackage(missionDetail.getPackageName()));
				} else if (data.getFinish() == 1) {
					if (missionDetail.getGameOpenTime() > 0) {
						GamePlayTime gamePlayTime = new SharedPreferencesManger(getActivity()).getGamePlayTimeSec(String.valueOf(missionDetail.getTaskID()));
						// A stored play time of zero reports the mission as over. Otherwise
						// PlayGameTimerService is started with the package, the task ID as game_id
						// and a from-mission flag.
						if (gamePlayTime.getTime() == 0) {
							AsyncTask asyncTask = new MissionOver(context).exeMissionOver(data);
							setAsyncTask(asyncTask);
						} else {
							Intent intent = new Intent(getActivity(), PlayGameTimerService.class);
							intent.putExtra("packagename", missionDetail.getPackageName());
							intent.putExtra("game_id", String.valueOf(missionDetail.getTaskID()));
							intent.putExtra("from_mission", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivity().startService(intent);
						}
					} else {
						AsyncTask asyncTask = new MissionOver(context).exeMissionOver(data);
						setAsyncTask(asyncTask);
					}
					// This launch runs after either the report or the timer start, so the game
					// opens in both cases.
					startActivity(context.getPackageManager().getLaunchIntentForPackage(missionDetail.getPackageName()));
				}
			} else {
				downLoadAPP(null);
			}
		}


	}

	/**
	 * With an auth token the push detail endpoint is used, otherwise the plain one. Both URLs are
	 * built from the task ID and type.
	 */
	private void exeAsyncTask() {

		String url;
		if(new AuthTokenManger().existsAuthToken(getContext())) {
			url = String.format(
					context.getString(R.string.api_MissionDetailByPush, mTaskID,
							mTaskType));
		} else {
			url = String.format(
					context.getString(R.string.api_MissionDetail, mTaskID,
							mTaskType));
		}

		BaseGETAsyncTask asyncTask = new BaseGETAsyncTask(getContext(), this,
				url,
				new BaseAsyncTaskListener() {
					@Override
					public void onSuccessPostFinish(AsyncTaskResult result) {

						// This is the object stored by onHttpFinish below; if it is null the
						// content stays hidden and only the loading indicator is cleared.
						missionDetail = (MissionDetail) result.getObject();
						if (missionDetail != null) {
							sendGoogleAnalytics(MissionDetailFragment.class.getName(),
									new GoogleAnalytics(
											GoogleAnalytics.Category.MISSION,
											GoogleAnalytics.Action.ACCESS,
											GoogleAnalytics.Label.MISSION,
											missionDetail.getTaskTitle()));
							ImageLoader.getInstance().displayImage(
									missionDetail.getImgPath(), icon);
							name.setText(missionDetail.getTaskTitle());
							// A server success can only set mSuccess to true; a false reply never
							// clears an earlier local claim. The claim is also saved with its end
							// date and package in record slot 2.
							if(missionDetail.isSucces()) {
								mSuccess = missionDetail.isSucces();
								MissionJoinResponse mjr = new MissionJoinResponse();
								mjr.setTaskID(String.valueOf(missionDetail.getTaskID()));
								mjr.setTaskType(String.valueOf(missionDetail.getTaskType()));
								mjr.setEndDate(missionDetail.getEndDate());
								mjr.setPackagename(missionDetail.getPackageName());
								SQLiteManger.getInstance().insertMissionListForAsk(mjr, 2);
							}
							Log.i("DownloadLink", "DownloadLink" + missionDetail.getDownloadLink());
							Log.i("DownloadType", "DownloadType" + missionDetail.getDownloadType());
							// The label is set before the content is shown, so the page never
							// appears with a stale label.
							buttonSetting();
							webView.loadUrl(missionDetail.getMissionDetail());
							scrollView.setVisibility(View.VISIBLE);
						}
						// The loading indicator is hidden whether or not the detail parsed;
						// onFailPostFinish below does nothing.
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public boolean isAuth() {
						return true;
					}

					@Override
					public void onHttpFinish(AsyncTaskResult result) {
						result.setObject(new Gson().fromJson(
								result.getContent(), MissionDetail.class));
					}

					@Override
					public void onFailPostFinish(AsyncTaskResult result) {
					}

					@Override
					public boolean isAnim() {
						return false;
					}

				});
		asyncTask.execute();
		setAsyncTask(asyncTask);
	}

	/**
	 * 下載任務API
	 */
	private void exeDownloadAsyncTask() {

		// The join URL is filled, in this order, with task ID, task type, the Wi-Fi MAC address,
		// the device ID and the subscriber ID.
		WifiManager manager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);

		WifiInfo info = manager.getConnectionInfo();
		String address = info.getMacAddress();
		TelephonyManager mngr = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);

		String url = String
				.format(context.getString(R.string.api_MissionJoin), mTaskID,
						mTaskType, address, mngr.getDeviceId(),
						mngr.getSubscriberId());

		BaseGETAsyncTask asyncTask = new BaseGETAsyncTask(getContext(), this,
				url, new BaseAsyncTaskListener() {
					@Override
					public boolean isAuth() {
						return true;
					}

					@Override
					public void onSuccessPostFinish(AsyncTaskResult result) {
						MissionJoinResponse missionJoinResponse = (MissionJoinResponse) result
								.getObject();

						// Only a parsed and successful join continues to downLoadAPP with that
						// response; anything else shows the failure dialog.
						if (missionJoinResponse != null && missionJoinResponse.isSucess()) {
							downLoadAPP(missionJoinResponse);
						} else {
							new OneButtonDialog().getDialog(
									getContext(),
									getContext().getString(
											R.string.dialog_mission_over_fail_text_2),
									false, null).show();
						}
					}

					@Override
					public void onHttpFinish(AsyncTaskResult result) {
						MissionJoinResponse missionJoinResponse = new Gson()
								.fromJson(result.getContent(),
										MissionJoinResponse.class);

						result.setObject(missionJoinResponse);

						// Only type 2 join responses are stored. They take gameOpenTime from the
						// loaded detail and are saved under its package name. This happens in
						// onHttpFinish, so the record exists before onSuccessPostFinish calls
						// downLoadAPP.
						if (missionJoinResponse != null && Integer.valueOf(missionJoinResponse.getTaskType()) == 2) {
							missionJoinResponse.setGameOpenTime(missionDetail.getGameOpenTime());
							Log.i("getEndDate", "getEndDate : " + missionJoinResponse.getEndDate());
							Log.i("getEndDate", "result Content : " + result.getContent());
							boolean isSave = SQLiteManger.getInstance().insertMissionList(missionJoinResponse, missionDetail.getPackageName());
							Log.i("isSave", "isSave : " + isSave);
						}

					}

					@Override
					public void onFailPostFinish(AsyncTaskResult result) {
					}

					@Override
					public boolean isAnim() {
						return true;
					}

				});
		asyncTask.execute();
		setAsyncTask(asyncTask);
	}

	/**
	 * 下載APP
	 */
	private void downLoadAPP(MissionJoinResponse missionJoinResponse) {
		// Download type 0 opens the store page for type 2 missions, and otherwise shows the
		// finished dialog only when no join response was given. Type 1 downloads inside the app,
		// type 2 opens the download link, and other values do nothing.
		switch (missionDetail.getDownloadType()) {
		case 0:
			if (Integer.valueOf(missionDetail.getTaskType()) == 2) {// 下載任務
				getActivity()
						.startActivity(
								new Intent(Intent.ACTION_VIEW, Uri
										.parse("market://details?id="
												+ missionDetail
														.getPackageName())));
			} else if(missionJoinResponse == null) {
				new OneButtonDialog().getDialog(
						getContext(),
						context.getString(R.string.dialog_mission_detail_finish_text),
						false, null).show();
			}
			break;
		case 1:
			new DownLoadAPP(getActivity(), missionDetail).StartDownLoad();
			break;
		case 2:
			getActivity().startActivity(
					new Intent(Intent.ACTION_VIEW,
							Uri.parse(missionDetail.getDownloadLink())));
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming, for example after installing or playing the game, re-reads local records for
		// the label; this is skipped until the detail has loaded, because buttonSetting
		// dereferences it.
		if (missionDetail != null) {
			buttonSetting();
		}
	}

	private void buttonSetting() {
		switch (mTaskType) {
		case 1: // 報到任務
			askButtonSetting();
			break;
		case 2: // 下載任務
			downloadButtonSetting();
			break;
		}
	}

	/**
	 * A claim mission's label depends only on mSuccess: claimed text if true, claim text if false.
	 */
	private void askButtonSetting() {
		if(mSuccess)
		{
			downloadButton.setText(content.getResources().getString(R.string.mission_detail_claimed));
		} else {
			downloadButton.setText(content.getResources().getString(R.string.mission_detail_getget));
		}
	}

	/**
	 * A claimed mission always shows open. With no record, or finish 0, it shows download. Finish
	 * 1 shows the points or play-time prompt if the package is listed, else download. Other finish
	 * values show open if listed, else download.
	 */
	private void downloadButtonSetting() {
		MissionJoinResponse data = SQLiteManger.getInstance()
				.selectMissionListByPackagename(missionDetail.getPackageName());
		if (mSuccess) {
			downloadButton.setText(content.getResources().getString(
					R.string.mission_detail_open));
		} else if(data != null){
			if (data.getFinish() == 0) {
				downloadButton.setText(content.getResources().getString(
						R.string.mission_detail_download));
			} else if (data.getFinish() == 1) {
				if (SQLiteManger.getInstance().isPackageExistInList(
						missionDetail.getPackageName())) {

					if (missionDetail.getGameOpenTime() > 0) {
						GamePlayTime gamePlayTime = new SharedPreferencesManger(getActivity()).getGamePlayTimeSec(String.valueOf(missionDetail.getTaskID()));
						// Zero stored play time means the game can be reported, so the label shows
						// the points, for example format(open2, 50) with 50 points.
						if (gamePlayTime.getTime() == 0) {
							downloadButton.setText(String.format(
									content.getResources().getString(
											R.string.mission_detail_open2),
									missionDetail.getPoint()));
						} else {
							String buttonString = content.getResources().getString(
									R.string.mission_detail_open_game_time);
							// Only package names containing the en or th variant strings get
							// gameOpenTime formatted into the label, for example format(text,
							// 300). Others use the string as it is.
							if (getActivity().getPackageName().contains("com.cymetec.bonusgift.en")
									|| getActivity().getPackageName().contains("com.cymetec.bonusgift.th")) {
								buttonString = String.format(buttonString, missionDetail.getGameOpenTime());
							}
							downloadButton.setText(buttonString);
						}
					} else {
						downloadButton.setText(String.format(
								content.getResources().getString(
										R.string.mission_detail_open2),
								missionDetail.getPoint()));
					}
				} else {
					downloadButton.setText(content.getResources().getString(
							R.string.mission_detail_download));
				}
			} else {
				if (SQLiteManger.getInstance().isPackageExistInList(
						missionDetail.getPackageName())) {
					downloadButton.setText(content.getResources().getString(
							R.string.mission_detail_open));
				} else {
					downloadButton.setText(content.getResources().getString(
							R.string.mission_detail_download));
				}
			}
		} else {
			downloadButton.setText(content.getResources().getString(
					R.string.mission_detail_download));
		}
	}

}
