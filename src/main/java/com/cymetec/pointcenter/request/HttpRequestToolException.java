/*
 * Carries the outcome of a failed request: the HTTP status or TIME_OUT/CONNECT_ERROR marker, the
 * error body, a context and a retry task. It also turns that outcome into UI feedback.
 * switchException picks a handler by code, and the handlers are protected so that a subclass
 * passed into HttpRequestTool can replace them. The handlers use context, so setContext must be
 * called first, as HttpRequestToolAsyncTask does.
 */
package com.cymetec.pointcenter.request;

import android.content.Context;
import android.widget.Toast;

import com.cymetec.pointcenter.AccountFragment;
import com.cymetec.pointcenter.MainActivity;
import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.dialog.DialogButtonListener;
import com.cymetec.pointcenter.dialog.OneButtonDialog;
import com.cymetec.pointcenter.lib.AuthTokenManger;
import com.cymetec.pointcenter.lib.FragmentChangeManger;
import com.cymetec.pointcenter.lib.SQLiteManger;

import java.net.HttpURLConnection;

public class HttpRequestToolException extends Exception{
	/**
	 * 0 and -1 cannot collide with real HTTP status codes. CONNECT_ERROR has no case of its own
	 * and falls to the default branch.
	 */
	public final static int TIME_OUT = 0;
	public final static int CONNECT_ERROR = -1;

	private static final long serialVersionUID = -90132007606006009L;

	private int httpCode;
	private String resultContent;
	private HttpRequestToolAsyncTask asyncTask;
	private Context  context;
	
	public HttpRequestToolException(){
		super();
	}
	
	public HttpRequestToolException(String message, Throwable cause){
		super(message, cause);
	}
	
	public HttpRequestToolException(String message){
		super(message);
	}
	
	public HttpRequestToolException(Throwable cause){
		super(cause);
	}
	
	public int getHttpCode() {
		return httpCode;
	}

	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}
	
	public String getResultContent() {
		return resultContent;
	}

	public void setResultContent(String resultContent) {
		this.resultContent = resultContent;
	}
	
	public HttpRequestToolAsyncTask getAsyncTask() {
		return asyncTask;
	}

	public void setAsyncTask(HttpRequestToolAsyncTask asyncTask) {
		this.asyncTask = asyncTask;
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	// Dispatches the handling by HTTP status code; subclasses may override the handlers
	public void switchException(){
		switch(httpCode){
			case HttpURLConnection.HTTP_BAD_REQUEST:
				httpBadRequest(resultContent);
				break;
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				httpMovedTemp();
				break;
			case HttpURLConnection.HTTP_FORBIDDEN:
				httpForbidden();
				break;
      case HttpURLConnection.HTTP_MOVED_TEMP:
      	httpMovedTemp();
      	break;
			case HttpRequestToolException.TIME_OUT:
				// The retry button executes asyncTask, so setAsyncTask must have been called
				// first.
				timeOut(asyncTask);
				break;
			default:
				httpInternalError();
				break;
		}
	}
	
	/**
	 * The stored token is always cleared. Only when context is a MainActivity does it also switch
	 * to the account fragment, select tab 3, empty the mission_list table and show the relogin
	 * toast.
	 */
	protected void httpMovedTemp(){
		new AuthTokenManger().clearAuthToken(context);
		 if (context instanceof MainActivity) {
			FragmentChangeManger.getInstance().changeFragment(new AccountFragment(), null);
			((MainActivity)context).setCurrentTab(3);
			SQLiteManger.getInstance().clearTable("mission_list");
			Toast.makeText(context, context.getString(R.string.relogin), Toast.LENGTH_SHORT).show();
    }
	}
	
	/**
	 * Shows a dialog that cannot be dismissed without its single button; clicking retry executes
	 * the fresh task.
	 */
	protected void timeOut(final HttpRequestToolAsyncTask asyncTask){
		
		DialogButtonListener dialogButtonListener = new DialogButtonListener() {
			
			@Override
			public void onClick() {
				asyncTask.execute();
			}
			
			@Override
			public String getButtonText() {
				return context.getString(R.string.dialog_retry_button_text);
			}
		};
		
		new OneButtonDialog().getDialog(context , context.getString(R.string.http_time_out),
				false , dialogButtonListener).show();
	}
	
	protected void httpForbidden(){
		new OneButtonDialog().getDialog(context , context.getString(R.string.http_hack),
				false , null).show();
	}
	
	/**
	 * exceptionString is the error body and may be null when the response had no error stream.
	 */
	protected void httpBadRequest(String exceptionString){
		new OneButtonDialog().getDialog(context , exceptionString ,
				false , null).show();
	}
	
	protected void httpInternalError(){
		new OneButtonDialog().getDialog(context , context.getString(R.string.http_error) ,
				false , null).show();
	}
}
