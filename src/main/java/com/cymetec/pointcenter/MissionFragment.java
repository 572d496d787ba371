/*
 * Shows a paged, pull-to-refresh list of missions fetched from a GET endpoint, and opens a detail
 * fragment when a row is tapped. exeAsyncTask picks the URL and listener by whether an auth token
 * exists, parses the JSON into Mission objects, and either builds the adapter on the first result
 * or merges later pages into the same list. The shared `page` counter is reset by refresh, raised
 * by load-more and lowered again when a load fails. The two lists read from SQLiteManger,
 * finishData and willFinishData, are loaded before the first fetch and reloaded in onShow and on
 * later authenticated loads, because EarnListAdapter reads them while drawing each row to choose
 * its claimed, pending or open look.
 */
package com.cymetec.pointcenter;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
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
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.Mission;
import com.cymetec.pointcenter.cls.MissionJoinResponse;
import com.cymetec.game.channel.sdk.custom.CustomListView;
import com.cymetec.pointcenter.lib.AuthTokenManger;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.CommonUtils;
import com.cymetec.pointcenter.lib.FragmentChangeManger;
import com.cymetec.pointcenter.lib.SQLiteManger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * List screen for missions, backed by CustomListView with a non-selectable header row and a footer
 * used for load-more.
 */
public class MissionFragment extends BaseFragment {

    private static final int TASK_TYPE = 1;

    public static final String BUNDLE_TASKID_KEY = "BUNDLE_TASKID_KEY";

    public static final String BUNDLE_TASKTYPE_KEY = "BUNDLE_TASKTYPE_KEY";

    public static final String BUNDLE_SUCCESS_KEY = "BUNDLE_SUCCESS_KEY";

    /**
     * Loading indicator, hidden after each successful load.
     */
    private ImageView progressBar;

    private CustomListView mCustomListView;

    private EarnListAdapter earnListAdapter;

    /**
     * The list EarnListAdapter also holds, so clear/addAll on it change what the adapter shows
     * before notifyDataSetChanged; null until the first successful load.
     */
    private ArrayList<Mission> arrayList;

    /**
     * Missions from SQLite that the adapter treats as already claimed; rows whose task ID is found
     * here are drawn in the finished style.
     */
    private ArrayList<MissionJoinResponse> finishData;

    /**
     * Missions from SQLite that download rows check, after the package check, to show the red
     * "get" label.
     */
    private ArrayList<MissionJoinResponse> willFinishData;

    /**
     * One-based page number sent in the request URL; 1 means a refresh that replaces the list, and
     * any higher value appends.
     */
    private int page = 1;

    protected AsyncTask<Void, Void, ArrayList<Mission>> mMissionListAsynTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated with a null parent, so its own layout parameters are not applied
        // until the list adds it.
        View view = inflater.inflate(R.layout.fragment_mission, container, false);
        View mHeaderView = inflater.inflate(R.layout.fragment_mission_header, null, false);

        progressBar = (ImageView) view.findViewById(R.id.progressBar);
        mCustomListView = (CustomListView) view.findViewById(R.id.earnpoint_customListView);
        // Passing false makes the header unselectable; ListView then wraps the adapter so click
        // positions still count the header.
        mCustomListView.addHeaderView(mHeaderView, null, false);
        mCustomListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
            public void onRefresh() {
                // A refresh always starts again from the first page, so the success handler clears
                // the list instead of appending.
                page = 1;
                exeAsyncTask();
            }
        });

        mCustomListView.showFooterView();
        mCustomListView.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoad() {
                // Raised before the request; if the load fails, onFailPostFinish lowers it again
                // so the same page is asked for next time.
                page++;
                exeAsyncTask();
            }
        });

        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a second tap arriving too soon, so only one detail fragment is opened.
                if (!CommonUtils.isFastDoubleClick()) {
                    MissionDetailFragment missionDetailFragment = new MissionDetailFragment();
                    // Reads through the parent's adapter, not earnListAdapter, because the
                    // header-wrapping adapter maps a position that counts the header to the right
                    // mission.
                    Mission mission = (Mission) parent.getAdapter().getItem(position);
                    Bundle bundle = new Bundle();
                    bundle.putInt(MissionFragment.BUNDLE_TASKID_KEY, mission.getTaskID());
                    bundle.putInt(MissionFragment.BUNDLE_TASKTYPE_KEY, mission.getTaskType());
                    // Sends the row's current success flag, which the adapter may already have set
                    // to true when it found the mission in finishData.
                    bundle.putBoolean(MissionFragment.BUNDLE_SUCCESS_KEY, mission.isIsSucces());
                    missionDetailFragment.setArguments(bundle);
                    FragmentChangeManger.getInstance().hideFragment(MissionFragment.this, missionDetailFragment, null);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads both SQLite lists first and only then posts the first fetch to the UI thread, so
        // the adapter has them when it first draws rows.
        new Thread() {
            @Override
            public void run() {
                finishData = SQLiteManger.getInstance().selectNoFinishMissionList(2, 1);
                willFinishData = SQLiteManger.getInstance().selectNoFinishMissionList(1, 1);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        exeAsyncTask();
                    }
                });
            }

        }.run();

        sendGoogleAnalytics(this.getClass().getName());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds and starts one GET request for the current `page`; the success listener sets up or
     * updates the list, and the failure listener undoes the page step and ends any refresh or
     * load-more indicators.
     */
    private void exeAsyncTask() {
        BaseGETAsyncTask baseGETAsyncTask;
        //判斷User是否有效
        if (new AuthTokenManger().existsAuthToken(getContext())) {
            TelephonyManager mngr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            String IMEI = null;
            if (mngr != null) {
                // getDeviceId may return null, and the null check below then leaves the IMEI
                // parameter off the URL.
                IMEI = mngr.getDeviceId();
            }

            String url;
            //判斷有否IMEI
            if (IMEI == null) {
                // The string resource is a format pattern that takes the page number; for page 3
                // the number 3 is placed into the URL.
                url = String.format(context.getString(R.string.api_MissionLoginNotJoinList), page);
            } else {
                url = String.format(context.getString(R.string.api_MissionLoginNotJoinList), page) + "&IMEI=" + IMEI;
            }

            baseGETAsyncTask = new BaseGETAsyncTask(getContext(),
                    this, url, new BaseAsyncTaskListener() {
                @Override
                public void onHttpFinish(AsyncTaskResult asyncTaskResult) {
                    String jsonString = asyncTaskResult.getContent();
                    // Parses on the task's background step and stores the ArrayList on the result,
                    // which onSuccessPostFinish then casts back.
                    asyncTaskResult.setObject(new ArrayList<>(Arrays.asList(new Gson().fromJson(jsonString, Mission[].class))));
                }

                @Override
                public void onSuccessPostFinish(AsyncTaskResult asyncTaskResult) {
                    mCustomListView.onRefreshComplete();
                    ArrayList<Mission> missions = (ArrayList<Mission>) asyncTaskResult.getObject();
                    Log.i("", "missions size : " + missions.size());

                    // First successful load: the fetched list becomes the shared list and the
                    // adapter is built over that same object.
                    if (arrayList == null || earnListAdapter == null) {
                        arrayList = missions;
                        earnListAdapter = new EarnListAdapter(arrayList, getContext());
                        mCustomListView.setAdapter(earnListAdapter);
                        mCustomListView.setVisibility(View.VISIBLE);
                    } else {
                        // Later loads reload both SQLite lists so rows redrawn by
                        // notifyDataSetChanged reflect claims made since the last load.
                        finishData = SQLiteManger.getInstance().selectNoFinishMissionList(2, 1);
                        willFinishData = SQLiteManger.getInstance().selectNoFinishMissionList(1, 1);
                        //Page = 1 刷新後長度必歸零
                        if (page == 1) {
                            arrayList.clear();
                            arrayList.addAll(missions);
                            mCustomListView.onRefreshComplete();
                            earnListAdapter.notifyDataSetChanged();
                        } else {
                            //如果已經沒有更多的Mission長度就是0
                            if (missions.size() == 0) {
                                mCustomListView.endFooterView();
                                mCustomListView.onLoadMoreComplete();
                            } else {
                                arrayList.addAll(missions);
                                mCustomListView.onLoadMoreComplete();
                                earnListAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                    // Fewer than 10 rows in total ends the footer, for example a first page of 7;
                    // after 10 + 10 + 3 rows it stays until an empty page arrives.
                    if (arrayList.size() < 10) {
                        mCustomListView.endFooterView();
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailPostFinish(AsyncTaskResult asyncTaskResult) {
                    //載入更多失敗，頁數退回，下次重載同一頁
                    if (page > 1) {
                        page--;
                    }
                    mCustomListView.onRefreshComplete();
                    mCustomListView.onLoadMoreComplete();
                }

                @Override
                public boolean isAuth() {
                    return true;
                }

                @Override
                public boolean isAnim() {
                    return false;
                }
            }
            );
        } else {

            // Guest branch: same paging with the general mission list URL and no IMEI; it does not
            // reload the SQLite lists after a load.
            String url = String.format(context.getString(R.string.api_MissionList), page);

            baseGETAsyncTask = new BaseGETAsyncTask(getContext(),
                    this, url, new BaseAsyncTaskListener() {

                @Override
                public void onSuccessPostFinish(AsyncTaskResult asyncTaskResult) {
                    mCustomListView.onRefreshComplete();
                    ArrayList<Mission> missions = (ArrayList<Mission>) asyncTaskResult.getObject();

                    if (arrayList == null || earnListAdapter == null) {
                        arrayList = missions;
                        earnListAdapter = new EarnListAdapter(arrayList, getContext());
                        mCustomListView.setAdapter(earnListAdapter);
                        mCustomListView.setVisibility(View.VISIBLE);
                    } else {
                        //Page = 1 刷新後長度必歸零
                        if (page == 1) {
                            arrayList.clear();
                            arrayList.addAll(missions);
                            mCustomListView.onRefreshComplete();
                        } else {
                            //如果已經沒有更多的Mission長度就是0
                            if (missions.size() == 0) {
                                mCustomListView.endFooterView();
                            } else {
                                arrayList.addAll(missions);
                                mCustomListView.onLoadMoreComplete();
                            }
                        }
                        // Called for both refresh and append here, and after an empty page it just
                        // redraws the unchanged list.
                        earnListAdapter.notifyDataSetChanged();
                    }
                    if (arrayList.size() < 10) {
                        mCustomListView.endFooterView();
                    }
                    progressBar.setVisibility(View.GONE);
                }


                @Override
                public void onHttpFinish(AsyncTaskResult asyncTaskResult) {
                    String jsonString = asyncTaskResult.getContent();
                    asyncTaskResult.setObject(new ArrayList<>(Arrays.asList(new Gson().fromJson(jsonString, Mission[].class))));
                }

                @Override
                public void onFailPostFinish(AsyncTaskResult asyncTaskResult) {
                    //載入更多失敗，頁數退回，下次重載同一頁
                    if (page > 1) {
                        page--;
                    }
                    mCustomListView.onRefreshComplete();
                    mCustomListView.onLoadMoreComplete();
                }

                @Override
                public boolean isAuth() {
                    return false;
                }

                @Override
                public boolean isAnim() {
                    return false;
                }
            }
            );

        }
        // Hands the task to the base fragment before it runs.
        setAsyncTask(baseGETAsyncTask);
        baseGETAsyncTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume runs the same refresh as a show event.
        onShow();
    }


    @Override
    public void onShow() {
        Log.i("onShow", "onShow");
        // Rereads the claimed and pending lists, then invalidateViews rebinds every visible row so
        // getView applies the new state without a network request.
        finishData = SQLiteManger.getInstance().selectNoFinishMissionList(2, 1);
        willFinishData = SQLiteManger.getInstance().selectNoFinishMissionList(1, 1);
        mCustomListView.invalidateViews();

    }

    /**
     * Adapter over the fragment's shared mission list; each row's look depends on the mission's
     * task type, its success flag and the fragment's finishData and willFinishData lists.
     */
    class EarnListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private ArrayList<Mission> mArrayList;

        private Context context;

        private Resources resources;

        /**
         * Icons are cached both in memory and on disk, so scrolling back to a row does not
         * download its image again.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new SimpleBitmapDisplayer())
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        public EarnListAdapter(ArrayList<Mission> arrayList, Context context) {
            this.mArrayList = arrayList;
            this.context = context;
            this.resources = context.getResources();
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the ID, because missions have no stable ID here.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mArrayList.get(position);
        }

        @Override
        public int getCount() {
            return mArrayList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder;

            View view = convertView;

            // View-holder pattern: a new row looks up its child views once and keeps them in the
            // tag, and a recycled row gets them back from the tag.
            if (view == null) {
                holder = new Holder();

                view = getInflater().inflate(R.layout.fragment_mission_item, parent, false);

                holder.dateTextView = (TextView) view.findViewById(R.id.date_textView);
                holder.titleTextView = (TextView) view.findViewById(R.id.title_textView);
                holder.iconImageView = (ImageView) view.findViewById(R.id.icon_imageView);
                holder.actionImageView = (ImageView) view.findViewById(R.id.action_imageView);
                holder.pointTextView = (TextView) view.findViewById(R.id.point_textView);
                holder.actionTextView = (TextView) view.findViewById(R.id.action_TextView);
                //完成背景色漸層
                holder.finishView = view.findViewById(R.id.finish_view);

                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            Mission mission = mArrayList.get(position);

            // Type 1 rows use the ask style and type 2 rows the download style; any other type
            // gets no styling from this switch.
            switch (mission.getTaskType()) {
                case 1:
                    //共用方法
                    setSameStyle(holder, mission);
                    setAskRowStyle(holder, mission);
                    break;
                case 2:
                    //共用方法
                    setSameStyle(holder, mission);
                    setDownloadRowStyle(holder, mission);
                    break;
            }

            return view;
        }

        private void setSameStyle(Holder holder, Mission mission) {
            //日期解析失敗時直接截取前10個字元
            try {
                // Parses the end date as an ISO-like timestamp with fractional seconds and shows
                // only the day part in the "{0}" slot of the label.
                Date getDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S").parse(mission.getEndDate());
                holder.dateTextView.setText(context.getString(R.string.mission_end_time_text).replace("{0}", new SimpleDateFormat("yyyy-MM-dd").format(getDate)));
            } catch (Exception e) {
                // If parsing fails, the raw string's first 10 characters are used instead, which
                // needs the end date to have at least 10 characters.
                holder.dateTextView.setText(context.getString(R.string.mission_end_time_text).replace("{0}", mission.getEndDate().substring(0, 10)));
            }
            //標題
            holder.titleTextView.setText(mission.getTaskTitle());
            //點數
            holder.pointTextView.setText(String.format(context.getString(R.string.mission_point_text), mission.getPoint()));
            //圖片
            holder.iconImageView.setImageDrawable(null);
            MissionJoinResponse missionJoinResponse = new MissionJoinResponse();
            missionJoinResponse.setTaskID(String.valueOf(mission.getTaskID()));
            ImageLoader.getInstance().displayImage(mission.getImgPath(), holder.iconImageView, options);
        }

        /**
         * Ask rows show a text action: a claimable label if the mission is not yet done, otherwise
         * a gray "claimed" label with the finished background.
         */
        private void setAskRowStyle(Holder holder, Mission mission) {
            //自己產生比對判斷否有資料庫是否已經領過
            MissionJoinResponse missionJoinResponse = new MissionJoinResponse();
            // A probe holding only this task ID is built so contains() can ask whether finishData
            // holds a matching entry.
            missionJoinResponse.setTaskID(String.valueOf(mission.getTaskID()));
            //背景顏色-有取代
            if (!mission.isIsSucces() && !finishData.contains(missionJoinResponse)) {
                holder.actionImageView.setVisibility(View.GONE);
                holder.actionTextView.setVisibility(View.VISIBLE);
                holder.actionTextView.setText(context.getString(R.string.mission_detail_getget));
                holder.actionTextView.setTextColor(context.getResources().getColor(R.color.word_black));
                holder.finishView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            } else {
                // Marks the mission itself as done, so later rebinding and the click handler's
                // bundle also see it as completed.
                mission.setIsSucces(true);
                holder.actionImageView.setVisibility(View.GONE);
                holder.actionTextView.setVisibility(View.VISIBLE);
                holder.actionTextView.setText(context.getString(R.string.mission_detail_claimed));
                holder.actionTextView.setTextColor(context.getResources().getColor(R.color.word_gray));
                holder.actionTextView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                holder.finishView.setBackgroundColor(context.getResources().getColor(R.color.finish_gray));
            }
        }

        /**
         * Download rows pick one of three open looks, or the finished look, using the package
         * check and willFinishData.
         */
        private void setDownloadRowStyle(Holder holder, Mission mission) {

            //自己產生比對判斷否有資料庫是否已經領過
            MissionJoinResponse missionJoinResponse = new MissionJoinResponse();
            missionJoinResponse.setTaskID(String.valueOf(mission.getTaskID()));
            //背景顏色-有取代
            if (!mission.isIsSucces() && !finishData.contains(missionJoinResponse)) {
                // If the mission's package is not in SQLiteManger's list, the action icon is shown
                // instead of text.
                if (!SQLiteManger.getInstance().isPackageExistInList(mission.getPackageName())) {
                    holder.actionImageView.setVisibility(View.VISIBLE);
                    holder.actionTextView.setVisibility(View.GONE);
                    holder.finishView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                } else if (willFinishData.contains(missionJoinResponse)) {
                    holder.actionImageView.setVisibility(View.GONE);
                    holder.actionTextView.setVisibility(View.VISIBLE);
                    holder.actionTextView.setText(context.getString(R.string.mission_detail_get));
                    holder.actionTextView.setTextColor(context.getResources().getColor(R.color.word_red));
                    holder.actionTextView.setBackgroundResource(R.drawable.linear_red_shape);
                    holder.finishView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                } else {
                    holder.actionImageView.setVisibility(View.VISIBLE);
                    holder.actionTextView.setVisibility(View.GONE);
                    holder.finishView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                }
            } else {
                // As in ask rows, the mission is marked done so the click bundle carries success
                // true.
                mission.setIsSucces(true);
                holder.actionImageView.setVisibility(View.GONE);
                holder.actionTextView.setVisibility(View.VISIBLE);
                holder.actionTextView.setText(context.getString(R.string.mission_detail_open));
                holder.actionTextView.setTextColor(context.getResources().getColor(R.color.word_gray));
                holder.actionTextView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                holder.finishView.setBackgroundColor(context.getResources().getColor(R.color.finish_gray));
            }
        }

        /**
         * Cached child views of one row, stored in the row's tag by getView.
         */
        class Holder {

            TextView dateTextView;

            TextView titleTextView;

            ImageView iconImageView;

            TextView pointTextView;

            ImageView actionImageView;

            /**
             * Background overlay that turns gray for finished missions and transparent for open
             * ones.
             */
            View finishView;

            TextView actionTextView;
        }

    }

}
