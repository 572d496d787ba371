/*
 * No-op adapter for BaseAsyncTaskListenerFactory: every callback does nothing and every flag
 * returns false, so subclasses override only what they need. It also adds isOrder and
 * specialTimeOutDialogListener, which the interface does not declare.
 */
package com.cymetec.pointcenter.lib;

import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;

public class BaseAsyncTaskListener implements BaseAsyncTaskListenerFactory {
	
    @Override
    public void onHttpFinish( AsyncTaskResult result ) { }

    @Override
    public void onSuccessPostFinish( AsyncTaskResult result ) { }
    
    @Override
    public void onFailPostFinish( AsyncTaskResult result ) { }
    
    @Override
    public boolean isAnim() {
        return false;
    }
    
    @Override
    public boolean isAuth() {
        return false;
    }
    
    /**
     * For Order JSON 
     */
    public boolean isOrder(){
    	return false;
    }
    
    /**
     * Empty hook outside the interface that subclasses may override.
     */
    public void specialTimeOutDialogListener() { }
    
}
