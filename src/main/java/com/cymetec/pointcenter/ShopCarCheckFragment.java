/*
 * Shows a checkout summary of the items in the local shop car table and posts them as an order. On
 * activity creation, ShopCarListAsyncTask loads the items from SQLite into arrayList and computes
 * the point total, then attaches the list adapter. The check button calls trade(). trade() first
 * makes sure an auth token exists, then serializes arrayList and the optional Submit details to
 * JSON off the main thread and posts them. On success, the cart table is cleared and the screen
 * switches to OrderCompleteFragment. On failure, ShopCarUpdate marks the product ids named in the
 * error message as unsellable and shows a dialog that goes back. arrayList is shared by all three
 * paths, so trade() needs the load task to have finished first.
 */
package com.cymetec.pointcenter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.BaseOrders;
import com.cymetec.pointcenter.cls.Checkout;
import com.cymetec.pointcenter.cls.ErrorMessage;
import com.cymetec.pointcenter.cls.ExchangeResponse;
import com.cymetec.pointcenter.cls.ProductItem;
import com.cymetec.pointcenter.cls.Submit;
import com.cymetec.pointcenter.dialog.AnimProgressDialog;
import com.cymetec.pointcenter.dialog.DialogButtonListener;
import com.cymetec.pointcenter.dialog.OneButtonDialog;
import com.cymetec.pointcenter.lib.AuthTokenManger;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BasePOSTAsyncTask;
import com.cymetec.pointcenter.lib.FacebookManger;
import com.cymetec.pointcenter.lib.FragmentChangeManger;
import com.cymetec.pointcenter.lib.ImageUrlBigTag;
import com.cymetec.pointcenter.lib.SQLiteManger;

import java.util.ArrayList;
import java.util.Iterator;

public class ShopCarCheckFragment extends BaseFragment {
    public static final String SHOPCARCHECK_ORDER_PARCELABLE = "ORDER";

    private AsyncTask<Void, Void, ExchangeResponse> checkoutAsync;

    private Button checkButton;
    private AsyncTask<Void, Void, ArrayList<ProductItem>> asynTask;
    private View rootview;
    private ListView listView;
    /**
     * Filled by ShopCarListAsyncTask on its background thread and null until then; trade()
     * iterates it, ShopCarUpdate matches against it, and the success handler passes it to the
     * completion screen.
     */
    public ArrayList<ProductItem> arrayList;
    private TextView totalTextView;

    /**
     * Delivery details from the "SUBMIT_KEY" parcelable argument; null when there are no arguments
     * or no such key, in which case the order header is skipped and the Checkout gets no address
     * fields.
     */
    private Submit submit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            submit = getArguments().getParcelable("SUBMIT_KEY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_shopcarcheck, null, false);
        listView = (ListView) rootview.findViewById(R.id.listView);

        // target
        View greenTarget = inflater.inflate(R.layout.fragment_shopcarcheck_green_target, null, false);
        TextView green_textView = (TextView)greenTarget.findViewById(R.id.textView1);
        green_textView.setText(context.getString(R.string.shopcarcheck_green_target));

        // header
        View baseHeader = inflater.inflate(R.layout.fragment_shopcarcheck_header, null, false);
        totalTextView = (TextView) baseHeader.findViewById(R.id.total_textView);

        // Stays null when submit is null, and it is only added to the list when non-null.
        View orderHeader = null;
        if (submit != null) {
            orderHeader = inflater.inflate(R.layout.fragment_shopcarcheck_order_header, null, false);

            TextView addressTextView = (TextView)orderHeader.findViewById(R.id.address_textView);
            addressTextView.setText(submit.getCityString() + " " + submit.getAreaString() + " " + submit.getAddress());

            TextView nameTextView = (TextView)orderHeader.findViewById(R.id.name_textView);
            // A gender string of exactly "1" selects the male format string; any other value
            // selects the female one.
            if (submit.getGenderString().equals("1")) {
                nameTextView.setText(String.format(context.getString(R.string.shopcarcheck_male_text), submit.getName()));
            } else {
                nameTextView.setText(String.format(context.getString(R.string.shopcarcheck_female_point_text), submit.getName()));
            }

            TextView telTextView = (TextView)orderHeader.findViewById(R.id.tel_textView);
            telTextView.setText(submit.getTel());
        }

        // menu
        View menu_top = inflater.inflate(R.layout.fragment_shopcarcheck_th_item, null, false);
        String[] th_list = context.getResources().getStringArray(R.array.shopcarcheck_th_list);
        // Entry i of the string array goes to the view whose id name is "th" + (i+1) +
        // "_textView", looked up by name at runtime; a three-entry array fills th1_textView,
        // th2_textView and th3_textView in that order.
        for (int i = 0; i < th_list.length; i++) {
            TextView th = (TextView) menu_top.findViewById(getResources().getIdentifier("th"+(i+1)+"_textView", "id", getPackagename()));
            th.setText(th_list[i]);
        }

        // footer
        View footerView = inflater.inflate(R.layout.fragment_shopcarcheck_footer, null, false);

        // footer - button
        // cancel
        Button cancel_button = (Button)footerView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves this screen through the activity's back handling, the same path
                // both error dialogs take.
                getActivity().onBackPressed();
            }
        });
        // check
        Button checkButton = (Button) footerView.findViewById(R.id.check_button);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trade();
            }
        });

        // Headers appear above the items in the order they are added: green target, total,
        // optional order details, column titles. Passing false makes them unselectable. They are
        // added here, before the adapter is set in ShopCarListAsyncTask.onPostExecute, because
        // older ListView versions require headers to be added before setAdapter.
        listView.addHeaderView(greenTarget, null, false);
        listView.addHeaderView(baseHeader, null, false);
        if (orderHeader != null) {
            listView.addHeaderView(orderHeader, null, false);
        }
        listView.addHeaderView(menu_top, null, false);
        listView.addFooterView(footerView, null, false);
        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started only after onCreateView, because its onPostExecute writes into totalTextView and
        // listView.
        asynTask = new ShopCarListAsyncTask().execute();
        setAsyncTask(asynTask);

        sendGoogleAnalytics(getClass().getName());
    }

    /**
     * Runs again from the login callback when no token exists, so a successful login continues
     * straight into checkout.
     */
    private void trade() {
        AuthTokenManger authTokenManger = new AuthTokenManger();
        if (!authTokenManger.existsAuthToken(getContext())) {
            FacebookManger facebookManger = new FacebookManger();
            facebookManger.LoginDialog(getActivity(), new FacebookManger.OnCompleteListener() {
                @Override
                public void exe() {
                    trade();
                }
            });
        } else {
            // The background step only builds the request JSON; the network post is started from
            // onPostExecute on the main thread through BasePOSTAsyncTask.
            new AsyncTask<Void, Void, String>(){
                @Override
                protected String doInBackground(Void... params) {
                    Checkout checkout = new Checkout();

                    ArrayList<BaseOrders> baseArrayList = new ArrayList<BaseOrders>();
                    // Each cart item becomes a BaseOrders that carries only bonus, product id and
                    // sell amount; names and pictures are not sent.
                    for (ProductItem productItem:arrayList) {
                        BaseOrders baseOrders = new BaseOrders();
                        baseOrders.setBonus(productItem.getBonus());
                        baseOrders.setProductId(productItem.getProductId());
                        baseOrders.setSellAmount(productItem.getSellAmount());
                        baseArrayList.add(baseOrders);
                    }
                    checkout.setPrductList(baseArrayList);

                    // Without submit, the address, area, city, gender, name and tel fields are
                    // left as Checkout's defaults.
                    if (submit != null) {
                        checkout.setAddress(submit.getAddress());
                        checkout.setArea(submit.getAreaString());
                        checkout.setCity(submit.getCityString());
                        checkout.setGender(submit.getGenderString());
                        checkout.setMembername(submit.getName());
                        checkout.setTel(submit.getTel());
                    }

                    Gson gson = new Gson();
                    return gson.toJson(checkout);
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    new BasePOSTAsyncTask(getContext(),
                            context.getString(R.string.api_Checkout),
                            result,
                            new BaseAsyncTaskListener() {
                                @Override
                                public void onSuccessPostFinish(AsyncTaskResult result) {
                                    // The cast matches the ExchangeResponse that onHttpFinish
                                    // stores into the same result object.
                                    ExchangeResponse exchangeResponse = (ExchangeResponse) result.getObject();
                                    // The local cart is cleared only after the server accepts the
                                    // order, and the main activity then refreshes its cart count;
                                    // the cast assumes the host activity is MainActivity.
                                    SQLiteManger.getInstance().clearTable("shop_car");
                                    ((MainActivity) getActivity()).exeShopCarCountAsync();

                                    Fragment fragment = new OrderCompleteFragment();

                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("VirtualExchangeResponse", exchangeResponse);
                                    // The in-memory item list is handed to the completion screen,
                                    // so it stays available after the table is cleared.
                                    bundle.putParcelableArrayList("ProductItemArrayList", arrayList);
                                    fragment.setArguments(bundle);

                                    FragmentChangeManger.getInstance().changeFragment(fragment, null);
                                }

                                @Override
                                public void onHttpFinish(AsyncTaskResult result) {
                                    // Parses the raw response body into an ExchangeResponse and
                                    // keeps it on the result for the success callback.
                                    result.setObject(new Gson().fromJson(result.getContent(), ExchangeResponse.class));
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
                                public boolean isOrder() {
                                    return true;
                                }

                                @Override
                                public void onFailPostFinish(AsyncTaskResult result) {
                                    Gson gson = new Gson();
                                    // The error body's message is treated by ShopCarUpdate as a
                                    // comma-separated list of product ids.
                                    ErrorMessage errorMessage = gson.fromJson(result.getContent(), ErrorMessage.class);
                                    new ShopCarUpdate(context, errorMessage.getMessage(), arrayList).execute();
                                }
                            }).execute();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Shown on the main thread before the JSON is built.
                    AnimProgressDialog.getDialog().show();
                }
            }.execute();
        }
    }

    class ShopCarListAsyncTask extends AsyncTask<Void, Void, ArrayList<ProductItem>> {

        /**
         * Sum of bonus times sell amount over all loaded items; items with bonus 100 × 3 and 50 ×
         * 1 give 350. It starts at 0 for each new task instance.
         */
        private int total;

        public ShopCarListAsyncTask() {
            total = 0;
        }

        @Override
        protected ArrayList<ProductItem> doInBackground(Void... params) {
            // Assigns the fragment's shared field from the background thread; the main thread
            // reads it in onPostExecute and later in trade().
            arrayList = SQLiteManger.getInstance().selectShopCar();

            for (ProductItem productItem:arrayList) {
                total = total + productItem.getBonus() * productItem.getSellAmount();
            }

            return arrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<ProductItem> result) {
            super.onPostExecute(result);

            totalTextView.setText(String.format(context.getString(R.string.shopcarcheck_total_point_text), total));
            listView.setAdapter(new ShopCarListAdapter(result));

            // Closes the dialog opened in onPreExecute once the list and total are shown.
            AnimProgressDialog.getDialog().dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AnimProgressDialog.getDialog().show();
        }
    }

    class ShopCarUpdate extends AsyncTask<Void, Void, ArrayList<ProductItem>> {
        /**
         * Holds the failure message with at most one trailing comma removed, and is shown as-is
         * when id parsing fails.
         */
        private String errorString;
        /**
         * Used for the string lookups in onPostExecute; the dialog itself is built on the
         * fragment's getContext().
         */
        private Context context;
        private ArrayList<ProductItem> productItemArrayList;

        public ShopCarUpdate(Context context, String errorString, ArrayList<ProductItem> productItemArrayList) {
            this.context = context;
            // A null message becomes "error", so endsWith and split have a value to work on;
            // "error" then fails Integer.valueOf, and the dialog shows "error".
            if (errorString == null) errorString = "error";
            // drop a trailing comma from the comma-separated product id list
            if (errorString.endsWith(",")) {
                // For example, "12,34," becomes "12,34", so split yields only the two ids.
                this.errorString = errorString.substring(0, errorString.length() - 1);
            } else {
                this.errorString = errorString;
            }
            this.productItemArrayList = productItemArrayList;
        }

        @Override
        protected ArrayList<ProductItem> doInBackground(Void... params) {
            ArrayList<ProductItem> errorProductItems = null;
            try {
                errorProductItems  = new ArrayList<ProductItem>();
                // Each part must parse as an integer. Any non-numeric part throws and is caught
                // below, which makes the result null. Ids before that part have already been
                // updated in SQLite.
                String[] errorStringArray = errorString.split(",");
                for (int i = 0; i < errorStringArray.length; i++) {
                    Integer errorId = Integer.valueOf(errorStringArray[i]);
                    // Sets the stored can-sell value to 0 for this product id.
                    SQLiteManger.getInstance().updateShopCarCanSell(errorId, 0);
                    for (ProductItem productItem:productItemArrayList) {
                        if (productItem.equals(errorId)) errorProductItems.add(productItem);
                    }
                }
            } catch (Exception e) {
                errorProductItems = null;
            }

            return errorProductItems;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AnimProgressDialog.getDialog().show();
        }

        @Override
        protected void onPostExecute(ArrayList<ProductItem> result) {
            super.onPostExecute(result);
            // A non-null result shows the generic error text from resources, and null shows
            // errorString itself; both dialogs go back when their button is clicked.
            if (result != null) {
                new OneButtonDialog().getDialog(ShopCarCheckFragment.this.getContext(),
                        context.getString(R.string.shopcarcheck_error_dialog_text),
                        false,
                        new DialogButtonListener() {
                            @Override
                            public void onClick() {
                                getActivity().onBackPressed();
                            }

                            @Override
                            public String getButtonText() {
                                return context.getString(R.string.dialog_default_success_button_text);
                            }
                        }).show();
            } else {
                new OneButtonDialog().getDialog(ShopCarCheckFragment.this.getContext(),
                        errorString,
                        false,
                        new DialogButtonListener() {
                            @Override
                            public void onClick() {
                                getActivity().onBackPressed();
                            }

                            @Override
                            public String getButtonText() {
                                return context.getString(R.string.dialog_default_success_button_text);
                            }
                        }).show();
            }
            // Closes the dialog opened in onPreExecute after the error dialog is shown.
            AnimProgressDialog.getDialog().dismiss();
        }
    }

    class ShopCarListAdapter extends BaseAdapter {
        /**
         * Keeps the list passed in by reference; getCount and getView read it on each call.
         */
        private ArrayList<ProductItem> mProductItemList;

        public ShopCarListAdapter(ArrayList<ProductItem> productItems) {
            this.mProductItemList = productItems;
        }

        @Override
        public int getCount() {
            return this.mProductItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mProductItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates a row only when no recycled view is given, and caches its three child views
            // in the tag so reuse skips findViewById.
            if (convertView == null) {
                holder = new Holder();
                convertView = getInflater().inflate(R.layout.fragment_shopcarcheck_item, null, false);

                holder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_imageView);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.name_textView);
                holder.pointTextView = (TextView) convertView.findViewById(R.id.point_textView);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            ProductItem productItem = this.mProductItemList.get(position);
            holder.nameTextView.setText(productItem.getProductName());
            // Shows the line total, bonus times sell amount, e.g. 100 × 3 gives "300", the same
            // product the header total sums.
            holder.pointTextView.setText(String.valueOf(productItem.getBonus()*productItem.getSellAmount()));

            // The picture URL is passed through ImageUrlBigTag.addBig before the shared
            // ImageLoader loads it into the row's icon.
            ImageLoader.getInstance().displayImage(ImageUrlBigTag.addBig(productItem.getPicture()), holder.iconImageView);

            return convertView;
        }

        class Holder {
            ImageView iconImageView;
            TextView nameTextView;
            TextView pointTextView;
        }
    }
}
