/*
 * Shows the exchangeable products as a swipeable pager of ExchangeProductFragment pages. After the
 * activity is created, it first runs ServerTimeLibary.startServerTime on a background AsyncTask.
 * Only on success does it request the product list, whose JSON is parsed and filtered in
 * onHttpFinish and then bound to the pager in onSuccessPostFinish. The left and right arrow images
 * step the pager and are hidden at either end by the page listener, which also logs each viewed
 * product. refreshProductList reloads the list while keeping the current page, and product pages
 * call it after a failed exchange.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.ErrorMessage;
import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.cls.ProductItem;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.ServerTimeLibary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class ExchangeFragment extends BaseFragment {

    /**
     * Products still on offer after filtering, set by onSuccessPostFinish. onPageSelected indexes
     * it by page position, so it must stay the same list the adapter was built from.
     */
    protected ArrayList<ProductItem> arrayList;
    protected ServerTimeLibary serverTimeLibary;
    private ViewPager mViewPager;
    private ImageView progressBar;
    private ImageView leftImageView;
    private ImageView rightImageView;
    private TextView errorTextView;
    private ViewPager.OnPageChangeListener onPageChangeListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_exchange, container, false);
        mViewPager = (ViewPager) layout.findViewById(R.id.viewpager);
        progressBar = (ImageView) layout.findViewById(R.id.progressBar);
        leftImageView = (ImageView) layout.findViewById(R.id.left_imageView);
        rightImageView = (ImageView) layout.findViewById(R.id.right_imageView);
        errorTextView = (TextView) layout.findViewById(R.id.textView);
        // The pager uses this listener, and exeAsyncTask also calls its onPageSelected(0) directly
        // after binding a new adapter.
        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The arrows mirror the bounds: with a single product (count 1), position 0 is
                // both first and last, so both arrows are hidden.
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
                // Position can index arrayList directly because the adapter was built from that
                // same list.
                sendGoogleAnalytics(new GoogleAnalytics(GoogleAnalytics.Category.EXCHANGE, GoogleAnalytics.Action.ACCESS, GoogleAnalytics.Label.EXCHANGE_PRODUCT, arrayList.get(position).getProductName()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        mViewPager.setOnPageChangeListener(onPageChangeListener);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page back with animation; the left arrow is hidden on page 0, so this
                // is only offered when a previous page exists.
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
        // Server time has to be ready before the list loads, because onHttpFinish compares each
        // arrive date against ServerTimeLibary.getCalendar().
        exeGetServerTime();
        sendGoogleAnalytics(getClass().getName());
    }

    /**
     * Fetches the product list from the api_ProductList endpoint. showAnim is handed back through
     * isAnim: false on the first load, true on a refresh.
     */
    private void exeAsyncTask(boolean showAnim) {
        BaseGETAsyncTask asyncTask = new BaseGETAsyncTask(context, this, context.getString(R.string.api_ProductList), new BaseAsyncTaskListener() {
            @Override
            public void onSuccessPostFinish(AsyncTaskResult result) {
                arrayList = (ArrayList) result.getObject();
                // A null or empty list shows the product error text instead of the pager, and the
                // pager stays hidden.
                if (arrayList != null && arrayList.size() > 0) {
                    mViewPager.setAdapter(new ExchangeFragmentPageAdapter(getChildFragmentManager(), arrayList));
                    // Called by hand so the arrows and analytics reflect page 0 at once, since the
                    // listener is not notified for the initial page.
                    onPageChangeListener.onPageSelected(0);
                    mViewPager.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // Restores the page saved by refreshProductList without animation; on the
                    // first load pageSelected is 0. If the list shrank, ViewPager clamps the index
                    // to the last page.
                    mViewPager.setCurrentItem(pageSelected, false);
                } else {
                    errorTextView.setText(context.getString(R.string.exchange_product_error));
                    errorTextView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onHttpFinish(AsyncTaskResult result) {
                // Parses the raw body into a mutable ArrayList so the iterator below can remove
                // items.
                ArrayList<ProductItem> arrayList = new ArrayList<ProductItem>(Arrays.asList(new Gson().fromJson(result.getContent(), ProductItem[].class)));
                Calendar nowCal = ServerTimeLibary.getCalendar();
                for (Iterator<ProductItem> iterator = arrayList.iterator(); iterator.hasNext(); ) {
                    ProductItem productItem = iterator.next();
                    Date arriveDate;
                    Calendar arriveCal;
                    try {
                        // An item whose arrive date does not parse with this pattern is kept,
                        // because the loop continues without removing it.
                        arriveDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(productItem.getArriveDate());
                        arriveCal = Calendar.getInstance();
                        arriveCal.setTime(arriveDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        continue;
                    }
                    // compareTo returns 1 when nowCal is later than arriveCal, so products whose
                    // arrive time has already passed are dropped. An arrive time equal to now or
                    // in the future stays.
                    if (nowCal.compareTo(arriveCal) == 1) {
                        iterator.remove();
                    }
                }
                // The filtered list travels on the result object, where onSuccessPostFinish reads
                // it back with getObject.
                result.setObject(arrayList);
            }

            @Override
            public void onFailPostFinish(AsyncTaskResult result) {
                // Only a 404 body is parsed as an ErrorMessage and shown; any other failure just
                // hides the progress image.
                if (result.getHttpCode() == 404) {
                    errorTextView.setText(new Gson().fromJson(result.getContent(), ErrorMessage.class).getMessage());
                    errorTextView.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean isAnim() {
                return showAnim;
            }

            @Override
            public boolean isAuth() {
                return false;
            }
        });
        setAsyncTask(asyncTask);
        asyncTask.execute();
    }

    private void exeGetServerTime() {
        AsyncTask<Void, Void, Boolean> asyncTaskGetServerTime = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return ServerTimeLibary.startServerTime();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // On false the product list is never requested, and the generic HTTP error is
                // shown instead.
                if (!result) {
                    errorTextView.setText(context.getString(R.string.http_error));
                    errorTextView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    exeAsyncTask(false);
                }
            }
        };
        asyncTaskGetServerTime.execute();
    }

    /**
     * Page to reopen after the next successful load; only refreshProductList changes it from 0.
     */
    private int pageSelected = 0;

    public void refreshProductList() {
        // Saves the current page before the reload binds a new adapter, which would otherwise
        // start again at page 0.
        pageSelected = mViewPager.getCurrentItem();
        exeAsyncTask(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs checkTime on its own thread, off the main thread, and only once the server-time
        // task reports completion.
        if (ServerTimeLibary.isTaskCompleted()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ServerTimeLibary.checkTime();
                }
            }).start();
        }
    }

    /**
     * Creates one ExchangeProductFragment per product, passing the ProductItem as a parcelable
     * argument under BUNDLE_PRODUCTITEM_KEY.
     */
    class ExchangeFragmentPageAdapter extends FragmentPagerAdapter {

        private ArrayList<ProductItem> mProductList;

        public ExchangeFragmentPageAdapter(FragmentManager fm, ArrayList<ProductItem> productList) {
            super(fm);
            this.mProductList = productList;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every existing page as gone on a data
            // change, so pages are rebuilt rather than reused.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mProductList.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ExchangeProductFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ExchangeProductFragment.BUNDLE_PRODUCTITEM_KEY, mProductList.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
