/*
 * Shows one consecutive-open task. After the activity is created it fetches the task detail by the
 * task id, then fills the header, one row per required day, the description and the action button
 * label, and plays an entrance animation. The button either downloads the target app or, when its
 * package is in the local SQLite list, posts a join request. On success the join launches the app
 * and, one second later, advances the day rows in place. mTaskContinueDetail is set only in the
 * GET success callback, and the rendering and button methods all read it, so they depend on that
 * request having finished.
 */
package com.cymetec.pointcenter.mission;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.pointcenter.BaseFragment;
import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.animation.ScaleButton;
import com.cymetec.pointcenter.animation.TranslateMain;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.ErrorMessage;
import com.cymetec.pointcenter.cls.MissionDetail;
import com.cymetec.pointcenter.cls.TaskContinueDetail;
import com.cymetec.pointcenter.dialog.OneButtonDialog;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.BasePOSTAsyncTask;
import com.cymetec.pointcenter.lib.DateToolLibary;
import com.cymetec.pointcenter.lib.DownLoadAPP;
import com.cymetec.pointcenter.lib.SQLiteManger;

import java.util.ArrayList;
import java.util.List;

/**
 * 連續開啟任務
 */
public class ContinueOpenFragment extends BaseFragment {

    /**
     * Holds the detail from the last GET. It stays null until runCheckOpen succeeds, which is why
     * onResume checks it before use.
     */
    protected TaskContinueDetail mTaskContinueDetail;
    private LinearLayout mTopLinearLayout;
    private LinearLayout mCompleteLinearLayout;
    private TextView mDescriptionTextView;
    private LinearLayout mRemidLinearLayout;

    //連續開啟資訊
    private ImageView mIconImageView;
    private TextView mTitleTextView;
    private TextView mDateTextView;
    private Button mActionButton;
    /**
     * Holds the inflated day rows in order, so index i is day i + 1. The dash separators go into
     * the layout but not into this list, so these indices differ from the child indices of
     * mCompleteLinearLayout.
     */
    private List<View> mCompleteList = new ArrayList<View>() ;
    /**
     * Runs the one-second delayed row update after a successful join.
     */
    private Handler mHandler = new Handler();
    /**
     * Task id read from the BUNDLE_TASKID_KEY entry and written back in onSaveInstanceState, so it
     * survives recreation.
     */
    private int mTaskID ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence, so a recreated fragment keeps its id. On first creation
        // the arguments must carry the key, as ContinueOpenListFragment sets it.
        if (savedInstanceState != null) {
            mTaskID = savedInstanceState.getInt("BUNDLE_TASKID_KEY");
        } else {
            mTaskID = getArguments().getInt("BUNDLE_TASKID_KEY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("BUNDLE_TASKID_KEY",mTaskID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open, container, false);

        mTopLinearLayout = (LinearLayout) view.findViewById(R.id.top_linearLayout);
        mCompleteLinearLayout = (LinearLayout) view.findViewById(R.id.complete_linearLayout);
        mDescriptionTextView = (TextView) view.findViewById(R.id.description_textView);
        mRemidLinearLayout = (LinearLayout) view.findViewById(R.id.remid_linearLayout);

        mIconImageView=(ImageView)view.findViewById(R.id.icon_imageView);
        mTitleTextView=(TextView)view.findViewById(R.id.title_textView);
        mDateTextView=(TextView)view.findViewById(R.id.date_textView);
        mActionButton=(Button)view.findViewById(R.id.action_button);
        // Installed state is checked at click time, so an app installed after the page loaded
        // leads to the join path. runSignOpen still stops if the detail carries a server message.
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SQLiteManger.getInstance().isPackageExistInList(mTaskContinueDetail.getPackageName())){
                    runSignOpen();
                }else{
                    downLoadAPP();
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The detail request starts here, after onCreateView, because its callback writes into the
        // views bound there.
        runCheckOpen();

    }

    /**
     * Posts the join for mTaskID, but only when showFail finds no server message in the detail.
     */
    private void runSignOpen() {
        if(!showFail()) {
            String url = String.format(getContext().getString(R.string.api_TaskContinueJoin), mTaskID);
            BasePOSTAsyncTask asyncTask = new BasePOSTAsyncTask(getContext(), url, null, new BaseAsyncTaskListener() {
                @Override
                public void onSuccessPostFinish(AsyncTaskResult result) {
                    // The target app is started first; the dialog or delayed row update below then
                    // runs in this fragment.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(mTaskContinueDetail.getPackageName());
                    startActivity(intent);
                    // Handles the case where the count already equals the total, e.g. ContinueDay
                    // 7 of TExtraDays 7. Nothing is incremented and only the finish dialog is
                    // shown.
                    if(mTaskContinueDetail.getContinueDay()==mTaskContinueDetail.getTExtraDays()) {
                        OneButtonDialog oneButtonDialog = new OneButtonDialog();
                        oneButtonDialog.getDialog(getActivity(), getResources().getString(R.string.dialog_mission_detail_finish_text), false, null).show();
                    }else{
                        // After one second the local count is advanced by one instead of
                        // refetching. For example, ContinueDay 2 of 5 becomes 3, row index 2 (day
                        // 3) is marked finished, and row index 3 (day 4) becomes current.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Rechecked inside the runnable so that, if two delayed updates
                                // are queued, the second cannot push the count past TExtraDays.
                                if(mTaskContinueDetail.getContinueDay()!=mTaskContinueDetail.getTExtraDays()) {
                                    Resources resources = getContext().getResources();
                                    mTaskContinueDetail.setContinueDay(mTaskContinueDetail.getContinueDay() + 1);
                                    int continueDay = mTaskContinueDetail.getContinueDay();
                                    // The row for the new count exists only while the count is at
                                    // most the number of rows. For example, count 3 needs at least
                                    // 3 rows.
                                    if (mCompleteList.size() >= continueDay) {
                                        View view = mCompleteList.get(continueDay - 1);

                                        TextView mDateTextView = (TextView) view.findViewById(R.id.date_textView);
                                        TextView mSignTextView = (TextView) view.findViewById(R.id.sign_textView);
                                        ImageView mFinishImageView = (ImageView) view.findViewById(R.id.finish_imageView);
                                        view.findViewById(R.id.current_imageView).setVisibility(View.GONE);

                                        mDateTextView.setTextColor(resources.getColor(R.color.word_gray));
                                        mSignTextView.setTextColor(resources.getColor(R.color.word_gray));
                                        mSignTextView.setText(resources.getString(R.string.open_finish));
                                        mFinishImageView.setVisibility(View.VISIBLE);
                                    }
                                    // The following row exists only when count + 1 is within the
                                    // row list. On the last day this block is skipped, so no row
                                    // is left marked current.
                                    if (mCompleteList.size() >= continueDay+1) {
                                        View view = mCompleteList.get(continueDay);

                                        TextView mDateTextView = (TextView) view.findViewById(R.id.date_textView);
                                        TextView mSignTextView = (TextView) view.findViewById(R.id.sign_textView);
                                        ImageView mFinishImageView = (ImageView) view.findViewById(R.id.finish_imageView);
                                        view.findViewById(R.id.current_imageView).setVisibility(View.VISIBLE);

                                        mSignTextView.setText(resources.getString(R.string.open_wait));
                                        mDateTextView.setTextColor(resources.getColor(R.color.open_arrow_color));
                                        mSignTextView.setTextColor(resources.getColor(R.color.open_arrow_color));
                                        mFinishImageView.setVisibility(View.INVISIBLE);
                                    }

                                    // Reaching the total in this step shows the success dialog,
                                    // which uses different text from the already-finished case
                                    // above.
                                    if (mTaskContinueDetail.getContinueDay() == mTaskContinueDetail.getTExtraDays()) {
                                        OneButtonDialog oneButtonDialog = new OneButtonDialog();
                                        oneButtonDialog.getDialog(getActivity(), getResources().getString(R.string.dialog_mission_over_success_text), false, null).show();
                                    }
                                }
                            }
                        },1000);
                    }
                }

                @Override
                public void onFailPostFinish(AsyncTaskResult result) {
                    // Only HTTP 400 is shown to the user, with the body parsed as ErrorMessage
                    // JSON; other failures show nothing here.
                    if (result.getHttpCode() == 400) {
                        Gson gson = new Gson();
                        ErrorMessage err = gson.fromJson(result.getContent(), ErrorMessage.class);
                        OneButtonDialog oneButtonDialog = new OneButtonDialog();
                        oneButtonDialog.getDialog(getActivity(), err.getMessage(), false, null).show();
                    }
                }

                @Override
                public boolean isAuth() {
                    return true;
                }

                @Override
                public boolean isAnim() {
                    return true;
                }

                // Left empty because the join response needs no parsing.
                @Override
                public void onHttpFinish(AsyncTaskResult result) {

                }
            });

            asyncTask.execute();
            setAsyncTask(asyncTask);
        }
    }

    /**
     * GETs the detail for mTaskID. onHttpFinish parses the JSON into a TaskContinueDetail and
     * stores it on the result, and onSuccessPostFinish reads it back from there.
     */
    private void runCheckOpen() {
        String url = String.format(getContext().getString(R.string.api_TaskContinue),mTaskID);
        BaseGETAsyncTask asyncTask = new BaseGETAsyncTask(getContext(), this, url, new BaseAsyncTaskListener() {

            @Override
            public void onSuccessPostFinish(AsyncTaskResult result) {


                // Order matters here. addContinueView fills mCompleteList for later updates,
                // showView animates the filled layouts, and showFail comes last so any server
                // message dialog appears over the drawn page.
                mTaskContinueDetail = (TaskContinueDetail) result.getObject();
                addTopView();
                addContinueView();
                addDescription();
                buttonTextSetting();
                showView();
                showFail();

            }

            @Override
            public boolean isAuth() {
                return true;
            }

            @Override
            public boolean isAnim() {
                return true;
            }

            @Override
            public void onHttpFinish(AsyncTaskResult result) {
                Gson gson = new Gson();

                TaskContinueDetail taskContinueDetail = gson.fromJson(result.getContent(), TaskContinueDetail.class);
                result.setObject(taskContinueDetail);

            }
        });

        asyncTask.execute();
        setAsyncTask(asyncTask);
    }

    //顯示錯誤訊息
    private boolean showFail(){
        // Returns true and shows a one-button dialog when the detail has a non-null message. It
        // serves both to warn after loading and to block the join in runSignOpen.
        boolean isFail=false;

        if(mTaskContinueDetail.getMessage()!=null){
            new OneButtonDialog().getDialog(getActivity(), mTaskContinueDetail.getMessage(), false, null).show();
            isFail=true;
        }
        return isFail;
    }

    //增加頂部視窗
    protected void addTopView() {
        // The icon is loaded through the Universal Image Loader singleton from the detail's image
        // path.
        ImageLoader.getInstance().displayImage(mTaskContinueDetail.getImage(),mIconImageView);
        mTitleTextView.setText(mTaskContinueDetail.getTaskName());

        //時間格式
        String date =String.format( getContext().getResources().getString(R.string.open_date)
                ,DateToolLibary.getFormatDate(mTaskContinueDetail.getStartDate())
                ,DateToolLibary.getFormatDate(mTaskContinueDetail.getEndDate())
                );
        // The open_date template receives the start and end dates, each passed through
        // DateToolLibary.getFormatDate.
        mDateTextView.setText(date);

    }



    //顯示每天是否完成
    private void addContinueView(){
        // Rows before continueDay are marked finished, the row at continueDay is current, and
        // later rows are not yet started. For example, ContinueDay 2 with 4 days gives finished,
        // finished, current, not started. When ContinueDay equals the total, no row is current.
        int mContinueDay = mTaskContinueDetail.getContinueDay();
        Resources resources = getContext().getResources();

        getPackagename();
        // Clears the list so its indices match only the rows inflated in this pass.
        mCompleteList.clear();
        for(int i= 0; i< mTaskContinueDetail.getTExtraDays(); i++){
            View view = inflater.inflate(R.layout.fragment_open_item, mCompleteLinearLayout, false);

            TextView mDateTextView = (TextView)view.findViewById(R.id.date_textView);
            TextView mSignTextView = (TextView)view.findViewById(R.id.sign_textView);
            ImageView mFinishImageView = (ImageView) view.findViewById(R.id.finish_imageView);

            // Day labels are 1-based, so loop index 0 is shown as day 1.
            mDateTextView.setText(String.format(resources.getString(R.string.open_day), i + 1));
            if(i<mContinueDay){//已完成
                mSignTextView.setText(resources.getString(R.string.open_finish));
                mFinishImageView.setVisibility(View.VISIBLE);
            }else if(i==mContinueDay){//現在時間
                view.findViewById(R.id.current_imageView).setVisibility(View.VISIBLE);
                mSignTextView.setText(resources.getString(R.string.open_wait));
                mDateTextView.setTextColor(resources.getColor(R.color.open_arrow_color));
                mSignTextView.setTextColor(resources.getColor(R.color.open_arrow_color));
                mFinishImageView.setVisibility(View.INVISIBLE);
            }else{//尚未開始
                mSignTextView.setText(resources.getString(R.string.open_yet));
                mFinishImageView.setVisibility(View.INVISIBLE);
            }
            mCompleteLinearLayout.addView(view);

            // A dash separator follows every row, including the last one.
            View dashView = inflater.inflate(R.layout.dash_line, mCompleteLinearLayout, false);
            mCompleteLinearLayout.addView(dashView);
            mCompleteList.add(view);
        }
    }

    //顯示內文文字
    private void addDescription(){
        mDescriptionTextView.setText(mTaskContinueDetail.getDescription());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label is refreshed on return because the app may have been installed meanwhile. The
        // null check covers a resume before the detail has arrived.
        if(mTaskContinueDetail!=null) {
            buttonTextSetting();
        }
    }

    //開啟DownLoadAPP
    private void downLoadAPP(){
        // Chooses the download route by type. 0 opens the Play Store page for the package, 1
        // downloads through DownLoadAPP using a MissionDetail built from this task, and 2 opens
        // the download link with ACTION_VIEW. Any other value does nothing.
        switch(mTaskContinueDetail.getDownloadType()){
            case 0: //"Google Play"
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mTaskContinueDetail.getPackageName())));
                break;
            case 1://"內部"
                MissionDetail missionDetail = new MissionDetail();
                missionDetail.setDownloadLink(mTaskContinueDetail.getDownloadLink());
                missionDetail.setPackageName(mTaskContinueDetail.getPackageName());
                missionDetail.setTaskTitle(mTaskContinueDetail.getTaskName());
                new DownLoadAPP(getActivity(), missionDetail).StartDownLoad();
                break;
            case 2://"外連網址"
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mTaskContinueDetail.getDownloadLink())));
                break;
        }
    }

    //按鈕更換文字
    private void buttonTextSetting(){
        // Label priority is: a server message first; then, if the app is installed, finish when
        // the count has reached the total or open otherwise; and download when it is not
        // installed.
        if (mTaskContinueDetail.getMessage() != null) {
            mActionButton.setText(getContext().getString(R.string.open_action_fail));
        } else if (SQLiteManger.getInstance().isPackageExistInList(mTaskContinueDetail.getPackageName())) {
            if(mTaskContinueDetail.getContinueDay()==mTaskContinueDetail.getTExtraDays()) {
                mActionButton.setText(getContext().getString(R.string.open_action_finish));
            }else{
                mActionButton.setText(getContext().getString(R.string.open_action_open));
            }
        } else {
            mActionButton.setText(getContext().getString(R.string.open_action_download));
        }
    }


    private void showView(){
        // Wraps the action button in a ScaleButton and animates it together with the three
        // sections. It runs only from the GET success callback, after the content is filled.
        TranslateMain translateMain=new TranslateMain(new ScaleButton(null,mActionButton),mTopLinearLayout,mCompleteLinearLayout,mRemidLinearLayout);
        translateMain.setHeight(mTopLinearLayout,mCompleteLinearLayout);
        translateMain.runAnim(false);
    }
}
