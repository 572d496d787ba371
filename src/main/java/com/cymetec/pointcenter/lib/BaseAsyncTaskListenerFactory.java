/*
 * Callback contract for HTTP tasks: a raw-response hook, success and failure hooks, and two
 * boolean flags, isAnim and isAuth, that each listener chooses.
 */
package com.cymetec.pointcenter.lib;

import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;

public interface BaseAsyncTaskListenerFactory {

	public abstract void onHttpFinish(AsyncTaskResult result);
	public abstract void onSuccessPostFinish(AsyncTaskResult result);
	public abstract void onFailPostFinish(AsyncTaskResult result);
	public abstract boolean isAnim();
	public abstract boolean isAuth();
	
	
}
