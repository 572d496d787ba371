/*
 * Loads the new-user task from the server, saves whether it should be shown, and renders it as a
 * header plus four numbered mission rows. runCheckTiro issues a GET through
 * HttpRequestToolAsyncTask, and onPostExecute parses the response into mTiro. makeView then reads
 * mTiro to fill the header and, through addMissionText, the rows. Unfinished rows get IDs and
 * route taps through onClick, which opens the sign, download or demand fragment or shows an invite
 * dialog. The sign path first requires a login.
 */
package com.cymetec.pointcenter.mission;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.pointcenter.BaseFragment;
import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.cls.Tiro;
import com.cymetec.pointcenter.dialog.DialogButtonListener;
import com.cymetec.pointcenter.dialog.OneButtonDialog;
import com.cymetec.pointcenter.lib.ActivityActionView;
import com.cymetec.pointcenter.lib.AuthTokenManger;
import com.cymetec.pointcenter.lib.DateToolLibary;
import com.cymetec.pointcenter.lib.FacebookManger;
import com.cymetec.pointcenter.lib.FragmentChangeManger;
import com.cymetec.pointcenter.lib.SharedPreferencesManger;
import com.cymetec.pointcenter.request.HttpRequestTool;
import com.cymetec.pointcenter.request.HttpRequestToolAsyncTask;
import com.cymetec.pointcenter.request.HttpRequestToolException;
import com.cymetec.pointcenter.request.HttpRequestToolListener;

public class TiroFragment extends BaseFragment implements View.OnClickListener {

	private View mRootLayout;
	private ImageView mIcon;
	private TextView mTitle;
	private TextView mSubTitle;
	private TextView mDate;

	private ViewGroup mMissionLayout;
	private Tiro mTiro;

	/**
	 * These view IDs are given only to unfinished mission rows, and onClick switches on them to
	 * decide where a tap leads. Row 3 gets DEMAND and row 4 gets INVITE, so the constant values do
	 * not follow the row order.
	 */
	private static final int SIGN = 122;
	private static final int DOWNLOAD = 123;
	private static final int INVITE = 124;
	private static final int DEMAND = 125;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_tiro, container, false);

		mRootLayout = view.findViewById(R.id.root_layout);
		mIcon = (ImageView) view.findViewById(R.id.icon_imageView);
		mTitle = (TextView) view.findViewById(R.id.title);
		mSubTitle = (TextView) view.findViewById(R.id.subTitle);
		mDate = (TextView) view.findViewById(R.id.date);
		mMissionLayout = (ViewGroup) view.findViewById(R.id.mission_layout);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		runCheckTiro();
	}

	private void runCheckTiro() {

		// The request runs in doInBackground, and onPostExecute parses its result into mTiro
		// before the view is built.
		final HttpRequestToolAsyncTask runCheckTiroAsyncTask = new HttpRequestToolAsyncTask(getContext(), true, new HttpRequestToolListener() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object object) {

				// The result is turned into a string before Gson parses it. The task's isShow flag
				// is then saved to preferences before the view is built.
				mTiro = new Gson().fromJson(String.valueOf(object), Tiro.class);

				//标记是否有新手任务
				new SharedPreferencesManger(getContext()).setTiro(mTiro.isIsShow());

				makeView();
			}

			@Override
			public Object doInBackground() throws HttpRequestToolException {

				HttpRequestTool httpRequestTool = new HttpRequestTool();

				String api = getContext().getResources().getString(R.string.api_GetTaskNewUser);

				return httpRequestTool.send(api, HttpRequestTool.HTTPMethod.METHOD_GET, true);

			}
		});

		setAsyncTask(runCheckTiroAsyncTask);
		runCheckTiroAsyncTask.execute();

	}

	private void makeView() {

		// The header and the four rows are filled in a fixed order, 1 to 4, and the root layout is
		// made visible only at the end.
		ImageLoader.getInstance().displayImage(mTiro.getImages(), mIcon);
		mTitle.setText(mTiro.getTitle());
		mSubTitle.setText(mTiro.getSubTitle());
		mDate.setText(String.format(getContext().getResources().getString(R.string.tiro_end_date), DateToolLibary.getFormatDate(mTiro.getEffectiveDate())));
		addMissionText(mTiro.isTaskSign(), 1, getContext().getString(R.string.tiro_mission_1));
		addMissionText(mTiro.isTaskDownload(), 2, getContext().getString(R.string.tiro_mission_2));
		addMissionText(mTiro.isTaskDemand(), 3, getContext().getString(R.string.tiro_mission_3));
		addMissionText(mTiro.isTaskInvite(), 4, getContext().getString(R.string.tiro_mission_4));

		mRootLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Completed missions use a separate layout with no ID or click listener, so tapping them does
	 * nothing. Unfinished rows get an ID from index (1 SIGN, 2 DOWNLOAD, 3 DEMAND, 4 INVITE) and
	 * this fragment as their listener. The index is also shown as the step number.
	 */
	private View addMissionText(boolean isFinish ,int index, String text) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, getContext().getResources().getDimensionPixelSize(R.dimen.base_10dp), 0, getContext().getResources().getDimensionPixelSize(R.dimen.base_15dp));


		View itemView;

		if(isFinish){

			// Inflating with a null parent means the row's own root layout params are not applied.
			// The params built above, with top and bottom margins from dimension resources, are
			// passed to addView instead.
			itemView = getInflater().inflate(R.layout.fragment_tiro_complete_item, null);

		}
		else{

			itemView = getInflater().inflate(R.layout.fragment_tiro_item, null);

			//添加ID
			switch (index) {
				case 1:
					itemView.setId(SIGN);
					break;
				case 2:
					itemView.setId(DOWNLOAD);
					break;
				case 3:
					itemView.setId(DEMAND);
					break;
				case 4:
					itemView.setId(INVITE);
					break;
			}

			//Click
			itemView.setOnClickListener(this);

		}


		TextView stepTextView = (TextView) itemView.findViewById(R.id.step);
		stepTextView.setText(String.valueOf(index));

		TextView textView = (TextView) itemView.findViewById(R.id.mission_text);
		textView.setText(text);

		mMissionLayout.addView(itemView, params);

		return itemView;
	}

	@Override
	public void onClick(final View v) {

		Fragment tmpFragment = null;

		// A tap either opens another fragment through tmpFragment or, for INVITE, shows a dialog
		// and leaves tmpFragment null, so no fragment change happens.
		switch (v.getId()) {
			case SIGN:

				// Without a stored auth token the sign-in page is not opened. A Facebook login
				// dialog is shown instead, and on completion onClick runs again with the same view
				// so the token check repeats.
				if(!new AuthTokenManger().existsAuthToken(getContext())){

					new FacebookManger().LoginDialog((Activity) getContext(), new FacebookManger.OnCompleteListener() {
						@Override
						public void exe() {
							onClick(v);
						}
					});

					return;
				}

				tmpFragment = new SignFragment();
				break;
			case DOWNLOAD:
				tmpFragment = new DownloadFragment();
				break;
			case DEMAND:
				tmpFragment = new DemandFragment();
				break;

			case INVITE:

				// The dialog's button opens the url_fb resource in a browser.
				new OneButtonDialog().getDialog(getActivity(), getResources().getString(R.string.tiro_invite), false, new DialogButtonListener() {
					@Override
					public void onClick() {
						new ActivityActionView().startBrowser(getActivity(),
								Uri.parse(getActivity().getResources().getString(R.string.url_fb)));
					}

					@Override
					public String getButtonText() {
						return getResources().getString(R.string.tiro_go_button);
					}
				}).show();

				break;

		}

		// Only the download, demand and logged-in sign paths reach here with a fragment, which is
		// passed with this one to FragmentChangeManger.
		if (tmpFragment != null) {

			FragmentChangeManger.getInstance().hideFragment(TiroFragment.this, tmpFragment,null);
		}
	}
}
