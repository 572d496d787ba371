/*
 * Shows one flower-point product (picture, name, point cost and a quantity picker) and counts down
 * to its start date, switching to a buyable or sold-out state once that date passes. onCreateView
 * reads the ProductItem from the "item" argument and binds the views. It then starts a Timer that
 * ticks every second on its own thread, measures the time left against server time and posts each
 * view change through runOnUiThread. The exchange button either opens or installs the point-center
 * app, or opens an Exchange dialog whose failure refreshes the exchange list. onDestroyView
 * cancels the timer.
 */
package com.cymetec.pointcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.cls.ProductItem;
import com.cymetec.pointcenter.lib.AddShopCarAsynTask;
import com.cymetec.pointcenter.lib.BaseOnClickListener;
import com.cymetec.pointcenter.lib.Exchange;
import com.cymetec.pointcenter.lib.FragmentChangeManger;
import com.cymetec.pointcenter.lib.ImageUrlBigTag;
import com.cymetec.pointcenter.lib.SQLiteManger;
import com.cymetec.pointcenter.lib.ServerTimeLibary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FlowerPointProductFragment extends BaseFragment {
    private View main;
    private View header;
    private Spinner countSpinner;
    private ProductItem productItem;
    private TextView timeTextView;
    private String time;
    private String baseTimeString;
    private Timer timer;
    private Date startDate;
    private Button exchangeButton;
    private Button addshopcarButton;
    protected AsyncTask<Void, Void, Boolean> accountDataCheckAsynTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The caller must put a ProductItem under "item"; every view below reads from it, and the
        // spinner, cart task and Exchange all share this same object.
        productItem = getArguments().getParcelable("item");
        main = inflater.inflate(R.layout.fragment_flowerpoint_product_main, container, false);
        header = main.findViewById(R.id.header);
        timeTextView = (TextView) main.findViewById(R.id.time_textView);
        exchangeButton = (Button) main.findViewById(R.id.exchange_button);
        addshopcarButton = (Button) main.findViewById(R.id.addshopcar_button);
        //點選查看產品詳細資料
        TextView info = (TextView) main.findViewById(R.id.product_info_textView);
        SpannableString content = new SpannableString(context.getString(R.string.flowerpoint_exchange_product_info_text));
        // The span covers the whole string, so all of the text is underlined and reads as a link
        // to the detail screen.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        info.setText(content);
        //產品圖片
        ImageView img = (ImageView) main.findViewById(R.id.product_imageView);
        ImageLoader.getInstance().displayImage(ImageUrlBigTag.addBig(productItem.getPicture()), img);
        img.setOnClickListener(showContent);

        //產品名稱
        TextView name = (TextView) main.findViewById(R.id.product_name_textView);
        name.setText(productItem.getProductName());
        //產品點數
        TextView point = (TextView) main.findViewById(R.id.product_point_textView);
        point.setText(String.valueOf(productItem.getBonus()));
        //兌換數量Spinner
        ArrayList<String> countArrayList = new ArrayList<>();
        // One entry per allowed quantity, from 1 to getMaxSell(). For example, a max of 3 gives
        // "1", "2", "3", while a max of 0 or less leaves the spinner empty.
        for (int i = 1; i <= productItem.getMaxSell(); i++) {
            countArrayList.add(String.valueOf(i));
        }
        countSpinner = (Spinner) main.findViewById(R.id.product_count_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, countArrayList.toArray(new String[countArrayList.size()]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countSpinner.setAdapter(adapter);
        countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Parses the chosen label back to an int and stores it on the shared productItem,
                // so AddShopCarAsynTask and Exchange later send this quantity.
                productItem.setSellAmount(Integer.valueOf(parent.getItemAtPosition(position).toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // For the gooda package the exchange button is wired at once, even before the sale starts,
        // and always opens the point-center app; other packages get an exchange listener only
        // after the countdown ends.
        if (getPackagename().contains("com.cymetec.gooda")) {
            exchangeButton.setOnClickListener(new BaseOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendGoogleAnalytics(new GoogleAnalytics(GoogleAnalytics.Category.FLOWERPOINT, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.FLOWER_PRODUCT, productItem.getProductName()));
                    app01ButtonOnClick();
                }
            }));
        }


        info.setOnClickListener(showContent);
        //找server時間
        //取得字串
        baseTimeString = context.getResources().getString(R.string.flowerpoint_exchange_product_time);
        //字串轉換成日期
        try {
            // The pattern has no time zone, so the device's default zone applies. A null or
            // unparsable start date leaves startDate null, and the timer then treats the product
            // as already on sale.
            if (productItem.getStartDate() != null)
                startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(productItem.getStartDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The first tick runs at once and then every 1000 ms on the Timer thread, which is why
        // each view change is posted to the UI thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Date nowDate = ServerTimeLibary.getCalendar().getTime();
                //沒有開賣時間則視為已開賣
                long between = startDate == null ? 0 : (startDate.getTime() - nowDate.getTime());
                if (between > 0) {
                    // Converts the milliseconds to whole seconds. For example, 3,725,000 ms
                    // becomes 3725 s, giving hour 1, minute 2 and second 5; hours are not wrapped
                    // at 24.
                    between = between / 1000;
                    String subHour = String.valueOf(between / 3600);
                    String subMin = String.valueOf(between % 3600 / 60);
                    String subSec = String.valueOf(between % 3600 % 60 % 60);
                    // baseTimeString holds the placeholders {0}, {1} and {2} for hours, minutes
                    // and seconds, filled by plain text replacement.
                    time = baseTimeString.replace("{0}", subHour);
                    time = time.replace("{1}", subMin);
                    time = time.replace("{2}", subSec);

                    // While the start lies ahead, the cart button stays hidden and the countdown
                    // header stays shown, every second.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeTextView.setText(time);
                            addshopcarButton.setVisibility(View.GONE);
                            header.setVisibility(View.VISIBLE);
                        }
                    });

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With stock left, the product becomes buyable: other packages get a
                            // cart button, and the exchange button turns orange and gets its
                            // exchange action.
                            if (productItem.getNowAmount() > 0) {
                                if (!getPackagename().contains("com.cymetec.gooda")) {
                                    addshopcarButton.setVisibility(View.VISIBLE);
                                    addshopcarButton.setOnClickListener(new BaseOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //將商品加入購物車
                                            new AddShopCarAsynTask(getContext(), productItem).execute();
                                        }
                                    }));

                                }

                                exchangeButton.setText(getContext().getString(R.string.flowerpoint_exchange_button_text));
                                exchangeButton.setBackgroundResource(R.drawable.orange_button_shape);
                                // Replaces any listener set earlier for the gooda package; after
                                // this, the chosen action depends again on the package name.
                                exchangeButton.setOnClickListener(new BaseOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendGoogleAnalytics(new GoogleAnalytics(GoogleAnalytics.Category.FLOWERPOINT, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.FLOWER_PRODUCT, productItem.getProductName()));
                                        if (getPackagename().contains("com.cymetec.gooda")) {
                                            app01ButtonOnClick();
                                        } else {
                                            pointcenterButtonOnClick();
                                        }
                                    }
                                }));

                            } else {
                                addshopcarButton.setVisibility(View.GONE);
                                exchangeButton.setText(getContext().getString(R.string.flowerpoint_exchange_sold_out_text));

                                if (getPackagename().contains("com.cymetec.gooda")) {
                                    // For gooda the earlier listener is removed, so a sold-out
                                    // button does nothing. For other packages no exchange listener
                                    // was ever attached.
                                    exchangeButton.setOnClickListener(null);

                                }
                            }
                            // The end state is applied only once: INVISIBLE hides the header but
                            // keeps its layout space, and cancel stops any further ticks.
                            header.setVisibility(View.INVISIBLE);
                            timer.cancel();
                        }
                    });
                }
            }
        }, 0, 1000);


        return main;
    }

    private void app01ButtonOnClick() {
        if (SQLiteManger.getInstance().isPackageExistInList("com.cymetec.pointcenter")) {
            startActivity(getActivity().getPackageManager().getLaunchIntentForPackage("com.cymetec.pointcenter"));
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cymetec.pointcenter")));
        }
    }

    /**
     * Exchange shows a confirmation dialog for productItem. On failure it finds
     * FlowerPointFragment by its simple class name and then that fragment's FlowerExchangeFragment
     * child, which must both exist for the casts and the refresh to work.
     */
    private void pointcenterButtonOnClick() {
        Exchange exchange = new Exchange(getContext(), productItem);
        exchange.setFailListener(new Exchange.FailLisener() {
            @Override
            public void run() {
                FlowerPointFragment fragment = (FlowerPointFragment) FragmentChangeManger.getInstance().findFragmentByTag(FlowerPointFragment.class.getSimpleName());
                FlowerExchangeFragment flowerExchangeFragment = (FlowerExchangeFragment) fragment.getChildFragment(FlowerExchangeFragment.class.getSimpleName());
                flowerExchangeFragment.refreshProductList();
            }
        });
        exchange.showExchange(context.getString(R.string.dialog_flower_point_product_sure));
    }


    /**
     * Shared by the picture and the info text. It opens ProductActivity with the product id and
     * FLOWERPOINT as its source, started from the host activity, so the result arrives at the
     * activity under MainActivity.PRODUCT_ACTIVITY_CODE and not at this fragment.
     */
    private View.OnClickListener showContent = new BaseOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ProductActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_PRODUCT_ID", productItem.getProductId());
            bundle.putSerializable("BUNDLE_PRODUCT_FROM", ProductActivity.ProductFrom.FLOWERPOINT);
            intent.putExtras(bundle);
            getActivity().startActivityForResult(intent, MainActivity.PRODUCT_ACTIVITY_CODE);
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.nothing);
        }
    });

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the screen under this class's fully qualified name.
        sendGoogleAnalytics(this.getClass().getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks so they no longer post updates for views that are gone; timer is null
        // only if onCreateView never ran.
        if (timer != null) {
            timer.cancel();
        }
    }
}
