/*
 * Shows the shopping cart stored in the local SQLite database as a list, with a header banner and
 * a footer that holds the running total and the checkout button. ShopCarListAsyncTask reads the
 * cart, stores it in arrayList and binds a new ShopCarListAdapter. Each time it starts, it also
 * launches ShopCarTotalAsync to fill the footer. A quantity change in a row goes through
 * AddShopCarAsynTask. A confirmed delete goes through DeleteShopCarAsyc, which then reloads the
 * whole list. Checkout runs CheckCanSellShopCarAsyc over arrayList, which is set only when a list
 * load completes.
 */
package com.cymetec.pointcenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.pointcenter.cls.ProductItem;
import com.cymetec.pointcenter.cls.Submit;
import com.cymetec.pointcenter.dialog.AnimProgressDialog;
import com.cymetec.pointcenter.dialog.DialogButtonListener;
import com.cymetec.pointcenter.dialog.OneButtonDialog;
import com.cymetec.pointcenter.dialog.SubmitDialog;
import com.cymetec.pointcenter.dialog.SubmitDialogButtonListener;
import com.cymetec.pointcenter.dialog.TwoButtonDialog;
import com.cymetec.pointcenter.lib.AuthTokenManger;
import com.cymetec.pointcenter.lib.FacebookManger;
import com.cymetec.pointcenter.lib.FragmentChangeManger;
import com.cymetec.pointcenter.lib.ImageUrlBigTag;
import com.cymetec.pointcenter.lib.SQLiteManger;

import java.util.ArrayList;
import java.util.Iterator;

public class ShopCarListFragment extends BaseFragment {

	/** view **/
	private View rootview, footerView;

	/** listView **/
	private ListView listView;

	/** totalTextView **/
	private TextView totoalTextView;

	/** checkButton **/
	private Button checkButton;

	/** arrayList **/
	public ArrayList<ProductItem> arrayList;

	/** AsyncTask **/
	private AsyncTask<Void, Void, ArrayList<ProductItem>> asynTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.fragment_shopcarlist, null, false);

		listView = (ListView) rootview.findViewById(R.id.listView);

		// header
		View headerView = getInflater().inflate(
				R.layout.fragment_shopcarlist_green_target, null, false);
		((TextView) headerView.findViewById(R.id.textView1))
				.setText(context.getString(R.string.shopcarlist_green_target));

		// footer
		footerView = getInflater().inflate(R.layout.fragment_shopcarlist_footer,
				null, false);
		totoalTextView = (TextView) footerView
				.findViewById(R.id.total_textView);
		checkButton = (Button) footerView.findViewById(R.id.check_button);
		// The click passes whatever list arrayList holds at that moment, so a reload after a
		// delete is seen by the next checkout.
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CheckCanSellShopCarAsyc(arrayList).execute();
			}
		});

		// Header and footer are attached here, before ShopCarListAsyncTask sets any adapter;
		// isSelectable false keeps them from reacting as list rows.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(footerView, null, false);

		return rootview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts once the activity exists because the task's callbacks use the list view
		// and the context; the reference is kept in asynTask and replaced on every reload.
		asynTask = new ShopCarListAsyncTask().execute();
		sendGoogleAnalytics(getClass().getName());
	}

	/**
	 * 確認商品清單內是否有商品是即期商品
	 * 
	 * */
	private boolean checkProductType() {
		// Returns true as soon as any item in the fragment's current arrayList has product type 1,
		// and false for an empty list.
		boolean ret = false;
		for (ProductItem productItem : arrayList) {
			if (productItem.getProductType() == 1) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * 確認是否可以購買
	 * 
	 * */
	class CheckCanSellShopCarAsyc extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The list captured when the task was created; a login retry reuses it, so the checks run
		 * again on the same items.
		 */
		private ArrayList<ProductItem> cArrayList;

		public CheckCanSellShopCarAsyc(ArrayList<ProductItem> arrayList) {
			cArrayList = arrayList;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A true result means checkout is blocked: for items with canSell values 1 and 0, the
			// second item sets ret and the loop stops. A list where every item has a non-zero
			// canSell value returns false.
			boolean ret = false;
			for (ProductItem productItem : cArrayList) {
				if (productItem.getCanSell() == 0) {
					ret = true;
					break;
				}
			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AnimProgressDialog.getDialog().show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			AnimProgressDialog.getDialog().dismiss();
			if (result) {
				new OneButtonDialog().getDialog(getContext(),
						context.getString(R.string.shopcarcheck_error_dialog_text),
						false, null).show();
			} else {
				// Without a stored auth token, the login dialog's completion callback runs a fresh
				// check task, so login is followed by the same blocked-item and product-type
				// checks.
				if (!(new AuthTokenManger()).existsAuthToken(getContext())) {
					// 需要登入
					(new FacebookManger()).LoginDialog(getActivity(),
							new FacebookManger.OnCompleteListener() {
								@Override
								public void exe() {
									new CheckCanSellShopCarAsyc(cArrayList)
											.execute();
								}
							});
				} else {
					// 無需登入 判斷產品是否有即期商品
					if (checkProductType()) {
						// 彈跳視窗
						SubmitDialog
								.getDialog(new SubmitDialogButtonListener() {
									@Override
									public void onClick(Submit submit) {
										Fragment fragment = new ShopCarCheckFragment();
										Bundle bundle = new Bundle();
										// The Submit from the dialog reaches ShopCarCheckFragment
										// under "SUBMIT_KEY"; the plain branch below opens the
										// same fragment with no arguments.
										bundle.putParcelable("SUBMIT_KEY",
												submit);
										fragment.setArguments(bundle);
										FragmentChangeManger.getInstance()
												.changeSubFragment(fragment,
														true, null);
									}

									@Override
									public String getButtonText() {
										return context
												.getString(R.string.dialog_default_success_button_text);
									}

									@Override
									public int getRegionId() {
										// Takes the region id of the first type-1 item in
										// cArrayList, or 0 if none is found.
										int regionId = 0;
										// 取得其中一個即期商品的region_id
										for (ProductItem productItem : cArrayList) {
											if (productItem.getProductType() == 1) {
												regionId = productItem
														.getRegionId();
												break;
											}
										}
										return regionId;
									}
								}).show();
					} else {
						Fragment fragment = new ShopCarCheckFragment();
						FragmentChangeManger.getInstance().changeSubFragment(
								fragment, true, null);
					}
				}
			}
		}
	}

	/**
	 * 刪除購物車商品
	 * 
	 * */
	class DeleteShopCarAsyc extends AsyncTask<Void, Void, Boolean> {

		private ProductItem productItem;

		public DeleteShopCarAsyc(ProductItem productItem) {
			this.productItem = productItem;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return SQLiteManger.getInstance().deleteShopCar(productItem);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs whether or not the delete succeeded. Reloading the list also restarts the
			// total, and the host, cast to MainActivity, is asked to refresh its cart count.
			asynTask = new ShopCarListAsyncTask().execute();
			((MainActivity) getContext()).exeShopCarCountAsync();
		}
	}

	/**
	 * 更新購物車商品
	 * */
	class AddShopCarAsynTask extends AsyncTask<Void, Void, Boolean> {

		private ProductItem _productItem;

		public AddShopCarAsynTask(ProductItem productItem) {
			_productItem = productItem;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Passes false to updateShopCar; a false status is reported to the user as reaching
			// the item's maximum purchase quantity.
			SQLiteManger.SQLResponse response = SQLiteManger.getInstance().updateShopCar(
					_productItem, false);
			return response.isStatus();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// 成功的話重新計算購物車總額
			if (result) {
				ShopCarTotalAsync async = new ShopCarTotalAsync();
				async.execute();
				setAsyncTask(async);
			} else {
				// 達到商品最大購買量
				new OneButtonDialog().getDialog(getContext(),
						context.getString(R.string.dialog_shop_car_over_text),
						false, null).show();
			}
		}
	}

	/**
	 * 取得購物車商品清單的Adapter
	 */
	class ShopCarListAdapter extends BaseAdapter {

		/** arrayList **/
		private ArrayList<ProductItem> arrayList;

		public ShopCarListAdapter(ArrayList<ProductItem> arrayList) {
			this.arrayList = arrayList;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rootView = convertView;
			Holder holder = null;
			// Holder pattern: child views are looked up once per inflated row and reused through
			// the tag when the list recycles the row.
			if (rootView == null) {
				holder = new Holder();
				rootView = getInflater().inflate(
						R.layout.fragment_shopcarlist_item, null, false);

				holder.iconImageView = (ImageView) rootView
						.findViewById(R.id.icon_imageView);
				holder.nameTextView = (TextView) rootView
						.findViewById(R.id.name_textView);
				holder.bonusTextView = (TextView) rootView
						.findViewById(R.id.bonus_textView);
				holder.bonusSumTextView = (TextView) rootView
						.findViewById(R.id.bonusSum_textView);
				holder.deleteImageView = (ImageView) rootView
						.findViewById(R.id.delete_imageView);
				holder.spinner = (Spinner) rootView.findViewById(R.id.spinner);

				holder.cansellTextView = (TextView) rootView
						.findViewById(R.id.cansell_textView);

				rootView.setTag(holder);
			} else {
				holder = (Holder) rootView.getTag();
			}

			ProductItem productItem = arrayList.get(position);
			// ROW
			holder.nameTextView.setText(productItem.getProductName());
			holder.bonusTextView.setText(String.valueOf(productItem.getBonus()));
			// Row subtotal is the unit bonus times the quantity, for example 50 × 3 = 150.
			holder.bonusSumTextView.setText(String.valueOf(productItem
					.getBonus() * productItem.getSellAmount()));
			holder.bonusTextView.setText(String.valueOf(productItem.getBonus()));
			ImageLoader.getInstance().displayImage(
					ImageUrlBigTag.addBig(productItem.getPicture()),
					holder.iconImageView);
			// 計算數量
			ArrayList<String> countArrayList = new ArrayList<String>();
			// Spinner choices run from 1 to maxSell. For example, maxSell 4 gives "1".."4", and
			// maxSell 0 gives no choices.
			for (int i = 1; i <= productItem.getMaxSell(); i++) {
				countArrayList.add(String.valueOf(i));
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getContext(), R.layout.spinner_item,
					countArrayList.toArray(new String[countArrayList.size()]));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 設置adpter
			holder.spinner.setAdapter(adapter);
			// The listener is shared by every row, so the row position stored in the tag is how it
			// finds the item.
			holder.spinner.setTag(position);
			holder.spinner.setOnItemSelectedListener(onItemSelectedListener);
			// Spinner index is quantity minus one: a sellAmount of 3 selects index 2, shown as
			// "3".
			holder.spinner.setSelection(productItem.getSellAmount() - 1);
			holder.deleteImageView.setOnClickListener(onClickListener);
			holder.deleteImageView.setTag(position);
			// Items that cannot be sold show the notice and lock their quantity; recycled rows
			// must be reset both ways.
			if (productItem.getCanSell() == 0) {
				holder.cansellTextView.setVisibility(View.VISIBLE);
				holder.spinner.setEnabled(false);
			} else {
				holder.cansellTextView.setVisibility(View.GONE);
				holder.spinner.setEnabled(true);
			}
			return rootView;
		}

		/**
		 * 點擊刪除圖態後的動作
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TwoButtonDialog.getDialog(
						context.getString(R.string.dialog_shopcarlist_delete_text),
						false, null, new DialogButtonListener() {
							@Override
							public void onClick() {
								// The row is resolved from the delete icon's tag only when the
								// user confirms, not when the icon is tapped.
								int position = Integer.valueOf(v.getTag()
										.toString());
								ProductItem productItem = arrayList
										.get(position);
								// 呼叫刪除功能
								new DeleteShopCarAsyc(productItem).execute();
							}

							@Override
							public String getButtonText() {
								return null;
							}
						}).show();
			}
		};

		/**
		 * 判斷Spinner是否變化後的動作
		 */
		private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent,
					View selectedItemView, final int position, long id) {
				// 取得Spinner Tag
				final ProductItem productItem = arrayList.get(Integer
						.valueOf(parent.getTag().toString()));
				// The old quantity is kept so the spinner can be put back if the database update
				// fails.
				final int beforeSell = productItem.getSellAmount();
				productItem.setSellAmount(Integer.valueOf(parent
						.getItemAtPosition(position).toString()));

				// 更新購物車，完成後再處理結果（不在主執行緒等待）
				new AddShopCarAsynTask(productItem) {
					@Override
					protected void onPostExecute(Boolean response) {
						super.onPostExecute(response);
						// super.onPostExecute has already started the total refresh or shown the
						// limit dialog. On failure the spinner returns to its old index. On
						// success the row subtotal is found through the spinner's grandparent and
						// becomes (position + 1) × bonus, for example index 1 with bonus 50 gives
						// 100.
						if (!response) {
							// 設定失敗的話
							((Spinner) parent).setSelection(beforeSell - 1);
						} else {
							((TextView) ((ViewGroup) parent.getParent().getParent())
									.findViewById(R.id.bonusSum_textView))
									.setText(String.valueOf((position + 1)
											* productItem.getBonus()));
						}
					}
				}.execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		class Holder {
			public ImageView iconImageView;
			public TextView nameTextView, bonusTextView, bonusSumTextView;
			public ImageView deleteImageView;
			public Spinner spinner;
			public TextView cansellTextView;
		}
	}

	/**
	 * 取得購物車內商品總額
	 * */
	class ShopCarTotalAsync extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// The total is recomputed from the database, not from arrayList, so it reflects stored
			// quantities: 50×2 + 30×1 = 130.
			ArrayList<ProductItem> arrayList = SQLiteManger.getInstance()
					.selectShopCar();
			int total = 0;
			for (ProductItem productItem : arrayList) {
				total += (productItem.getBonus() * productItem.getSellAmount());
			}
			return total;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Skips view updates when the fragment is no longer attached by the time the
			// background work finishes.
			if(isAdded()){
				totoalTextView.setText(String.format(
						context.getString(R.string.shopcarlist_total),
						String.valueOf(result)));
				// A zero total hides the whole footer, including the checkout button.
				if (result > 0) {
					footerView.setVisibility(View.VISIBLE);
				} else {
					footerView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 取得商品清單
	 * */
	class ShopCarListAsyncTask extends
			AsyncTask<Void, Void, ArrayList<ProductItem>> {

		@Override
		protected ArrayList<ProductItem> doInBackground(Void... params) {
			return SQLiteManger.getInstance().selectShopCar();
		}

		@Override
		protected void onPostExecute(ArrayList<ProductItem> result) {
			super.onPostExecute(result);
			arrayList = result;
			// A new adapter is bound on each load, so every row is rebuilt from the fresh list.
			listView.setAdapter(new ShopCarListAdapter(result));
			AnimProgressDialog.getDialog().dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 取得總金額
			ShopCarTotalAsync async = new ShopCarTotalAsync();
			async.execute();
			setAsyncTask(async);
			// This progress dialog is dismissed in onPostExecute. The checkout task shows and
			// dismisses the same dialog, which is obtained from AnimProgressDialog.getDialog().
			AnimProgressDialog.getDialog().show();
		}
	}
}
