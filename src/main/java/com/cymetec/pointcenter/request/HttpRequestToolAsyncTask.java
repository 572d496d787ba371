/*
 * Runs a listener's doInBackground off the main thread and delivers the outcome on it. A returned
 * value goes to listener.onPostExecute. A thrown HttpRequestToolException is given this task's
 * context and a fresh copy of the task, then handles itself through switchException. When
 * isUseAnim is true, a progress dialog is shown before the work and dismissed after.
 */
package com.cymetec.pointcenter.request;

import android.content.Context;
import android.os.AsyncTask;

import com.cymetec.pointcenter.dialog.AnimProgressDialog;

public class HttpRequestToolAsyncTask extends AsyncTask<Void, Void, HttpRequestToolResult>{

	private HttpRequestToolListener listener;
	/**
	 * Null when built with the two-argument constructor; Boolean.TRUE.equals treats null as false.
	 */
	private Boolean isUseAnim;
	private Context context;
	
	public HttpRequestToolAsyncTask(Context context , HttpRequestToolListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	public HttpRequestToolAsyncTask(Context context , Boolean isUseAnim , HttpRequestToolListener listener){
		this.isUseAnim = isUseAnim;
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	protected HttpRequestToolResult doInBackground(Void... values) {
		HttpRequestToolResult result = new HttpRequestToolResult();
		try{
			result.setUserCustomResult(listener.doInBackground());
		}catch(HttpRequestToolException e){
			e.setContext(context);
			result.setException(e);
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		if(Boolean.TRUE.equals(isUseAnim))
			AnimProgressDialog.getDialog().show();
		listener.onPreExecute();
	}

	@Override
	protected void onPostExecute(HttpRequestToolResult result) {
		if(Boolean.TRUE.equals(isUseAnim))
			AnimProgressDialog.getDialog().dismiss();
		
		if(result.getException() == null)
			listener.onPostExecute(result.getUserCustomResult());
		else{
			// A new task is built because an AsyncTask can execute only once. The timeout dialog's
			// retry button runs this copy.
			result.getException().setAsyncTask(new HttpRequestToolAsyncTask(context , isUseAnim , listener));
			result.getException().switchException();
		}
	}
}
