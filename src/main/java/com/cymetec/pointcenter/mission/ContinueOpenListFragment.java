/*
 * Lists consecutive-open tasks from a GET request in a pull-to-refresh list and opens
 * ContinueOpenFragment for a tapped task by passing its id. Rows whose task id appears in a list
 * read from the local SQLite manager get a grey background. After the activity is created, a
 * background thread loads that list into finishData and then posts to the main thread to start the
 * first request. onResume reloads finishData and redraws the visible rows, and pull-to-refresh
 * reruns the request, updating the same adapter list in place.
 */
package com.cymetec.pointcenter.mission;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.cymetec.pointcenter.BaseFragment;
import com.cymetec.pointcenter.R;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.MissionJoinResponse;
import com.cymetec.pointcenter.cls.TaskContinue;
import com.cymetec.game.channel.sdk.custom.CustomListView;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.CommonUtils;
import com.cymetec.pointcenter.lib.FragmentChangeManger;
import com.cymetec.pointcenter.lib.SQLiteManger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ContinueOpenListFragment extends BaseFragment {

    /**
     * Task type passed to the local query, together with the constant 2.
     */
    private static final int TASK_TYPE = 101;

    private CustomListView mCustomListView;
    private ImageView mProgressBar;
    private TextView mNoMissionTextView;
    private ArrayList<TaskContinue> mArrayList;
    private TaskContinueAdapter mTaskContinueAdapter;
    private Handler mHandler;
    /**
     * Read by getView to grey out rows, and replaced on each onShow.
     */
    private ArrayList<MissionJoinResponse> finishData ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_open_list,container,false);

        mProgressBar=(ImageView)view.findViewById(R.id.progressBar);
        mNoMissionTextView = (TextView) view.findViewById((R.id.no_mission_textView));

        mCustomListView = (CustomListView) view.findViewById(R.id.earnpoint_customListView);

        //重新整理監聽
        mCustomListView.setonRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                exeAsyncTask();
            }
        });
        // The footer is shown at first and ended once a response returns fewer than 10 items.
        mCustomListView.showFooterView();
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rapid repeat taps are filtered out, so a double tap pushes only one detail
                // fragment.
                if(!CommonUtils.isFastDoubleClick()) {
                    Fragment fragment = new ContinueOpenFragment();
                    TaskContinue taskContinue = (TaskContinue)parent.getAdapter().getItem(position);
                    Bundle bundle = new Bundle();
                    // This key must match the one ContinueOpenFragment reads in onCreate.
                    bundle.putInt("BUNDLE_TASKID_KEY", taskContinue.getTaskID());
                    fragment.setArguments(bundle);
                    FragmentChangeManger.getInstance().hideFragment(ContinueOpenListFragment.this, fragment, null);
                }

            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler=new Handler();
        // The database query runs off the main thread. The network request is posted to the main
        // thread only after the query returns, so finishData is set before the adapter is created.
        new Thread(){
            @Override
            public void run() {
                finishData = SQLiteManger.getInstance().selectNoFinishMissionList(2,TASK_TYPE);
                mHandler.post(runnable);
            }
        }.start();

        sendGoogleAnalytics(getClass().getName());
    }

    /**
     * Posted through mHandler, so exeAsyncTask starts on the main thread.
     */
    private final Runnable runnable = new Runnable() {
        public void run() {
            exeAsyncTask();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    @Override
    public void onShow() {
        // Requeries on the calling thread, then invalidateViews redraws the visible rows so the
        // grey marks follow database changes.
        finishData = SQLiteManger.getInstance().selectNoFinishMissionList(2,TASK_TYPE);
        mCustomListView.invalidateViews();
    }

    private void exeAsyncTask(){
        String url = getContext().getString(R.string.api_TaskContinueList);
        BaseGETAsyncTask asyncTask=new BaseGETAsyncTask(getContext(), this,url, new BaseAsyncTaskListener() {
            @Override
            public void onSuccessPostFinish(AsyncTaskResult result) {
                mCustomListView.onRefreshComplete();
                ArrayList<TaskContinue> arrayList=(ArrayList<TaskContinue>)result.getObject();

                // The first non-empty response creates the adapter over mArrayList, and later
                // responses replace that same list's contents and notify. An empty first response
                // creates no adapter, so the next refresh takes this branch again.
                if(mArrayList==null||mTaskContinueAdapter==null) {
                    if (arrayList.size() == 0) {
                        mNoMissionTextView.setVisibility(View.VISIBLE);
                    } else {
                        mCustomListView.onLoadMoreComplete();

                        mArrayList=arrayList;

                        mTaskContinueAdapter=new TaskContinueAdapter(mArrayList,getContext());
                        mCustomListView.setAdapter(mTaskContinueAdapter);
                        mCustomListView.setVisibility(View.VISIBLE);
                    }
                }else{
                    mArrayList.clear();
                    mArrayList.addAll(arrayList);
                    mNoMissionTextView.setVisibility(arrayList.size() == 0 ? View.VISIBLE : View.GONE);
                    mCustomListView.onRefreshComplete();
                    mTaskContinueAdapter.notifyDataSetChanged();
                }

                // A response of fewer than 10 items is treated as the last page.
                if (arrayList.size() < 10) {
                    mCustomListView.endFooterView();
                }
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailPostFinish(AsyncTaskResult result) {
                mCustomListView.onRefreshComplete();
            }

            @Override
            public boolean isAuth() {
                return true;
            }

            @Override
            public boolean isAnim() {
                return false;
            }

            @Override
            public void onHttpFinish(AsyncTaskResult result) {
                Gson gson = new Gson();
                // Gson parses a TaskContinue array, which is wrapped in an ArrayList so
                // onSuccessPostFinish can cast the stored object.
                ArrayList<TaskContinue> taskContinueArrayList=new ArrayList<TaskContinue>(Arrays.asList(gson.fromJson(result.getContent(), TaskContinue[].class)));
                result.setObject(taskContinueArrayList);

            }
        });
        asyncTask.execute();
        setAsyncTask(asyncTask);

    }
    class TaskContinueAdapter extends BaseAdapter {
        private ArrayList<TaskContinue> arrayList;
        private Context context;
        private DisplayImageOptions options;

        public TaskContinueAdapter(ArrayList<TaskContinue> arrayList, Context context) {
            options=new DisplayImageOptions.Builder().displayer(new SimpleBitmapDisplayer()).cacheInMemory(true).cacheOnDisc(true).build();
            this.arrayList = arrayList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public TaskContinue getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // df is the display format, while inputFormat below parses the server timestamp with
            // its fractional part. If parsing fails, the first ten characters of the raw string
            // are shown instead.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Holder holder=null;
            if(convertView==null){
                holder=new Holder();
                convertView=getInflater().inflate(R.layout.fragment_open_list_item,parent,false);
                holder.dateTextView=(TextView)convertView.findViewById(R.id.date_textView);
                holder.titleTextView=(TextView)convertView.findViewById(R.id.title_textView);
                holder.iconImageView=(ImageView)convertView.findViewById(R.id.icon_imageView);
                holder.pointTextView=(TextView)convertView.findViewById(R.id.point_textView);
                holder.finishView = convertView.findViewById(R.id.finish_view);
                convertView.setTag(holder);
            }else{
                holder=(Holder)convertView.getTag();
            }
            TaskContinue taskContinue =arrayList.get(position);
            try{
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
                Date tEndDate = inputFormat.parse(taskContinue.getTEndDate());
                holder.dateTextView.setText(context.getString(R.string.mission_end_time_text).replace("{0}",df.format(tEndDate)));
            }catch (Exception ex){
                holder.dateTextView.setText(context.getString(R.string.mission_end_time_text).replace("{0}",taskContinue.getTEndDate().substring(0, 10)));
            }
            holder.titleTextView.setText(taskContinue.getTName());
            holder.pointTextView.setText(String.format(context.getString(R.string.mission_point_text),taskContinue.getTPoint()));
            //避免抖動
            holder.iconImageView.setImageDrawable(null);

            // Builds a lookup key holding only the task id as a string, because ArrayList.contains
            // compares entries with MissionJoinResponse.equals.
            MissionJoinResponse missionJoinResponse = new MissionJoinResponse();
            missionJoinResponse.setTaskID(String.valueOf(taskContinue.getTaskID()));
            ImageLoader.getInstance().displayImage(taskContinue.getIconPathMobile(),holder.iconImageView,options);
            if(finishData.contains(missionJoinResponse))
                holder.finishView.setBackgroundColor(context.getResources().getColor(R.color.finish_gray));
            else
                holder.finishView.setBackgroundColor(Color.TRANSPARENT);

            return convertView;
        }
        /**
         * View holder stored in the row's tag, so recycled rows skip the findViewById calls.
         */
        class Holder{
            TextView dateTextView;
            TextView titleTextView;
            ImageView iconImageView;
            TextView pointTextView;
            View finishView;
        }
    }
}
