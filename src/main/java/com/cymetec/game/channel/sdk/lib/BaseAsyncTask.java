/*
 * Runs one HTTP GET off the UI thread and reports the outcome to a BaseAsyncTaskListener.
 * onPreExecute shows a non-cancelable loading dialog when isAnim is true. doInBackground fetches
 * through BaseHttpRequest and passes a 200 result to onHttpFinish. onPostExecute then hides that
 * dialog and dispatches by status code: a 200 goes to onSuccessPostFinish, while code 0 and every
 * other code show an alert whose single button starts a fresh task with the same context, URL and
 * listener.
 */
package com.cymetec.game.channel.sdk.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.game.channel.sdk.cls.HttpReturnResult;

public class BaseAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult> {

	private Context context;
	private String url;
	private BaseAsyncTaskListener listener;
	private BaseDialog mDialog;

	public BaseAsyncTask(Context context, String url, BaseAsyncTaskListener listener) {
		this.context = context;
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		AsyncTaskResult asyncTaskResult =new AsyncTaskResult();
			Log.i("BaseAsyncTask", "HttpReturnResult getUrl : " + getUrl());
			HttpReturnResult httpReturnResult = BaseHttpRequest.getHttpResponse(getUrl());
			Log.i("BaseAsyncTask", "HttpReturnResult getHttpCode : " + httpReturnResult.getHttpCode());
			Log.i("BaseAsyncTask", "HttpReturnResult getContent : " + httpReturnResult.getContent());
			asyncTaskResult.setHttpCode(httpReturnResult.getHttpCode());
			asyncTaskResult.setContent(httpReturnResult.getContent());
			// onHttpFinish runs on the background thread
			if (httpReturnResult.getHttpCode() == 200) {
				getListener().onHttpFinish(asyncTaskResult);
			}
		return asyncTaskResult;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// mDialog is only created when isAnim returns true here, and onPostExecute asks isAnim
		// again before dismissing it.
		if(listener.isAnim()){
			mDialog = new BaseDialog().createDialog(context);
			mDialog.showDialog();
		}
	}

	@Override
	protected void onPostExecute(AsyncTaskResult asyncTaskResult) {
		super.onPostExecute(asyncTaskResult);
		if(listener.isAnim()){
		mDialog.dismissDialog();
		}
		Log.i("BaseAsyncTask", "AsyncTaskResult getHttpCode : " + asyncTaskResult.getHttpCode());
		// Every non-200 code, including 0, reaches onFailPostFinish before the switch below also
		// shows its alert.
		if (asyncTaskResult.getHttpCode() != 200) getListener().onFailPostFinish(asyncTaskResult);

		switch (asyncTaskResult.getHttpCode()) {
			case 200:
			getListener().onSuccessPostFinish(asyncTaskResult);
			break;
		case 0:
			new BaseAlertDialog().createAlertDialog(context, "連線失敗", "重試",
					new BaseAlertDialog.ButtonClickListener() {

						@Override
						public void onClick() {
							// A new task object is needed because an AsyncTask instance can be
							// executed only once.
							new BaseAsyncTask(getContext(), getUrl(), getListener()).execute();
						}
					}).showDialog();
			break;
		default:
			new BaseAlertDialog().createAlertDialog(context, "系統發生錯誤", "確定",
					new BaseAlertDialog.ButtonClickListener() {
				@Override
				public void onClick() {
					new BaseAsyncTask(getContext(), getUrl(), getListener()).execute();
				}
			}).showDialog();
			break;
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public BaseAsyncTaskListener getListener() {
		return listener;
	}

	public void setListener(BaseAsyncTaskListener listener) {
		this.listener = listener;
	}
}
