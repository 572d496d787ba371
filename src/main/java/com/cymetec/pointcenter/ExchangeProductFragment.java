/*
 * Renders one product page inside the exchange pager: image, name and bonus, plus an underlined
 * info link that, like the image, opens ProductActivity for the product. A Timer ticking every
 * second compares the product's start date with ServerTimeLibary.getCalendar(). While the start
 * lies ahead it shows an hours-minutes-seconds countdown. Once the start has passed, it turns the
 * button into either an exchange action or a sold-out label and cancels the timer. The ProductItem
 * comes from the fragment arguments set by the pager adapter.
 */
package com.cymetec.pointcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.cls.ProductItem;
import com.cymetec.pointcenter.lib.BaseOnClickListener;
import com.cymetec.pointcenter.lib.Exchange;
import com.cymetec.pointcenter.lib.FragmentChangeManger;
import com.cymetec.pointcenter.lib.ImageUrlBigTag;
import com.cymetec.pointcenter.lib.ServerTimeLibary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ExchangeProductFragment extends BaseFragment {

    public static final String BUNDLE_PRODUCTITEM_KEY = "item";

    private View main;
    private View header;
    private RelativeLayout relativeLayout;
    private ProductItem productItem;
    private Button exchangeButton;
    private TextView timeTextView;
    /**
     * Countdown template read from exchange_product_time. On each tick, {0}, {1} and {2} are
     * replaced by hours, minutes and seconds.
     */
    private String baseTimeString;
    protected String time;
    /**
     * Parsed start date. It stays null when the item has none or it fails to parse, which makes
     * the first tick treat the product as already started.
     */
    private Date startDate;
    private Calendar startCalendar;
    /**
     * Drives the countdown; it is cancelled once the button is set up or when the view is
     * destroyed.
     */
    private Timer timer;

    /**
     * Shared by the image and the info text. Starts ProductActivity for a result, passing the
     * product id and EXCHANGE as the origin.
     */
    private View.OnClickListener showContent = new BaseOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ProductActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_PRODUCT_ID", productItem.getProductId());
            bundle.putSerializable("BUNDLE_PRODUCT_FROM", ProductActivity.ProductFrom.EXCHANGE);
            intent.putExtras(bundle);
            getActivity().startActivityForResult(intent, MainActivity.PRODUCT_ACTIVITY_CODE);
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.nothing);
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first, since every later step reads productItem from these arguments.
        productItem = getArguments().getParcelable(BUNDLE_PRODUCTITEM_KEY);
        main = inflater.inflate(R.layout.fragment_exchange_product, container, false);
        header = main.findViewById(R.id.header);
        timeTextView = (TextView) main.findViewById(R.id.time_textView);
        exchangeButton = (Button) main.findViewById(R.id.exchange_button);
        TextView info = (TextView) main.findViewById(R.id.product_info_textView);
        SpannableString content = new SpannableString(getString(R.string.exchange_product_info_text));
        // Underlines the whole info text, from 0 to its length, so it reads as a link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        info.setText(content);
        ImageView img = (ImageView) main.findViewById(R.id.product_imageView);
        ImageLoader.getInstance().displayImage(ImageUrlBigTag.addBig(getProductItem().getPicture()), img);
        img.setOnClickListener(showContent);
        TextView name = (TextView) main.findViewById(R.id.product_name_textView);
        name.setText(getProductItem().getProductName());
        TextView point = (TextView) main.findViewById(R.id.product_point_textView);
        point.setText(String.valueOf(getProductItem().getBonus()));
        info.setOnClickListener(showContent);
        baseTimeString = context.getResources().getString(R.string.exchange_product_time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            if (productItem.getStartDate() != null)
                startDate = sdf.parse(productItem.getStartDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timer = new Timer();
        // With delay 0 and period 1000 ms, the first tick runs at once and then every second on
        // the timer's thread. That is why all view changes go through runOnUiThread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Date nowDate = ServerTimeLibary.getCalendar().getTime();
                long diff = startDate == null ? 0 : startDate.getTime() - nowDate.getTime();
                if (diff > 0) {
                    // Example: diff 3725000 ms gives sec 3725, hours 3725 / 3600 = 1, minutes 3725
                    // % 3600 / 60 = 2 and seconds 5. Hours are not capped at 24, so a start two
                    // days away shows 48 or more.
                    long sec = diff / 1000;
                    String subHour = String.valueOf(sec / 3600);
                    String subMin = String.valueOf(sec % 3600 / 60);
                    String subSec = String.valueOf(sec % 3600 % 60 % 60);
                    time = baseTimeString.replace("{0}", subHour);
                    time = time.replace("{1}", subMin);
                    time = time.replace("{2}", subSec);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeTextView.setText(time);
                            header.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A nowAmount above zero enables the exchange with an orange button
                            // and click handler; zero or less only sets the sold-out text.
                            if (productItem.getNowAmount() > 0) {
                                exchangeButton.setBackgroundResource(R.drawable.orange_button_shape);
                                exchangeButton.setText(context.getString(R.string.exchange_button_text));
                                exchangeButton.setOnClickListener(new BaseOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendGoogleAnalytics(new GoogleAnalytics(GoogleAnalytics.Category.EXCHANGE, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.EXCHANGE_PRODUCT, getProductItem().getProductName()));
                                        Exchange exchange = new Exchange(getContext(), productItem);
                                        // A failed exchange reloads the list through the pager
                                        // fragment found by its simple class name tag, which keeps
                                        // the current page.
                                        exchange.setFailListener(new Exchange.FailLisener() {
                                            @Override
                                            public void run() {
                                                ExchangeFragment fragment = (ExchangeFragment) FragmentChangeManger.getInstance().findFragmentByTag(ExchangeFragment.class.getSimpleName());
                                                fragment.refreshProductList();
                                            }
                                        });
                                        exchange.showExchange(context.getString(R.string.exchange_product_dialog_text));
                                    }
                                }));
                            } else {
                                exchangeButton.setText(context.getString(R.string.exchange_sold_out_text));
                            }
                            // Hides the countdown header and stops further timer ticks now that
                            // the button state is final.
                            header.setVisibility(View.INVISIBLE);
                            timer.cancel();
                        }
                    });
                }
            }
        }, 0, 1000);
        return main;
    }

    public ProductItem getProductItem() {
        return productItem;
    }

    public void setProductItem(ProductItem productItem) {
        this.productItem = productItem;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendGoogleAnalytics(getClass().getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops ticks once the views are gone; the null check covers a view that was never
        // created, since the timer is made only in onCreateView.
        if (timer != null)
            timer.cancel();
    }
}
