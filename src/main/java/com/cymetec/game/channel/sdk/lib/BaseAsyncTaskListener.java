/*
 * Callbacks and flags a BaseAsyncTask consults: onHttpFinish is called only for status 200, before
 * onPostExecute. The two post callbacks and isAnim are called from the UI thread.
 */
package com.cymetec.game.channel.sdk.lib;

import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;

public interface BaseAsyncTaskListener {
	void onHttpFinish(AsyncTaskResult asyncTaskResult);
	void onSuccessPostFinish(AsyncTaskResult asyncTaskResult);
	void onFailPostFinish(AsyncTaskResult asyncTaskResult);
	boolean isAuth();
	boolean isAnim();
}
