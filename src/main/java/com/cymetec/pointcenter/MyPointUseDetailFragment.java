/*
 * Shows one point-redemption order: onCreate reads the PointTransLog from the fragment arguments,
 * and exeAsyncTask derives an order id from its description and requests that order's detail. On
 * success the order header shows the number, date and deducted points, plus the contact name,
 * address and phone, each hidden when null. The product list fills below the headers. A product
 * row with a real coupon code shows an underlined label that opens ExchangeDialog with that
 * product's redemption details. The argument must be present before onActivityCreated, because
 * exeAsyncTask reads pointTransLog without a null check.
 */
package com.cymetec.pointcenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.OrderDetail;
import com.cymetec.pointcenter.cls.OrderDetail.OrderProduct;
import com.cymetec.pointcenter.cls.PointTransLog;
import com.cymetec.pointcenter.dialog.ExchangeDialog;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.CommonUtils;
import com.cymetec.pointcenter.lib.ImageUrlBigTag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class MyPointUseDetailFragment extends BaseFragment {

	private View rootview;
	private ListView listView;

	private PointTransLog pointTransLog;
	private ArrayList<PointTransLog> pointTransLogs;
	private ImageView progressBar;

	private TextView numberTextView;
	private TextView dateTextView;
	private TextView pointTextView;
	private TextView nameTextView;
	private TextView addressTextView;
	private TextView telTextView;

	/**
	 * Filled from the transaction description and substituted into the order-detail request
	 * string.
	 */
	private String OrderID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Read under the key "PointTransLog"; without arguments the field stays null.
			pointTransLog = getArguments().getParcelable("PointTransLog");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootview = inflater.inflate(R.layout.fragment_mypointusedetail, container, false);
		listView = (ListView) rootview.findViewById(R.id.listView);
		progressBar = (ImageView) rootview.findViewById(R.id.progressBar);

		View green_target = getInflater().inflate(R.layout.fragment_account_green_target, null, false);
		TextView green_target_textView = (TextView) green_target.findViewById(R.id.textView1);
		String strTextView = context.getResources().getString(R.string.mypointusedetail_green_target);
		green_target_textView.setText(strTextView);

		View number = getInflater().inflate(R.layout.fragment_mypointusedetail_order, null, false);
		numberTextView = (TextView) number.findViewById(R.id.number_textView);
		dateTextView = (TextView) number.findViewById(R.id.date_textView);
		pointTextView = (TextView) number.findViewById(R.id.point_textView);
		nameTextView = (TextView) number.findViewById(R.id.contactName_textView);
		addressTextView = (TextView) number.findViewById(R.id.contactAddress_textView);
		telTextView = (TextView) number.findViewById(R.id.contactTel_textView);

		View menu_top = getInflater().inflate(R.layout.fragment_mypointusedetail_th_item, null, false);

		listView.addHeaderView(green_target, null, false);
		listView.addHeaderView(number, null, false);

		String[] th_list = context.getResources().getStringArray(R.array.mypointusedetail_th_list);
		for (int i = 0; i < th_list.length; i++) {
			TextView th = (TextView) menu_top.findViewById(getResources().getIdentifier("th" + (i + 1) + "_textView", "id", getPackagename()));
			th.setText(th_list[i]);
		}
		listView.addHeaderView(menu_top, null, false);
		return rootview;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		exeAsyncTask();
		sendGoogleAnalytics(this.getClass().getName());
	}

	private void exeAsyncTask() {
		// the order id is the last underscore-separated part of the transaction description
		String[] TransDesc = pointTransLog.getTransDesc().split("_");
		// A description with no underscore gives a one-element array, so the whole description
		// becomes the id; for example "abc_123" splits into "abc" and "123", and the id is "123".
		if (TransDesc.length > 0) {
			OrderID = TransDesc[TransDesc.length - 1];
		}
		BaseGETAsyncTask asyncTask = new BaseGETAsyncTask(getContext(), this, String.format(getString(R.string.api_OrderDetail), OrderID),
				new BaseAsyncTaskListener() {
					@Override
					public void onSuccessPostFinish(AsyncTaskResult result) {
						// This is the OrderDetail that onHttpFinish stored on the same result
						// object.
						OrderDetail orderDetail = (OrderDetail) result.getObject();

						// Each label is a resource template whose {0} placeholder is replaced with
						// the order value.
						String number = context.getString(R.string.mypointusedetail_order_number).replace("{0}", orderDetail.getOrderId());
						numberTextView.setText(number);
						try {
							// Parses a timestamp with a literal T and a fractional-seconds part,
							// and shows only its year-month-day part.
							@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
							Date getDate = sdf.parse(orderDetail.getCreatDate());
							String date = context.getString(R.string.mypointusedetail_order_date).replace("{0}",
									new SimpleDateFormat("yyyy-MM-dd").format(getDate));
							dateTextView.setText(date);
						} catch (Exception e) {
							// If parsing fails, the first ten characters of the raw value are used
							// as the day part.
							String date = context.getString(R.string.mypointusedetail_order_date).replace("{0}", orderDetail.getCreatDate().substring(0, 10));
							dateTextView.setText(date);
						}
						String point = context.getString(R.string.mypointusedetail_order_point).replace("{0}", String.valueOf(orderDetail.getDeduction()));
						pointTextView.setText(point);
						// Visibility is set in both branches, so a contact field without a value
						// takes up no space in the header.
						if (orderDetail.getContact().getMemberName() != null) {
							String name = context.getString(R.string.mypointusedetail_contact_name).replace("{0}", orderDetail.getContact().getMemberName());
							nameTextView.setText(name);
							nameTextView.setVisibility(View.VISIBLE);
						} else {
							nameTextView.setVisibility(View.GONE);
						}
						if (orderDetail.getContact().getAddress() != null) {
							String address = context.getString(R.string.mypointusedetail_contact_address).replace("{0}", orderDetail.getContact().getAddress());
							addressTextView.setText(address);
							addressTextView.setVisibility(View.VISIBLE);
						} else {
							addressTextView.setVisibility(View.GONE);
						}
						if (orderDetail.getContact().getTel() != null) {
							String tel = context.getString(R.string.mypointusedetail_contact_tel).replace("{0}", orderDetail.getContact().getTel());
							telTextView.setText(tel);
							telTextView.setVisibility(View.VISIBLE);
						} else {
							telTextView.setVisibility(View.GONE);
						}

						// The product array from the response is wrapped in an ArrayList for the
						// adapter, and a new adapter replaces any earlier one on each success.
						PointUseDetailAdapter adapter = new PointUseDetailAdapter(new ArrayList<OrderProduct>(Arrays.asList(orderDetail.getProductList())));
						listView.setAdapter(adapter);

						listView.setVisibility(View.VISIBLE);
						// The progress image is hidden only here, since the failure handler
						// changes no view.
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onHttpFinish(AsyncTaskResult result) {
						// Gson maps the whole response body to one OrderDetail, including its
						// contact and product array.
						result.setObject(new Gson().fromJson(result.getContent(), OrderDetail.class));
					}

					@Override
					public void onFailPostFinish(AsyncTaskResult result) {

					}

					@Override
					public boolean isAnim() {
						return false;
					}

					@Override
					public boolean isAuth() {
						return true;
					}
				});
		setAsyncTask(asyncTask);
		asyncTask.execute();
	}

	/**
	 * Backs the product rows. Each row shows name, points and image, and a coupon label appears
	 * only for products that carry a usable code.
	 */
	class PointUseDetailAdapter extends BaseAdapter {
		private ArrayList<OrderProduct> mOrderProductList;

		public PointUseDetailAdapter(ArrayList<OrderProduct> mOrderProductList) {
			super();
			this.mOrderProductList = mOrderProductList;
		}

		@Override
		public int getCount() {
			return mOrderProductList.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrderProductList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;
			final Holder holder;

			// A recycled row keeps its Holder in the view tag, so the child lookups run only when
			// a row is first inflated.
			if (convertView == null) {
				holder = new Holder();
				view = getInflater().inflate(R.layout.fragment_mypointusedetail_item, null, false);
				holder.iconImageView = (ImageView) view.findViewById(R.id.icon_imageView);
				holder.nameTextView = (TextView) view.findViewById(R.id.name_textView);
				holder.codeTextView = (TextView) view.findViewById(R.id.code_textView);
				holder.pointTextView = (TextView) view.findViewById(R.id.point_textView);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}
			OrderProduct orderProduct = mOrderProductList.get(position);

			// A code counts as usable only when it is non-null, non-empty and not the string "0",
			// so a product whose code is "0" gets no label.
			if (orderProduct.getCouponCode() != null && orderProduct.getCouponCode().length() > 0 && !orderProduct.getCouponCode().equals("0")) {
				String s_n = context.getResources().getString(R.string.mypointusedetail_contact_s_n);
				SpannableString spanString = new SpannableString(s_n);
				// The underline spans the whole label, from index 0 to its length.
				spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);

				holder.nameTextView.setText(orderProduct.getProductName());
				holder.codeTextView.setText(spanString);
				// The row position is stored on the label so that the one shared listener can find
				// which product was tapped.
				holder.codeTextView.setTag(position);
				holder.codeTextView.setVisibility(View.VISIBLE);
				holder.codeTextView.setOnClickListener(onClickListener);
			} else {
				holder.nameTextView.setText(orderProduct.getProductName());
				// The label is hidden explicitly so that a recycled row that showed a code earlier
				// does not keep showing it.
				holder.codeTextView.setVisibility(View.GONE);
			}

			holder.pointTextView.setText(String.valueOf(orderProduct.getBonus()));

			// The product image URL goes through ImageUrlBigTag.addBig before the shared
			// ImageLoader instance loads it into the row's icon.
			ImageLoader.getInstance().displayImage(ImageUrlBigTag.addBig(orderProduct.getProductImg()), holder.iconImageView);

			return view;
		}

		/**
		 * One listener instance serves every row and tells them apart by the view tag set in
		 * getView.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// A tap is ignored when CommonUtils.isFastDoubleClick returns true.
				if (!CommonUtils.isFastDoubleClick()) {
					// The tag is read back as text and parsed, so a tag of 2 selects the third
					// product in the list.
					OrderProduct orderProduct = mOrderProductList.get(Integer.valueOf(v.getTag().toString()));
					ExchangeDialog.getDialog(orderProduct.getOffice(), orderProduct.getCouponCode(), orderProduct.getPassword(),
							orderProduct.getArriveDate()).show();
				}
			}
		};

		class Holder {
			ImageView iconImageView;
			TextView nameTextView;
			TextView codeTextView;
			TextView pointTextView;
		}
	}
}
