/*
 * Shows a user's sign-in streak as a column of day rows and lets them sign in for today. After the
 * activity is created, runCheckSign fetches the sign-in task and stores it in mTaskSignin. showDay
 * then paints each row as finished or closed, and TranslateMain drops the rows in one after
 * another before animating the button. The button posts a sign-in for mTaskSignin's task ID and,
 * on HTTP 200, marks the row at the current streak position as finished. dayArrayList is built
 * once in onCreateView and shared by all of these steps.
 */
package com.cymetec.pointcenter.mission;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.cymetec.pointcenter.BaseFragment;
import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.animation.ScaleButton;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.ErrorMessage;
import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.cls.TaskSignin;
import com.cymetec.pointcenter.dialog.AnimProgressDialog;
import com.cymetec.pointcenter.dialog.DialogButtonListener;
import com.cymetec.pointcenter.dialog.OneButtonDialog;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.BasePOSTAsyncTask;
import com.cymetec.pointcenter.lib.SharedPreferencesManger;

import java.util.ArrayList;

public class SignFragment extends BaseFragment {

	//簽到物件
	protected TaskSignin mTaskSignin;

	//簽到按鈕
	private Button mButton;

	//動畫元件
	private RelativeLayout mRelativeLayout;

	//Handler
	private Handler mHandler;

	//day清單
	private ArrayList<View> dayArrayList;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_sign, container, false);

		mButton = (Button) view.findViewById(R.id.sign_button);
		mRelativeLayout = (RelativeLayout) view.findViewById(R.id.action_relativeLayout);


		// Entry 0 of the string array is skipped and each later entry becomes one day row, so an
		// array of eight strings yields seven rows.
		String[] signArray = getContext().getResources().getStringArray(R.array.sign_string_array);
		dayArrayList = new ArrayList<>();

		for(int i = 1 ; i < signArray.length; i++){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// Passing the parent with attachToRoot false gives the row layout attributes without
			// attaching it, so it can be added below with its own params and BELOW rule.
			View itemView = inflater.inflate(R.layout.fragment_sign_item, mRelativeLayout, false);

			TextView textView = (TextView) itemView.findViewById(R.id.title_textView);
			textView.setText(signArray[i]);
			// Each row needs a distinct ID because the next row's BELOW rule points at it. Since i
			// only increases, the IDs never repeat within this loop.
			itemView.setId(441 + i);

			// The first row has no BELOW rule and sits at the top, and every later row is placed
			// under the row added just before it.
			if(dayArrayList.size() > 0){
				params.addRule(RelativeLayout.BELOW, dayArrayList.get(dayArrayList.size() - 1).getId());
			}

			// Rows start hidden, and showDay and TranslateMain make them visible once the task
			// data has loaded.
			itemView.setVisibility(View.GONE);
			dayArrayList.add(itemView);
			mRelativeLayout.addView(itemView, params);
		}

		// Going backwards leaves row 0 on top of the drawing order and each row above the one
		// after it. A row that slides down from one row height above its slot therefore passes
		// beneath the rows already shown.
		for(int i = dayArrayList.size() - 1 ; i >= 0 ; i--){
			dayArrayList.get(i).bringToFront();
		}


		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The API string is a format pattern that receives the task ID, which comes from
				// the mTaskSignin that runCheckSign fills.
				String apiStr = getContext().getString(R.string.api_TaskSigninJoin);
				apiStr = String.format(apiStr, mTaskSignin.getTaskID());

				BaseAsyncTaskListener listener = new BaseAsyncTaskListener() {

					@Override
					public void onHttpFinish(AsyncTaskResult asyncTaskResult) {
						super.onHttpFinish(asyncTaskResult);
					}

					@Override
					public void onSuccessPostFinish(AsyncTaskResult asyncTaskResult) {

						// Only HTTP 200 counts as a completed sign-in, and other success codes
						// change nothing on screen.
						if (asyncTaskResult.getHttpCode() == 200) {
							//show
							new OneButtonDialog().getDialog(getContext(), getContext().getString(R.string.sign_ok), false, null).show();

							sendGoogleAnalytics(new GoogleAnalytics(GoogleAnalytics.Category.MISSION, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.MISSION_SIGN, null));



							/*簽到動態*/

							int showIndex = mTaskSignin.getContinueDay();

							// getContinueDay is used as a zero-based index. With a streak of 2,
							// rows 0 and 1 are already finished, so row 2 is marked and its icon
							// becomes day3_finished. If the streak already covers every row, no
							// row changes.
							if (dayArrayList.size() > showIndex){
								View signView = dayArrayList.get(showIndex);
								signView.setVisibility(View.INVISIBLE);

								TextView titleTextView = (TextView) signView.findViewById(R.id.title_textView);
								final ImageView iconImageView = (ImageView) signView.findViewById(R.id.icon_imageView);
								final ImageView finishImageView = (ImageView) signView.findViewById(R.id.finish_imageView);

								titleTextView.setTextColor(getContext().getResources().getColor(R.color.word_red));

								int resImageID = getContext().getResources().getIdentifier("day" + (showIndex + 1 ) + "_finished", "drawable", getContext().getPackageName());
								iconImageView.setImageResource(resImageID);
								finishImageView.setVisibility(View.VISIBLE);
								signView.setVisibility(View.VISIBLE);
							}

							//AppsFlyer簽到事件
                            SharedPreferencesManger.FacebookUserInfo userInfo = new SharedPreferencesManger(getContext()).getFacebookUserInfo();
                            // The tracking event is sent only when a Facebook user is stored in
                            // preferences, and it carries that user's ID.
                            if(userInfo != null)
                                AppsFlyerLib.sendTrackingWithEvent(getContext().getApplicationContext(), "sign_in", "FBID : " + userInfo.getUserId());
						}

					}

					@Override
					public void onFailPostFinish(AsyncTaskResult asyncTaskResult) {
						// Only a 400 response body is parsed as an ErrorMessage and shown. Other
						// failure codes show no dialog here.
						if (asyncTaskResult.getHttpCode() == 400) {
							ErrorMessage errorMessage = new Gson().fromJson(asyncTaskResult.getContent(), ErrorMessage.class);
							new OneButtonDialog().getDialog(getContext(), errorMessage.getMessage(), false, null).show();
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

				};

				BasePOSTAsyncTask http = new BasePOSTAsyncTask(getContext(), apiStr, null, listener);
				http.execute();
				setAsyncTask(http);
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		runCheckSign();
	}

	private void showDay(){

		// A task ID of 0 means there is no sign-in task. In that case the rows stay hidden and the
		// dialog's button leaves this screen.
		if (mTaskSignin.getTaskID() == 0  ){

			OneButtonDialog oneButtonDialog = new OneButtonDialog();
			oneButtonDialog.getDialog(getContext(), getContext().getString(R.string.no_sign), false,
                    new DialogButtonListener() {
                        @Override
                        public String getButtonText() {
                            return null;
                        }

                        @Override
                        public void onClick() {
                            getActivity().onBackPressed();
                        }
                    }).show();

		}
		else {
			// Rows with an index below the streak are drawn as finished and the rest as closed.
			// For a streak of 3, rows 0 to 2 use day1_finished to day3_finished with a red title
			// and finish mark, and row 3 onwards uses day4_close and later.
			int day = mTaskSignin.getContinueDay();

			for (int i = 0; i < dayArrayList.size(); i++) {

				View item = dayArrayList.get(i);
				int index = i + 1;

				TextView titleTextView = (TextView) item.findViewById(R.id.title_textView);
				ImageView iconImageView = (ImageView) item.findViewById(R.id.icon_imageView);
				ImageView finishImageView = (ImageView) item.findViewById(R.id.finish_imageView);

				int imgRes;

				if (i < day){
					imgRes = getContext().getResources().getIdentifier("day" + index + "_finished", "drawable", getContext().getPackageName());
					titleTextView.setTextColor(getContext().getResources().getColor(R.color.word_red));

					finishImageView.setVisibility(View.VISIBLE);
				}
				else {
					imgRes = getContext().getResources().getIdentifier("day" + index + "_close", "drawable", getContext().getPackageName());
				}

				iconImageView.setImageResource(imgRes);
			}

            // The progress dialog is dismissed only after the rows are painted, and the drop-in
            // animation then starts from row 0.
            AnimProgressDialog.getDialog().dismiss();
			new TranslateMain(dayArrayList).run();
		}
	}

	private void runCheckSign() {

		String apiStr = getContext().getString(R.string.api_TaskSignin);

		BaseAsyncTaskListener listener = new BaseAsyncTaskListener() {

			@Override
			public void onHttpFinish(AsyncTaskResult asyncTaskResult) {
				// Parsing happens in onHttpFinish and the TaskSignin is stored on the result, so
				// onSuccessPostFinish only has to read it back.
				asyncTaskResult.setObject(new Gson().fromJson(asyncTaskResult.getContent(), TaskSignin.class));
			}

			@Override
			public void onSuccessPostFinish(AsyncTaskResult asyncTaskResult) {

				// mTaskSignin must be set before showDay, which reads its task ID and streak. The
				// sign button's handler also reads it.
				mTaskSignin = (TaskSignin) asyncTaskResult.getObject();


				sendGoogleAnalytics(new GoogleAnalytics(GoogleAnalytics.Category.MISSION, GoogleAnalytics.Action.ACCESS, GoogleAnalytics.Label.MISSION_SIGN, null));
				showDay();
			}

			@Override
			public boolean isAnim() {
				return true;
			}

			@Override
			public boolean isAuth() {
				return true;
			}
		};

		BaseGETAsyncTask http = new BaseGETAsyncTask(getContext(), this, apiStr, listener);
		http.execute();
		setAsyncTask(http);
	}

	/**
	 * Animates the rows one at a time. Its i field is both the count of finished animations and
	 * the index of the next row to animate.
	 */
	private class TranslateMain{

		//動畫完成次数
		private int i = 0;

		//动画列表
		private ArrayList<View> arrayList;
		private TransToShowListener listener = new TransToShowListener();

		public TranslateMain(ArrayList<View> arrayList){
			this.arrayList = arrayList;
		}

		public void run(){

			if (arrayList != null){

				// Each call animates only row i. The listener's onAnimationEnd calls run again for
				// the next row, which chains the rows together.
				View itemView = arrayList.get(i);

				float itemMarginTop = getContext().getResources().getDimensionPixelSize(R.dimen.sign_item_height);
				itemMarginTop = -itemMarginTop;

				// The row moves in 200 ms from one row height above its slot (a negative Y offset)
				// down to its place, and fill-after keeps it at the end position.
				TranslateAnimation trans = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, itemMarginTop, Animation.ABSOLUTE, 0);
				//设置动画时间
				trans.setDuration(200);
				trans.setFillEnabled(true);
				//设置保持动画最后的状态
				trans.setFillAfter(true);
				// ZORDER_BOTTOM draws the moving row beneath other content during the animation,
				// matching the drawing order set up in onCreateView.
				trans.setZAdjustment(Animation.ZORDER_BOTTOM);
				//Listener
				trans.setAnimationListener(listener);
				//显示
				itemView.setVisibility(View.VISIBLE);
				//执行动画
				itemView.startAnimation(trans);

			}
 		}

		class TransToShowListener implements Animation.AnimationListener{

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			/**
			 * When the animation that just ended belongs to the last row, the button's scale
			 * animation starts. Then i advances, and the next row is animated while any remain.
			 */
			@Override
			public void onAnimationEnd(Animation animation) {

				//最後一項完成後執行按鈕動畫
				if ( arrayList.size() == i + 1 ){
					ScaleButton scaleButton = new ScaleButton(null, mButton);
					scaleButton.runAnim(false);
				}

				i++;

				if (i < arrayList.size())
					run();
			}
		}

	}

}
