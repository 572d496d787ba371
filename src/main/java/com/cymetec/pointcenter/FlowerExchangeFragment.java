/*
 * Shows the products of one category in a swipeable pager, one child page per product, with arrow
 * images that step left and right. When the activity is created it first syncs the server time on
 * a background task, and it requests the category's product list only if that sync succeeds. The
 * category id and name come from the arguments on first creation and from saved state afterwards.
 * The parsed list is reordered so products with no remaining amount come last. It is then stored
 * in mProductList, which the page listener reads for analytics labels, and handed to the pager
 * adapter. refreshProductList reloads the list and returns to the page that was showing.
 */
package com.cymetec.pointcenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.ErrorMessage;
import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.cls.ProductItem;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.ServerTimeLibary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class FlowerExchangeFragment extends BaseFragment {

    /**
     * Bundle key under which the page adapter passes each product to its page fragment.
     */
    public final static String BUNDLE_ITEM_KEY = "item";
    private ViewPager mViewPager;
    /**
     * Page to show after a load; it stays 0 until refreshProductList records the current page.
     */
    private int pageSelected;
    private TextView errorTextView, productCountTextView;
    private ImageView progressBar, leftImageView, rightImageView;
    private LinearLayout productLayout;
    /**
     * Category id that is substituted into the product-list request and kept across recreation.
     */
    private int _id;
    /**
     * Category name, used as the prefix of the product name in analytics labels.
     */
    private String _name;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    /**
     * Sorted product list from the last successful load; it is null until then, and onPageSelected
     * indexes it by pager position.
     */
    protected ArrayList<ProductItem> mProductList;

    public FlowerExchangeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over arguments. On first creation the arguments must contain
        // both keys, because getArguments() returns null when none were set.
        if (savedInstanceState != null) {
            _id = savedInstanceState.getInt("id");
            _name = savedInstanceState.getString("name");
        } else {
            _id = getArguments().getInt("id");
            _name = getArguments().getString("name");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("id", _id);
            outState.putString("name", _name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_flowerpoint_exchange, container, false);
        mViewPager = (ViewPager) layout.findViewById(R.id.viewpager);
        progressBar = (ImageView) layout.findViewById(R.id.progressBar);
        errorTextView = (TextView) layout.findViewById(R.id.error_textView);
        productLayout = (LinearLayout) layout.findViewById(R.id.productLayout);
        productCountTextView = (TextView) layout.findViewById(R.id.product_count);
        leftImageView = (ImageView) layout.findViewById(R.id.left_imageView);
        rightImageView = (ImageView) layout.findViewById(R.id.right_imageView);
        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Hides the arrow at each end. With 3 products, position 0 hides the left arrow,
                // position 2 hides the right one, and position 1 shows both; with a single product
                // both are hidden.
                if (position == 0) {
                    leftImageView.setVisibility(View.GONE);
                } else {
                    leftImageView.setVisibility(View.VISIBLE);
                }
                if (position == mViewPager.getAdapter().getCount() - 1) {
                    rightImageView.setVisibility(View.GONE);
                } else {
                    rightImageView.setVisibility(View.VISIBLE);
                }
                // The label is the category name joined directly to the product name, with no
                // separator.
                sendGoogleAnalytics(new GoogleAnalytics(
                        GoogleAnalytics.Category.FLOWERPOINT,
                        GoogleAnalytics.Action.ACCESS,
                        GoogleAnalytics.Label.FLOWER_PRODUCT,
                        _name + mProductList.get(position).getProductName()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewPager.setOnPageChangeListener(onPageChangeListener);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows are hidden at the ends, so these steps normally stay within the
                // adapter's range.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
            }
        });
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            }
        });
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Products load only after the server time succeeds, because exeGetServerTime chains into
        // exeAsyncTask.
        exeGetServerTime();
        sendGoogleAnalytics(getClass().getName());
    }

    //先取得伺服器時間，失敗就顯示連線錯誤，成功後才載入商品
    private void exeGetServerTime() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return ServerTimeLibary.startServerTime();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // On failure the generic HTTP error is shown and nothing else is requested from
                // here.
                if (!aBoolean) {
                    errorTextView.setText(context.getString(R.string.http_error));
                    errorTextView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    exeAsyncTask(false);
                }
            }
        }.execute();
    }

    /**
     * anim is only handed back through isAnim; what it changes is decided by BaseGETAsyncTask.
     */
    private void exeAsyncTask(final boolean anim) {
        BaseGETAsyncTask mAsyncTask = new BaseGETAsyncTask(getContext(), this,
                String.format(context.getResources().getString(R.string.api_CategoryList), _id),
                new BaseAsyncTaskListener() {
                    @Override
                    public void onHttpFinish(AsyncTaskResult asyncTaskResult) {
                        // Parses the body as a JSON array of products and stores the result on
                        // asyncTaskResult, where onSuccessPostFinish reads it back.
                        ArrayList<ProductItem> list = new ArrayList<>(Arrays.asList(new Gson().fromJson(asyncTaskResult.getContent(), ProductItem[].class)));
                        ArrayList<ProductItem> listEnd = new ArrayList<>();
                        // Stable partition: amounts [5, 0, 3, -1] leave [5, 3] here and [0, -1] in
                        // listEnd, giving [5, 3, 0, -1]. Removing through the iterator avoids a
                        // ConcurrentModificationException.
                        for (Iterator<ProductItem> iterator = list.iterator(); iterator.hasNext(); ) {
                            ProductItem item = iterator.next();
                            if (item.getNowAmount() <= 0) {
                                listEnd.add(item);
                                iterator.remove();
                            }
                        }
                        list.addAll(listEnd);
                        asyncTaskResult.setObject(list);
                    }

                    @Override
                    public void onSuccessPostFinish(AsyncTaskResult asyncTaskResult) {
                        mProductList = (ArrayList<ProductItem>) asyncTaskResult.getObject();
                        // A fresh adapter is built on every load, so a refresh replaces all
                        // product pages.
                        mViewPager.setAdapter(new FlowerExchangeFragmentPageAdapter(getChildFragmentManager(), mProductList));
                        productCountTextView.setText(String.format(context.getString(R.string.flowerpoint_exchange_product_count, mProductList.size())));
                        // Calling the listener directly sets the arrows and sends the first
                        // product's analytics. It is skipped on an empty list because get(0) would
                        // throw.
                        if (!mProductList.isEmpty()) {
                            onPageChangeListener.onPageSelected(0);
                        }
                        // After a refresh this returns to the page recorded by refreshProductList;
                        // on the first load it is page 0.
                        mViewPager.setCurrentItem(pageSelected, false);
                        productLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailPostFinish(AsyncTaskResult asyncTaskResult) {
                        // The error body is parsed as an ErrorMessage JSON object, and its message
                        // replaces the spinner.
                        ErrorMessage errorMessage = new Gson().fromJson(asyncTaskResult.getContent(), ErrorMessage.class);
                        errorTextView.setText(errorMessage.getMessage());
                        errorTextView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public boolean isAnim() {
                        return anim;
                    }

                    @Override
                    public boolean isAuth() {
                        return false;
                    }
                });
        setAsyncTask(mAsyncTask);
        mAsyncTask.execute();
    }

    public void refreshProductList() {
        // Records the visible page before reloading so the success handler can restore it.
        pageSelected = mViewPager.getCurrentItem();
        exeAsyncTask(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds one FlowerPointProductFragment per product, in the sorted order of the list it is
     * given.
     */
    class FlowerExchangeFragmentPageAdapter extends FragmentPagerAdapter {
        private ArrayList<ProductItem> mProductList;

        public FlowerExchangeFragmentPageAdapter(FragmentManager fm, ArrayList<ProductItem> mProductList) {
            super(fm);
            this.mProductList = mProductList;
        }

        @Override
        public int getCount() {
            return mProductList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
            // position. The product travels as a Parcelable under BUNDLE_ITEM_KEY.
            Fragment fragment = new FlowerPointProductFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(BUNDLE_ITEM_KEY, mProductList.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
