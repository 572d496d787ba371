/*
 * Reports a finished mission to the MissionOver API, whose URL is formatted from the game id, task
 * id and task type, and shows the outcome in a one-button dialog. The string-argument version
 * parses the response in onHttpFinish and reads the parsed object on success. If the status is
 * true, it deletes the local mission rows for that game id. The MissionJoinResponse version parses
 * on success instead and marks the local mission with state 2. On a confirmed completion, both
 * send an AppsFlyer event carrying the Facebook user id when one is stored. Failed requests are
 * ignored in both versions.
 */
package com.cymetec.pointcenter.lib;

import android.content.Context;
import android.os.AsyncTask;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.cymetec.pointcenter.R;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.MissionJoinResponse;
import com.cymetec.pointcenter.cls.MissionOverResponse;
import com.cymetec.pointcenter.dialog.OneButtonDialog;
import com.cymetec.pointcenter.dialog.OneButtonSystemDialog;

public class MissionOver {
    private Context context;
    private MissionJoinResponse data;

    public MissionOver(Context context){
        this.context = context;
    }

    /**
     * The three values fill the API URL format in order: Gid, taskID, taskType.
     */
    public void exeMissionOver(final String Gid,final String taskID,final String taskType){
        BaseGETAsyncTask baseGETAsyncTask = new BaseGETAsyncTask(getContext(),null,String.format(getContext().getString(R.string.api_MissionOver),Gid,taskID,taskType)
                ,new BaseAsyncTaskListener() {
            @Override
            public void onSuccessPostFinish(final AsyncTaskResult asyncTaskResult) {
                // ** 刪除本地端任務資料
                MissionOverResponse missionOverResponse = (MissionOverResponse)asyncTaskResult.getObject();
                // Only a true status deletes local data; otherwise the server's message is shown
                // and the local rows stay.
                if(missionOverResponse.isStatus()){
                    (new OneButtonDialog()).getDialog(getContext(),
                            getContext().getString(R.string.dialog_mission_over_success_text),
                            false,null).show();
                    //** 任務完成****//
                    SharedPreferencesManger.FacebookUserInfo facebookUserInfo = (new SharedPreferencesManger(getContext())).getFacebookUserInfo();
                    if(facebookUserInfo != null){
                        //*Value + facebook id **/
                        AppsFlyerLib.sendTrackingWithEvent(getContext().getApplicationContext(), "DLmission_completed", "FBID : "+facebookUserInfo.getUserId());
                    }
                    SQLiteManger.getInstance().deleteMissionListByGID(Gid);
                }else{
                    (new OneButtonDialog()).getDialog(getContext(),
                            missionOverResponse.getMessage(),false,null).show();
                }
            }
            @Override
            public void onHttpFinish(AsyncTaskResult asyncTaskResult) {
                // This result is stored on asyncTaskResult so that onSuccessPostFinish can cast
                // getObject() to MissionOverResponse.
                asyncTaskResult.setObject((new Gson()).fromJson(asyncTaskResult.getContent(), MissionOverResponse.class));
            }

            @Override
            public void onFailPostFinish(AsyncTaskResult asyncTaskResult) {

            }

            @Override
            public boolean isAuth() {
                return true;
            }

            @Override
            public boolean isAnim() {
                return false;
            }
        });
        baseGETAsyncTask.execute();
    }

    /**
     * 直接改SQLite狀態 執行網路任務
     * @param missionJoinResponse
     */
    @SuppressWarnings("unchecked")
    public AsyncTask exeMissionOver(MissionJoinResponse missionJoinResponse){
        // The response is kept in a field so the listener can pass it to updateMissionList; each
        // call overwrites it, so concurrent calls on one instance share the latest value.
        data = missionJoinResponse;
        BaseGETAsyncTask baseGETAsyncTask = new BaseGETAsyncTask(context,null,String.format(context.getResources().getString(R.string.api_MissionOver)
                ,data.getGid(),data.getTaskID(),data.getTaskType())
                ,new BaseAsyncTaskListener() {
            @Override
            public void onSuccessPostFinish(AsyncTaskResult asyncTaskResult) {
                MissionOverResponse missionOverResponse = (new Gson()).fromJson(asyncTaskResult.getContent(), MissionOverResponse.class);
                // ** 將本地端任務狀態改變
                if(missionOverResponse.isStatus()) {
                    // The tracking event is sent only when the type is 1; any other type shows the
                    // second failure text.
                    if (missionOverResponse.getType() == 1) {// 1代表任務成功
                        (new OneButtonSystemDialog()).getDialog(context, context.getResources().getString(R.string.dialog_mission_over_success_text), false, null).show();
                        //** 任務完成*****//
                        SharedPreferencesManger.FacebookUserInfo facebookUserInfo = (new SharedPreferencesManger(getContext())).getFacebookUserInfo();
                        if(facebookUserInfo != null){
                            //*Value + facebook id **/
                            AppsFlyerLib.sendTrackingWithEvent(getContext().getApplicationContext(), "DLmission_completed", "FBID : "+facebookUserInfo.getUserId());
                        }
                    }else{
                        (new OneButtonSystemDialog()).getDialog(context, context.getResources().getString(R.string.dialog_mission_over_fail_text_2), false, null).show();
                    }
                    // Runs for every true status, whatever the type, so a failed type still
                    // updates the local mission.
                    SQLiteManger.getInstance().updateMissionList(data,2);
                }else{
                    (new OneButtonSystemDialog()).getDialog(context, missionOverResponse.getMessage(), false, null).show();
                }
            }

            @Override
            public void onHttpFinish(AsyncTaskResult asyncTaskResult) {
            }

            @Override
            public void onFailPostFinish(AsyncTaskResult asyncTaskResult) {

            }

            @Override
            public boolean isAuth() {
                return true;
            }

            @Override
            public boolean isAnim() {
                return false;
            }
        });
        baseGETAsyncTask.execute();
        // The task is returned so the caller can track or cancel it.
        return baseGETAsyncTask;
    }

    public Context getContext(){
        return context;
    }
}
