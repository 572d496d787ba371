/*
 * Loads the category list and shows it as a horizontal strip of tabs in a pager, three tabs per
 * screen, with a padding page at each end. Choosing a category replaces the child frame with a
 * FlowerExchangeFragment for that category's id and name. Pager positions are one higher than list
 * indices because of the leading padding page, so position p maps to category p - 1. After a load
 * the first category is opened at once. On resume, the server time is checked again on a
 * background thread once the earlier time task has completed.
 */
package com.cymetec.pointcenter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.CategoryTag;
import com.cymetec.pointcenter.cls.ErrorMessage;
import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.dialog.OneButtonDialog;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.ServerTimeLibary;

import java.util.ArrayList;
import java.util.Arrays;

public class FlowerPointFragment extends BaseFragment {
    private ViewPager mViewPager;
    private ImageView progressBar;
    private LinearLayout contentLayout;
    private View view;
    /**
     * Created on each successful load; the page listener calls selectCurrentItem on it.
     */
    protected ItemAdpater itemAdpater;

    /**
     * These keys match the ones FlowerExchangeFragment.onCreate reads from its arguments.
     */
    public static final String BUNDLE_NAME_KEY = "name";
    public static final String BUNDLE_ID_KEY = "id";

    public FlowerPointFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_flowerpoint, container, false);
        mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
        progressBar = (ImageView)view.findViewById(R.id.progressBar);
        contentLayout = (LinearLayout)view.findViewById(R.id.contentLayout);
        // The request starts from onCreateView, so each recreation of the view fetches the
        // categories again.
        exeAsyncTask();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendGoogleAnalytics(getClass().getName());
    }

    private void exeAsyncTask() {
        BaseGETAsyncTask mAsyncTask = new BaseGETAsyncTask(getContext(), this,
                context.getString(R.string.api_Category),
                new BaseAsyncTaskListener() {
            @Override
            public void onHttpFinish(AsyncTaskResult asyncTaskResult) {
                // Parses the body as a JSON array of categories and stores it on asyncTaskResult
                // for onSuccessPostFinish.
                ArrayList<CategoryTag> arrayList = new ArrayList<>(Arrays.asList(new Gson().fromJson(asyncTaskResult.getContent(), CategoryTag[].class)));
                asyncTaskResult.setObject(arrayList);
            }

            @Override
            public void onSuccessPostFinish(AsyncTaskResult asyncTaskResult) {
                ArrayList<CategoryTag> arrayList = (ArrayList<CategoryTag>)asyncTaskResult.getObject();
                itemAdpater = new ItemAdpater(arrayList);
                mViewPager.setAdapter(itemAdpater);
                // Keeps every tab view attached, so findViewWithTag in selectCurrentItem can find
                // any tab by its position.
                mViewPager.setOffscreenPageLimit(arrayList.size());
                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The selected page sits at the left edge of a three-tab screen, so the
                        // middle tab is position + 1. For example, swiping to position 2 selects
                        // tab 3, which is category index 2.
                        itemAdpater.selectCurrentItem(position + 1);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                //類別第一個
                if (arrayList.size() >= 1) {
                    sendGoogleAnalytics(FlowerPointFragment.class.getName(),
                            new GoogleAnalytics(
                                    GoogleAnalytics.Category.FLOWERPOINT,
                                    GoogleAnalytics.Action.CLICK,
                                    GoogleAnalytics.Label.FLOWER_ITEM,
                                    arrayList.get(0).getCategoryName()
                            )
                    );
                    Fragment newFragment = new FlowerExchangeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt(BUNDLE_ID_KEY, arrayList.get(0).getId());
                    bundle.putString(BUNDLE_NAME_KEY, arrayList.get(0).getCategoryName());
                    newFragment.setArguments(bundle);
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    // The class-name tag lets getChildFragment look up the current exchange
                    // fragment.
                    ft.replace(R.id.fragment_frameLayout, newFragment, FlowerExchangeFragment.class.getSimpleName()).commit();
                }
            }

            @Override
            public void onFailPostFinish(AsyncTaskResult asyncTaskResult) {
                //載入失敗：收起讀取圖示，查無資料時顯示伺服器訊息
                progressBar.setVisibility(View.GONE);
                // Only a 404 shows a dialog with the server's message. Other failures just hide
                // the spinner and leave the content hidden.
                if (asyncTaskResult.getHttpCode() == 404) {
                    new OneButtonDialog().getDialog(getContext(), new Gson().fromJson(asyncTaskResult.getContent(), ErrorMessage.class).getMessage(), false, null).show();
                }
            }

            @Override
            public boolean isAnim() {
                return false;
            }

            @Override
            public boolean isAuth() {
                return false;
            }
        });
        setAsyncTask(mAsyncTask);
        mAsyncTask.execute();
    }

    /**
     * Returns the child fragment with the given tag, or null if none is attached; the exchange
     * fragment uses its simple class name.
     */
    public Fragment getChildFragment(String tag){
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    class ItemAdpater extends PagerAdapter {
        private ArrayList<CategoryTag> categoryList;
        /**
         * Tab currently drawn in the highlight color; the first category's tab is set as the
         * starting one.
         */
        private TextView lastTextView;

        public ItemAdpater(ArrayList<CategoryTag> categoryList) {
            this.categoryList = categoryList;
        }

        /**
         * position is a pager position, and category index position - 1 is opened. If the tab view
         * is not attached, nothing happens.
         */
        public void selectCurrentItem(int position) {
            if (mViewPager.findViewWithTag(position) != null) {
                TextView item = (TextView) mViewPager.findViewWithTag(position).findViewById(R.id.item_textView);
                item.setTextColor(getResources().getColor(R.color.category_word));
                if (lastTextView != null && lastTextView != item) {
                    // Returns the previously highlighted tab to gray.
                    lastTextView.setTextColor(getResources().getColor(R.color.word_gray));
                    lastTextView = item;
                }
                sendGoogleAnalytics(FlowerPointFragment.class.getName(),
                        new GoogleAnalytics(
                                GoogleAnalytics.Category.FLOWERPOINT,
                                GoogleAnalytics.Action.CLICK,
                                GoogleAnalytics.Label.FLOWER_ITEM,
                                item.getText().toString()
                        )
                );
                Fragment newFragment = new FlowerExchangeFragment();
                Bundle bundle = new Bundle();
                bundle.putInt(BUNDLE_ID_KEY, categoryList.get(position - 1).getId());
                bundle.putString(BUNDLE_NAME_KEY, categoryList.get(position - 1).getCategoryName());
                newFragment.setArguments(bundle);
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_frameLayout, newFragment, FlowerExchangeFragment.class.getSimpleName()).commit();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with no parent because the view is added to the container below.
            View layout = getInflater().inflate(R.layout.fragment_flowerpoint_item, null, false);
            TextView textView;
            //第一與最後一個為空的
            if (position == 0 || position == (getCount() - 1)) {
                // Under a matching package name, the trailing padding page becomes an underlined
                // link with its own click handler.
                if (position == (getCount() - 1) && getPackagename().equals("com.cymetec.pointcenter")) {
                    //加點數的畫面
                    textView = (TextView)layout.findViewById(R.id.item_textView);
                    SpannableString content = new SpannableString("\u9ede\u6578\u52a0\uff04");
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    textView.setText(content);
                    textView.setTextColor(getResources().getColor(R.color.word_blue));
                    layout.setOnClickListener(moneyClickListener);
                }
            } else {
                textView = (TextView)layout.findViewById(R.id.item_textView);
                textView.setText(categoryList.get(position - 1).getCategoryName());
                // The first category starts highlighted, which matches the automatic opening of
                // category 0.
                if (position == 1) {
                    lastTextView = textView;
                    textView.setTextColor(getResources().getColor(R.color.category_word));
                }
                layout.setOnClickListener(clickListener);
                // The tag equals the pager position, and selectCurrentItem finds the tab through
                // it.
                layout.setTag(position);
            }
            container.addView(layout);
            return layout;
        }

        @Override
        public int getCount() {
            // Two padding pages are added. With 4 categories there are 6 pages, where 0 and 5 are
            // padding and 1–4 are categories.
            return categoryList.size() + 2;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes a third of the pager width, so three tabs are visible at once.
            return 0.333f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab at position p scrolls so that p - 1 is at the left edge, which
                // puts the tab in the middle. The listener then maps it back to p.
                int position = Integer.valueOf(v.getTag().toString());
                mViewPager.setCurrentItem(position - 1);
            }
        };

        private View.OnClickListener moneyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGoogleAnalytics(FlowerPointFragment.class.getName(),
                        new GoogleAnalytics(
                                GoogleAnalytics.Category.FLOWERPOINT,
                                GoogleAnalytics.Action.CLICK,
                                GoogleAnalytics.Label.FLOWER_ITEM,
                                "\u9ede\u6578\u52a0\uff04"
                        )
                );
                try {
                    // Opens the page in an external viewer. When no app handles the intent, a
                    // toast is shown instead of a crash.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/Exchange/Mall/Cash"));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(
                            getActivity(),
                            "No application can handle this request."
                                    + " Please install a webbrowser",
                            Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after the earlier server-time task has completed; checkTime runs off the main
        // thread.
        if (ServerTimeLibary.isTaskCompleted()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ServerTimeLibary.checkTime();
                }
            }).start();
        }
    }
}
