/*
 * Shows a mission menu made of a header, mission tiles and an ad banner held in a pager. Once the
 * activity exists, it builds an ordered list of MissionAnim entries, picked by package name and a
 * preference flag. TranslateMission plays them one at a time, each starting when the previous one
 * ends; the last entry, MissionAnimAD, loads ads instead of animating. Tapping a tile opens a
 * mission fragment through FragmentChangeManger, or shows a Facebook login dialog when no auth
 * token exists; that dialog repeats the click once it completes. Loaded ads auto-advance every two
 * seconds through a Timer that posts Update to the handler, and onDestroyView stops it.
 */
package com.cymetec.pointcenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.pointcenter.cls.AD;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.cls.MemberInfo;
import com.cymetec.pointcenter.custom.CutsomViewPager;
import com.cymetec.pointcenter.dialog.AnimProgressDialog;
import com.cymetec.pointcenter.lib.AuthTokenManger;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.CommonUtils;
import com.cymetec.pointcenter.lib.FacebookManger;
import com.cymetec.pointcenter.lib.FragmentChangeManger;
import com.cymetec.pointcenter.lib.SharedPreferencesManger;
import com.cymetec.pointcenter.mission.ContinueOpenListFragment;
import com.cymetec.pointcenter.mission.DemandFragment;
import com.cymetec.pointcenter.mission.DownloadFragment;
import com.cymetec.pointcenter.mission.InviteFriendFragment;
import com.cymetec.pointcenter.mission.OneOneThreeListFragment;
import com.cymetec.pointcenter.mission.SignFragment;
import com.cymetec.pointcenter.mission.TiroFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tw.drateria.adwall.OLOfferWall;

public class MissionVerTwoFragment extends BaseFragment implements View.OnClickListener {
    private View header;
    /**
     * Tile views looked up in onCreateView; the animation list and onClick use only some of them,
     * and ids without a case in onClick are ignored.
     */
    private LinearLayout mission1, mission2, mission3, mission4, mission5, mission6, mission7, mission8, missionAD,mission113;

    private CutsomViewPager viewpager;

    /**
     * Stays null until at least one ad has loaded, which is why onDestroyView checks it before
     * cancelling.
     */
    protected Timer swipeTimer;
    /**
     * Bound to the looper of the thread that creates the fragment; timer ticks post Update through
     * it so the pager is changed on that thread and not on the Timer's thread.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_mission_ver_two, container, false);

        header = v.findViewById(R.id.mission_ver_two_header);
        viewpager = (CutsomViewPager) v.findViewById(R.id.viewpager);
        mission1 = (LinearLayout) v.findViewById(R.id.mission_1);
        mission2 = (LinearLayout) v.findViewById(R.id.mission_2);
        mission3 = (LinearLayout) v.findViewById(R.id.mission_3);
        mission4 = (LinearLayout) v.findViewById(R.id.mission_4);
        mission5 = (LinearLayout) v.findViewById(R.id.mission_5);
        mission6 = (LinearLayout) v.findViewById(R.id.mission_6);
        mission7 = (LinearLayout) v.findViewById(R.id.mission_7);
        mission8 = (LinearLayout) v.findViewById(R.id.mission_8);
        missionAD = (LinearLayout) v.findViewById(R.id.mission_ad);
        mission113 = (LinearLayout) v.findViewById(R.id.mission_113);

        viewpager.setLocked(true);
        // Each bringToFront call raises a view to the top of its parent's child order, so the last
        // call ends on top: the header sits above mission1, mission1 above mission2, and so on
        // down to missionAD at the bottom, wherever these views share a parent.
        missionAD.bringToFront();
        mission113.bringToFront();
        mission8.bringToFront();
        mission7.bringToFront();
        mission6.bringToFront();
        mission5.bringToFront();
        mission4.bringToFront();
        mission3.bringToFront();
        mission2.bringToFront();
        mission1.bringToFront();
        header.bringToFront();

        // mission5, mission7 and missionAD get no listener here.
        mission1.setOnClickListener(this);
        mission2.setOnClickListener(this);
        mission3.setOnClickListener(this);
        mission4.setOnClickListener(this);
        mission5.setOnClickListener(this);
        mission6.setOnClickListener(this);
        mission7.setOnClickListener(this);
        mission8.setOnClickListener(this);
        mission113.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /*
        * 動畫順序！
        * */
        List<MissionAnim> list = new ArrayList<>();

        // Packages containing either name get the full sequence; any other package gets only the
        // header, tiles 2 to 4 and the ad entry. For example, with the full sequence and isTiro
        // false, the list holds 8 entries: header, 1, 2, 3, 4, 6, 113, AD.
        if(getActivity().getPackageName().contains("com.cymetec.pointcenter") || getActivity().getPackageName().contains("com.cymetec.gooda") ){
            // The header slides by its own height dimension instead of the default item height, so
            // it starts exactly one header height above its place.
            list.add(new MissionAnim(header).setHeight(getContext().getResources().getDimensionPixelSize(R.dimen.mission_ver_two_header_height)));
            list.add(new MissionAnim(mission1));
            list.add(new MissionAnim(mission2));
            list.add(new MissionAnim(mission3));
            list.add(new MissionAnim(mission4));
            list.add(new MissionAnim(mission6));

            if (new SharedPreferencesManger(getContext()).isTiro()) {
                list.add(new MissionAnim(mission8));
            }

            list.add(new MissionAnim(mission113));
            // The ad entry must stay last: its start never fires a done callback, so anything
            // added after it would never run.
            list.add(new MissionAnimAD(missionAD));
        }else{
            list.add(new MissionAnim(header).setHeight(getContext().getResources().getDimensionPixelSize(R.dimen.mission_ver_two_header_height)));
            list.add(new MissionAnim(mission2));
            list.add(new MissionAnim(mission3));
            list.add(new MissionAnim(mission4));
            list.add(new MissionAnimAD(missionAD));
        }

        // Starts the chain at index 0; both branches add at least the header, so the list is never
        // empty.
        new TranslateMission(list).runAnim();

        sendGoogleAnalytics(this.getClass().getName(),
                new GoogleAnalytics(GoogleAnalytics.Category.MISSION, GoogleAnalytics.Action.ACCESS, GoogleAnalytics.Label.MISSION_INDEX, null));
    }


    @Override
    public void onClick(final View v) {

        // Clicks that arrive too soon after the previous one are dropped, and this also applies
        // when a login callback repeats the click.
        if (CommonUtils.isFastDoubleClick()) {//快速點按處理, 重複事件不處理
            return;
        }


        // Each case that reaches break assigns this, and every path that cannot assign it returns,
        // so the navigation call at the end only runs with a fragment set.
        final Fragment fragment;
        switch (v.getId()) {
            case R.id.mission_1:
                if (new AuthTokenManger().existsAuthToken(getContext())) {
                    fragment = new InviteFriendFragment();
                } else {
                    // No token yet, so the user is asked to log in; on completion the same click
                    // runs again and the token check is repeated.
                    new FacebookManger().LoginDialog((Activity) getContext(), new FacebookManger.OnCompleteListener() {
                        @Override
                        public void exe() {
                            onClick(v);
                        }
                    });

                    return;
                }
                break;
            case R.id.mission_2:
                if (new AuthTokenManger().existsAuthToken(getContext())) {
                    fragment = new SignFragment();
                } else {
                    new FacebookManger().LoginDialog((Activity) getContext(), new FacebookManger.OnCompleteListener() {
                        @Override
                        public void exe() {
                            onClick(v);
                        }
                    });

                    return;
                }
                break;
            case R.id.mission_3:
                fragment = new DownloadFragment();
                break;
            case R.id.mission_4:
                fragment = new DemandFragment();
                break;
            case R.id.mission_8:
                if (new AuthTokenManger().existsAuthToken(getContext())) {
                    fragment = new TiroFragment();
                } else {
                    new FacebookManger().LoginDialog((Activity) getContext(), new FacebookManger.OnCompleteListener() {
                        @Override
                        public void exe() {
                            onClick(v);
                        }
                    });

                    return;
                }
                break;
            case R.id.mission_6:
                if (new AuthTokenManger().existsAuthToken(getContext())) {
                    fragment = new ContinueOpenListFragment();
                } else {
                    new FacebookManger().LoginDialog((Activity) getContext(), new FacebookManger.OnCompleteListener() {
                        @Override
                        public void exe() {
                            onClick(v);
                        }
                    });

                    return;
                }
                break;
            // The offer wall needs the member number and nick. If no stored member JSON exists,
            // the info is fetched and navigation happens in that callback. Otherwise the stored
            // JSON is parsed in an AsyncTask and navigation happens in onPostExecute.
            case R.id.mission_113:
                if (new AuthTokenManger().existsAuthToken(getContext())) {
                    //進行 MemberInfo 是否存在確認，不存在需要重新取
                    String str = new SharedPreferencesManger(getContext()).getMemberInfoJsonString();
                    if( null == str){//如果MemberInfo 不存在 需要重新取

                        new AuthTokenManger().getMemberInfo(getContext().getApplicationContext(), new AuthTokenManger.MemberListenter() {
                            @Override
                            public void complete(MemberInfo memberInfo) {
                                OLOfferWall.initialize(getActivity().getApplicationContext(), String.valueOf(memberInfo.getMemberNo()), memberInfo.getNick());
                                final Fragment fragment = new OneOneThreeListFragment();
                                FragmentChangeManger.getInstance().hideFragment(MissionVerTwoFragment.this, fragment, null);
                            }
                        });
                        return;
                    }


                    // onPreExecute and onPostExecute run on the main thread and show and dismiss
                    // the progress dialog; only the parsing and the offer wall initialization
                    // happen in doInBackground.
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected void onPreExecute() {
                            AnimProgressDialog.getDialog().show();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            String str = new SharedPreferencesManger(getContext()).getMemberInfoJsonString();
                            MemberInfo contactInfo = new Gson().fromJson(str, MemberInfo.class);
                            // Stores the parsed member in MemberInfo's static holder, which the
                            // next line reads back for the number and nick.
                            MemberInfo.setMemberInfo(contactInfo);

                            OLOfferWall.initialize(getActivity().getApplicationContext(), String.valueOf(MemberInfo.getMemberInfo().getMemberNo()), MemberInfo.getMemberInfo().getNick());
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            AnimProgressDialog.getDialog().dismiss();
                            final Fragment fragment = new OneOneThreeListFragment();
                            FragmentChangeManger.getInstance().hideFragment(MissionVerTwoFragment.this, fragment, null);

                        }
                    };

                    task.execute();
                    // Returns so the shared navigation at the end is skipped; the task opens the
                    // list itself once it finishes.
                    return;
                } else {
                    new FacebookManger().LoginDialog((Activity) getContext(), new FacebookManger.OnCompleteListener() {
                        @Override
                        public void exe() {
                            onClick(v);
                        }
                    });

                    return;
                }
            default:
                return;
        }


        // Reached only from cases that broke out of the switch with a fragment assigned.
        FragmentChangeManger.getInstance().hideFragment(this, fragment, null);
    }

    /**
     * Called by a MissionAnim when its slide ends, so TranslateMission can start the next entry.
     */
    private interface MissionAnimListener {
        public void done();
    }

    /**
     * 動作 類別
     */
    private class MissionAnim {
        private View mView;
        /**
         * Defaults to the item height dimension; the initializer runs when the entry is built, so
         * a context must be attached by then. setHeight replaces it for the header.
         */
        private int px = getContext().getResources().getDimensionPixelSize(R.dimen.mission_ver_two_item_height);
        private MissionAnimListener missionAnimListener;

        public MissionAnim(View view) {
            mView = view;
        }

        public void setListener(MissionAnimListener listener) {
            this.missionAnimListener = listener;
        }

        public void start() {
            // make the translation
            TranslateAnimation t = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -px, Animation.ABSOLUTE, 0);
            t.setDuration(200);
            t.setFillEnabled(true);
            // Keeps the view at its final position after the animation ends instead of letting it
            // snap back.
            t.setFillAfter(true);
            // Draws the moving view below other content while it slides, so views stacked above it
            // cover it on the way in.
            t.setZAdjustment(Animation.ZORDER_BOTTOM);
            t.setAnimationListener(listener);

            mView.startAnimation(t);
        }

        /**
         * Returns this so it can be chained inside list.add.
         */
        private MissionAnim setHeight(int _px) {
            px = _px;
            return this;
        }

        private Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The last entry has no listener, so the chain stops there.
                if (missionAnimListener != null) {
                    missionAnimListener.done();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The view is made visible only when its own slide begins, so each item appears in
                // turn.
                mView.setVisibility(View.VISIBLE);
            }
        };

        public View getView() {
            return mView;
        }
    }

    /**
     * 指定動作 廣告
     */
    private class MissionAnimAD extends MissionAnim {

        /**
         * Plays no animation: start only loads the ads, so it never calls done and cannot hand off
         * to a next entry.
         */
        public MissionAnimAD(View view) {
            super(view);
        }

        @Override
        public void start() {
            showAD();
        }
    }


    /**
     * 控制動作
     */
    private class TranslateMission {
        private List<MissionAnim> anims;

        public TranslateMission(List<MissionAnim> anims) {
            this.anims = anims;
        }

        public void runAnim() {
            runAnimForIndex(0);
        }

        /**
         * 遞迴動畫
         */
        private void runAnimForIndex(final int index) {

            // Each call starts one entry; the next one is started from that entry's done callback,
            // not from a loop.
            MissionAnim missionAnim = anims.get(index);

            // The listener is set only when a later entry exists. With 5 entries, indexes 0 to 3
            // chain onward and index 4 starts with no follow-up.
            if (anims.size() > (index + 1)) {
                missionAnim.setListener(new MissionAnimListener() {
                    @Override
                    public void done() {
                        runAnimForIndex(index + 1);
                    }
                });
            }
            missionAnim.start();
        }
    }

    /**
     * 廣告顯示
     */
    private void showAD() {

        // In other packages the ad pager never gets an adapter and no rotation timer starts.
        if (!getPackagename().contains("com.cymetec.pointcenter") && !getPackagename().contains("com.cymetec.gooda")) {
            return;
        }

        String url = getActivity().getResources().getString(R.string.api_ADList2);
        BaseGETAsyncTask task = new BaseGETAsyncTask(getActivity(), this, url, new BaseAsyncTaskListener() {
            @Override
            public void onHttpFinish(AsyncTaskResult result) {
                Type type = new TypeToken<ArrayList<AD>>() {
                }.getType();
                ArrayList<AD> data = new Gson().fromJson(result.getContent(), type);
                result.setObject(data);
            }

            @Override
            public void onSuccessPostFinish(AsyncTaskResult result) {
                final ArrayList<AD> ads = (ArrayList<AD>) result.getObject();
                viewpager.setAdapter(new ItemAdpater(ads));

                // The rotation starts only when at least one ad exists; its first tick comes after
                // 2000 ms and it then repeats every 2000 ms.
                if (ads.size() > 0) {
                    swipeTimer = new Timer();
                    swipeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, so the page change is
                            // handed to the handler instead of touching the pager here.
                            handler.post(Update);
                        }
                    }, 2000, 2000);
                }

            }
        });
        task.execute();
        setAsyncTask(task);
    }

    // 畫面移除時停止廣告輪播，畫面重建時 showAD 會再開始
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        // Also removes any Update already posted but not yet run, so no page change reaches a
        // torn-down view.
        handler.removeCallbacks(Update);
    }

    class ItemAdpater extends PagerAdapter {

        /**
         * Page count and click targets both index this list by position.
         */
        private List<AD> ads;

        public ItemAdpater(List<AD> ads) {
            this.ads = ads;
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page view itself, so the page object and its
            // view are the same object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated with no parent and added to the container by hand; destroyItem removes the
            // same view.
            View v = getInflater().inflate(R.layout.fragment_mission_ver_two_ad_item, null, false);
            ImageView item = (ImageView) v.findViewById(R.id.imageview);
            // The position is kept as the tag so the one shared click listener can find which ad
            // was tapped.
            item.setTag(position);
            item.setOnClickListener(clickListener);

            container.addView(v);

            ImageLoader.getInstance().displayImage(ads.get(position).getImgPath(), item);
            return v;
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reads the position back from the tag set in instantiateItem.
                int position = Integer.valueOf(view.getTag().toString());
                android.content.Intent intent = new android.content.Intent(Intent.ACTION_VIEW);
                // The ad's page link is trimmed of surrounding spaces before it is parsed, and any
                // app that handles ACTION_VIEW for that link opens it.
                intent.setData(Uri.parse(ads.get(position).getPageLink().trim()));
                getActivity().startActivity(intent);
            }
        };
    }

    // 廣告輪播：切到下一頁，最後一頁後回到第一頁
    private Runnable Update = new Runnable() {
        public void run() {
            // With 3 pages, page 2 wraps to 0 and page 1 moves to 2.
            int next = viewpager.getCurrentItem() == viewpager.getAdapter().getCount() - 1 ? 0 : (viewpager.getCurrentItem() + 1);
            viewpager.setCurrentItem(next, true);
        }
    };
}
