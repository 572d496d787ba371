/*
 * Shows the result of a finished exchange order: the title, the order id and one row per delivered
 * item. onCreate reads an ExchangeResponse and the list of ProductItem from the arguments, and
 * onCreateView needs the response for the order id. OrderAsync expands the products into
 * OrderProductItem rows off the UI thread while a progress dialog is shown. OrderCompleteAdapter
 * renders them, and rows that carry a virtual product get an underlined label that opens a dialog
 * with its code details.
 */
package com.cymetec.pointcenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.pointcenter.cls.ExchangeResponse;
import com.cymetec.pointcenter.cls.OrderProductItem;
import com.cymetec.pointcenter.cls.PointTransLog;
import com.cymetec.pointcenter.cls.ProductItem;
import com.cymetec.pointcenter.cls.VirtualProduct;
import com.cymetec.pointcenter.dialog.AnimProgressDialog;
import com.cymetec.pointcenter.dialog.ExchangeDialog;
import com.cymetec.pointcenter.lib.CommonUtils;
import com.cymetec.pointcenter.lib.ImageUrlBigTag;

import java.util.ArrayList;

public class OrderCompleteFragment extends BaseFragment
{
    /**
     * Argument keys: the caller puts a parcelable ExchangeResponse under the first and a
     * parcelable ArrayList of ProductItem under the second.
     */
    public static final String VIRTUALRESPONSE = "VirtualExchangeResponse";
    public static final String PRODUCTARRAYLIST = "ProductItemArrayList";

    private View rootview;

    private ProgressBar progressBar;

    private ListView listView;

    private ExchangeResponse virtualExchangeResponse;

    private ArrayList<ProductItem> productItemArrayList;

    protected ArrayList<PointTransLog> pointTransLogs;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, yet onCreateView reads the response and
        // OrderAsync reads both, so this fragment is meant to be created with both arguments set.
        if (getArguments() != null)
        {
            virtualExchangeResponse = getArguments().getParcelable(VIRTUALRESPONSE);
            productItemArrayList = getArguments().getParcelableArrayList(PRODUCTARRAYLIST);
            Log.i("productItemArrayList", "productItemArrayList :" + productItemArrayList.size());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootview = inflater.inflate(R.layout.fragment_ordercomplete, container, false);
        listView = (ListView) rootview.findViewById(R.id.listView);
        progressBar = (ProgressBar) rootview.findViewById(R.id.progressBar);
        View green_target = inflater.inflate(R.layout.fragment_account_green_target, null, false);
        ((TextView) green_target.findViewById(R.id.textView1)).setText(context.getString(R.string.ordercomplete_green_target));

        // The order id from the exchange response is formatted into the ordercomplete_order string
        // resource.
        View warn = inflater.inflate(R.layout.fragment_ordercomplete_warn, null, false);
        ((TextView) warn.findViewById(R.id.orderCode_textView)).setText(String.format(context.getString(R.string.ordercomplete_order),
            virtualExchangeResponse.getOrderId()));
        View menu_top = inflater.inflate(R.layout.fragment_ordercomplete_th_item, null, false);
        listView.addHeaderView(green_target, null, false);
        listView.addHeaderView(warn, null, false);

        // Column headings come from the mypointusedetail array and are matched by name to
        // th1_textView, th2_textView and so on in the heading layout.
        String[] th_list = context.getResources().getStringArray(R.array.mypointusedetail_th_list);
        for (int i = 0; i < th_list.length; i++)
        {
            final TextView th = (TextView) menu_top.findViewById(getResources().getIdentifier(
                "th" + (i + 1) + "_textView", "id", getPackagename()));
            th.setText(th_list[i]);
        }

        // Headers appear in the order they are added: title, order warning, then column headings.
        listView.addHeaderView(menu_top, null, false);

        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        OrderAsync asyncTask = new OrderAsync();
        asyncTask.execute();
        setAsyncTask(asyncTask);
        sendGoogleAnalytics(getClass().getName());
    }

    class OrderAsync extends AsyncTask<Void, Void, ArrayList<OrderProductItem>>
    {

        private OrderCompleteAdapter adapter;

        @Override
        protected ArrayList<OrderProductItem> doInBackground(Void... params)
        {

            ArrayList<OrderProductItem> result = new ArrayList<OrderProductItem>();
            // Builds every row before anything is drawn; an empty product list gives an empty
            // result and an empty list under the headers.
            for (int i = 0; i < productItemArrayList.size(); i++)
            {
                // Type 2 products get one row per sold unit, each with its own virtual product
                if (productItemArrayList.get(i).getProductType() == 2)
                {
                    // Row j of a type 2 product takes the j-th virtual product listed for its
                    // product id, so a sell amount of 3 yields three rows paired with elements 0,
                    // 1 and 2. The response must therefore hold at least sell-amount entries for
                    // that id.
                    ArrayList<VirtualProduct> vProducts = virtualExchangeResponse
                        .getVirtualProductsById(productItemArrayList.get(i).getProductId());

                    for (int j = 0; j < productItemArrayList.get(i).getSellAmount(); j++)
                    {
                        OrderProductItem orderProductItem = new OrderProductItem();
                        orderProductItem.setProductItem(productItemArrayList.get(i));
                        orderProductItem.setVirtualProduct(vProducts.get(j));
                        result.add(orderProductItem);
                    }
                }
                else
                {
                    // Other product types give a single row whatever the sell amount, with no
                    // virtual product, which later hides the code label.
                    OrderProductItem orderProductItem = new OrderProductItem();
                    orderProductItem.setProductItem(productItemArrayList.get(i));
                    result.add(orderProductItem);
                }
            }

            return result;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The dialog opens on the UI thread before the background work and is dismissed in
            // onPostExecute once the adapter is attached.
            AnimProgressDialog.getDialog().show();
        }

        @Override
        protected void onPostExecute(ArrayList<OrderProductItem> result)
        {
            super.onPostExecute(result);
            Log.i("result", "result :" + result.size());
            adapter = new OrderCompleteAdapter(result);
            listView.setAdapter(adapter);
            AnimProgressDialog.getDialog().dismiss();
        }

    }

    class OrderCompleteAdapter extends BaseAdapter
    {

        class Holder
        {
            TextView codeTextView;
            TextView nameTextView;
            ImageView iconImageView;
            TextView pointTextView;
        }

        private ArrayList<OrderProductItem> arrayList;

        public OrderCompleteAdapter(ArrayList<OrderProductItem> arrayList)
        {
            super();
            this.arrayList = arrayList;
        }

        /**
         * Rapid repeat taps are dropped by isFastDoubleClick; the tag holds the row position set
         * in getView, and its virtual product supplies office, coupon code, password and arrival
         * date to the dialog.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (!CommonUtils.isFastDoubleClick())
                {
                    VirtualProduct virtualProduct = arrayList.get(Integer.valueOf(v.getTag().toString())).getVirtualProduct();

                    ExchangeDialog.getDialog(virtualProduct.getOffice(), virtualProduct.getCouponCode(), virtualProduct.getPassword(),
                        virtualProduct.getArriveDate()).show();
                }

            }
        };

        @Override
        public int getCount()
        {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            Holder holder;
            if (convertView == null)
            {
                holder = new Holder();
                // The row is inflated with no parent, so the ListView lays it out when it is
                // returned.
                convertView = getInflater().inflate(R.layout.fragment_ordercomplete_item, null, false);
                holder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_imageView);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.name_textView);
                holder.codeTextView = (TextView) convertView.findViewById(R.id.code_textView);
                holder.pointTextView = (TextView) convertView.findViewById(R.id.point_textView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }

            final ProductItem productItem = arrayList.get(position).getProductItem();

            // Only rows with a virtual product show the fixed underlined label and take clicks;
            // visibility is set in both branches because recycled views keep their last state.
            if (arrayList.get(position).getVirtualProduct() != null)
            {
                SpannableString spannableString = new SpannableString("我的序號");
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                holder.codeTextView.setText(spannableString);
                holder.codeTextView.setTag(position);
                holder.codeTextView.setOnClickListener(onClickListener);

                holder.codeTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.codeTextView.setVisibility(View.GONE);
            }

            holder.nameTextView.setText(productItem.getProductName());

            // Type 1 shows the total bonus, for example a bonus of 50 with a sell amount of 3
            // shows 150. Other types show the unit bonus, and since type 2 gets one row per unit,
            // each of its rows shows one unit's bonus.
            if (productItem.getProductType() == 1)
            {
                holder.pointTextView.setText(String.valueOf(productItem.getBonus() * productItem.getSellAmount()));
            }
            else
            {
                holder.pointTextView.setText(String.valueOf(productItem.getBonus()));
            }

            // The picture URL goes through ImageUrlBigTag.addBig before the shared Universal Image
            // Loader instance loads it into the row's icon.
            ImageLoader.getInstance().displayImage(ImageUrlBigTag.addBig(productItem.getPicture()), holder.iconImageView);

            return convertView;

        }

    }

}
