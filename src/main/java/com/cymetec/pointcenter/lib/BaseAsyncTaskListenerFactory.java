package com.cymetec.pointcenter.lib;

import com.cymetec.pointcenter.cls.AsyncTaskResult;

public interface BaseAsyncTaskListenerFactory {

	public abstract void onHttpFinish(AsyncTaskResult result);
	public abstract void onSuccessPostFinish(AsyncTaskResult result);
	public abstract void onFailPostFinish(AsyncTaskResult result);
	public abstract boolean isAnim();
	public abstract boolean isAuth();
	
	
}
