/*
 * Shows a paged list of games fetched from a web API, either filtered by a category chosen in a
 * header spinner or, when getType is 3, as one image-style list with no spinner. Category loading
 * fills the spinner and then requests the first page. Spinner changes, pull-to-refresh and
 * load-more all reset or advance page and call getGameListData, whose success callback either
 * creates the adapter or merges the results into dataList. installApps, read from a SQLite table,
 * decides for each row whether its action is download, update or open. The host activity's
 * progress dialog is opened and closed by reflection around each list request.
 */
package com.cymetec.game.channel.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.game.channel.sdk.cls.Category;
import com.cymetec.game.channel.sdk.cls.GameData;
import com.cymetec.game.channel.sdk.cls.PInfo;
import com.cymetec.game.channel.sdk.custom.CustomListView;
import com.cymetec.game.channel.sdk.lib.APPPackageManger;
import com.cymetec.game.channel.sdk.lib.BaseAsyncTask;
import com.cymetec.game.channel.sdk.lib.BaseAsyncTaskListener;
import com.cymetec.game.channel.sdk.lib.BaseDialog;
import com.cymetec.game.channel.sdk.lib.ConvertSize;
import com.cymetec.game.channel.sdk.lib.DownLoadAPP;
import com.cymetec.game.channel.sdk.lib.FragmentChangeManger;
import com.cymetec.game.channel.sdk.lib.GetCategoryList;
import com.cymetec.game.channel.sdk.lib.SQLiteManger;
import com.cymetec.game.channel.sdk.lib.SharedPreferencesManger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "InflateParams", "DefaultLocale", "InflateParams" })
public class GameListFragment extends BaseFragment{

	// Key for getType in both the fragment arguments and the saved state; onCreate reads the
	// arguments on first creation and the saved state after recreation.
	public static final String BUNDLE_GET_TYPE = "GetType";
	
	private GamelistAdapter gamelistAdapter;
	private ArrayList<Category> categoryList;
	// Rows shown by gamelistAdapter. The adapter is built over this same list object, so clearing
	// or appending here and then calling notifyDataSetChanged updates the view.
	private ArrayList<GameData> dataList;
	// Installed packages loaded from SQLite; each row looks itself up here with a PInfo that
	// carries only the game's ID as package name.
	private ArrayList<PInfo> installApps;
	private BaseDialog dialog;
	private CustomListView mCustomListView;
	private View view;
	private Spinner mSpinner;
	// Category id sent with each list request; set from the first category in setSpinner and from
	// the chosen item on each spinner change, and left at 0 when getType is 3.
	private int gameCategoryID;
	// Last spinner position already acted on, used to skip reselection of the same category.
	private int spinnerPosition;
	
	/**
	 * 遊戲列表方式
	 * 3 編輯精選
	 */
	private int getType; 
	// 1-based page index sent to the API; the load-more and end-of-list logic both assume 10 items
	// per full page.
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			getType = savedInstanceState.getInt(BUNDLE_GET_TYPE);
		} else {
			getType = getArguments().getInt(BUNDLE_GET_TYPE);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(outState != null) {
			outState.putInt(BUNDLE_GET_TYPE, getType);
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached across onCreateView calls, so coming back to this fragment
		// keeps the loaded list without refetching. A cached view must be detached from its old
		// parent first, because adding a view that still has a parent throws.
		if(view == null) {
			view = inflater.inflate(R.layout.fragment_game_list, container, false);
			initView(view);
			// Mode 3 has no spinner and loads games at once; other modes first need categories to
			// set gameCategoryID.
			if(getType != 3){
				getCategoryList();
			}else{
				getGameListData();
			}
		} else {
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
        }
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads installed apps on every resume so rows reflect packages installed or removed
		// meanwhile; skipped until the first page has loaded.
		if(dataList != null) setInstallApps();
	}
	
	private void setInstallApps(){
		final Activity activity = getActivity();
		// The database read runs on this worker thread, while showing the dialog and refreshing
		// the list are posted to the UI thread, the only thread allowed to touch views.
		new Thread(){
			@Override
			public void run(){
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dialog = new BaseDialog().createDialog(context);
						dialog.showDialog();
					}
				});
				installApps = SQLiteManger.getInstance().selectAppsList();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Redrawing the rows makes getView check each game against the fresh
						// installApps.
						mCustomListView.invalidateViews();
						dialog.dismissDialog();
					}
				});
			}
		}.start();
	}
	
	private void initView(View view){
		mCustomListView = (CustomListView) view.findViewById(R.id.customListView);
		
		if(getType != 3){
			View top = inflater.inflate(R.layout.fragment_game_list_top, null, false);
			mSpinner = (Spinner) top.findViewById(R.id.spinner);
			// Added as a non-selectable header, so it shifts list positions by one; the item click
			// handler reads items through parent.getAdapter(), which accounts for the header.
			mCustomListView.addHeaderView(top, null, false);
	
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Setting the adapter selects position 0 automatically; because
					// getCategoryList reset spinnerPosition to 0, that selection is ignored and
					// the list is not requested twice.
					if(spinnerPosition != position){
						page= 1;
						gameCategoryID = categoryList.get(position).getCid();
						mCustomListView.showFooterView();
						getGameListData();
						spinnerPosition = position;
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
	
				}
			});
		}
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				GameData data = (GameData) parent.getAdapter().getItem(position);
				GameDetailFragment fragment = new GameDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt(GameDetailFragment.BUNDLE_GAME_ID, data.getSerno());
				bundle.putString(GameDetailFragment.BUNDLE_AREA_NAME, data.getAreaName());
				fragment.setArguments(bundle);
				// FragmentChangeManger keeps the hidden list fragment, which OnBackPressedListener
				// checks when back is pressed.
				FragmentChangeManger.getInstance().hideFragment(fragment);
				
			}
		});
		
		mCustomListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				getGameListData();
			}
		});
		
		mCustomListView.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoad() {
				// Next page derived from rows already loaded: with 20 rows, 20 / 10 + 1 = 3.
				page = dataList.size() / 10 + 1;
				getGameListData();
			}
		});
		
		if(getType == 3){
			final DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Converts 10dp to pixels: densityDpi 480 gives 480 / 160 = 3.0, so the divider is
			// 30px.
			float density = metrics.densityDpi/160f;
			float space = 10 * density;
			mCustomListView.setDividerHeight(Math.round(space));
		}
	}
	
	private void getGameListData(){
		if(isAdded()){
			// Code 1 opens the host's progress dialog; the success and failure callbacks close it
			// with code 2.
			executiveClassMethodByProgressDialog(getActivity(), 1);
			// Placeholders are filled in the order category id, list type, page.
			String url = String.format(API.api_GetGameListData, gameCategoryID, this.getType, page);
	
			BaseAsyncTask asyncTask = new BaseAsyncTask(context, url, new BaseAsyncTaskListener() {
				
	
				@Override
				public void onSuccessPostFinish(AsyncTaskResult result) {
					Type listType = new TypeToken<List<GameData>>(){}.getType();
					ArrayList<GameData> array = new Gson().fromJson(result.getContent(), listType);
					// The first successful response creates the adapter over the returned list
					// itself; later responses replace that list's contents on page 1 or append to
					// it on later pages.
					if(gamelistAdapter == null || dataList == null){
						gamelistAdapter = new GamelistAdapter(array);
						dataList = array;
						mCustomListView.setAdapter(gamelistAdapter);
						mCustomListView.showFooterView();
					}else{
						if(page == 1){
							dataList.clear();
							mCustomListView.onRefreshComplete();
							mCustomListView.showFooterView();
						}else{
							mCustomListView.onLoadMoreComplete();
						}
						dataList.addAll(array);
						gamelistAdapter.notifyDataSetChanged();
					}
					// A page shorter than 10 items means nothing follows, so the load-more footer
					// is ended; for example 7 items on page 2 stops loading at 17 rows.
					if(array.size() < 10){
						mCustomListView.endFooterView();
					}
					executiveClassMethodByProgressDialog(getActivity(), 2);
				}
	
				@Override
				public void onHttpFinish(AsyncTaskResult result) {
					// Fills the installed-app table once, when preferences report it is not
					// populated yet, and then loads it into installApps.
					if(!new SharedPreferencesManger(getContext()).isSQLiteExistAPPList()){
						new APPPackageManger(getContext()).initAllInstalledApps(false);
					}
					installApps = SQLiteManger.getInstance().selectAppsList();

				}
				
				@Override
				public void onFailPostFinish(AsyncTaskResult result) {
					// Both refresh and load-more states are cleared, because a failure can follow
					// either kind of request.
					mCustomListView.onRefreshComplete();
					mCustomListView.onLoadMoreComplete();
					executiveClassMethodByProgressDialog(getActivity(), 2);
				}
				
				@Override
				public boolean isAuth() {
					return false;
				}
				
				@Override
				public boolean isAnim() {
					return false;
				}
	
			});
			setAsyncTask(asyncTask);
			asyncTask.execute();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	private void getCategoryList(){
		
		// Reset so the automatic selection of position 0 counts as already handled.
		spinnerPosition = 0;
		// Categories are cached in the GetCategoryList singleton, so only the first fetch goes to
		// the network; later calls build the spinner and load games at once.
		if(GetCategoryList.getInstance().getList() == null){
			String url = API.api_GetCategoryList;
			BaseAsyncTask asyncTask = new BaseAsyncTask(context, url, new BaseAsyncTaskListener() {
				
				
				@Override
				public void onSuccessPostFinish(AsyncTaskResult result) {
					Type listType = new TypeToken<List<Category>>(){}.getType();
					GetCategoryList.getInstance().setList(new Gson().fromJson(result.getContent(), listType));
					setSpinner();
					getGameListData();
				}
	
				@Override
				public void onHttpFinish(AsyncTaskResult result) {

				}
				
				@Override
				public void onFailPostFinish(AsyncTaskResult result) {

				}
				
				@Override
				public boolean isAuth() {
					return false;
				}
				
				@Override
				public boolean isAnim() {
					return false;
				}

			});
			asyncTask.execute();
		}else{
			setSpinner();
			getGameListData();
		}
	}
	
	private void setSpinner(){
		categoryList = GetCategoryList.getInstance().getList();
		mSpinner.setAdapter(new GameSpinnerAdapter(context,
				R.layout.fragment_game_list_spinner, categoryList));
		gameCategoryID = categoryList.get(0).getCid();
	}
	
	// Uses separate layouts for the closed spinner and its drop-down rows, inflating a new row on
	// each call; odd drop-down rows get a gray background to alternate shading.
	class GameSpinnerAdapter extends ArrayAdapter<Category>  {

		private Context mContext;
		private ArrayList<Category> mValues;

		public GameSpinnerAdapter(Context context, int textViewResourceId,ArrayList<Category> values) {
			super(context, textViewResourceId, values);
			mValues = values;
			mContext = context;
		}

		@Override
		public int getCount(){
			return mValues.size();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View row = View.inflate(mContext, R.layout.fragment_game_list_spinner_pop, null);
			TextView label = (TextView) row.findViewById(R.id.textView);
			label.setText(mValues.get(position).getCname());	
			if(position % 2 == 1){
				row.setBackgroundColor(getResources().getColor(R.color.BackgroundGray));
			}
			return row;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = View.inflate(mContext, R.layout.fragment_game_list_spinner, null);
			TextView label = (TextView) row.findViewById(R.id.textView);
			label.setText(mValues.get(position).getCname());
			return row;
		}
	}
	
	// Calls the host activity's public no-argument ProgressDialog_Open (code 1) or
	// ProgressDialog_Close (code 2) by reflection. A null activity, a host without that method, or
	// a failed invoke only logs or returns, so loading still works in hosts without these methods;
	// any other code does nothing.
	private void executiveClassMethodByProgressDialog(Activity act, int method){
        Method methodTemp = null;
        if (act == null) // 已離開畫面
            return;
        switch (method) {
		case 1:
			try {
				methodTemp = act.getClass().getMethod("ProgressDialog_Open");
			} catch (SecurityException e) {
				e.printStackTrace();
                return;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
                return;
			}
			break;
		case 2:
			try {
				methodTemp = act.getClass().getMethod("ProgressDialog_Close");
			} catch (SecurityException e) {
				e.printStackTrace();
                return;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
                return;
			}
			break;
		default:
			break;
        		
        	}
        if (methodTemp == null)
            return;
		try {
			methodTemp.invoke(act);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
 
	}
	
	// Two row layouts chosen by getType: image rows with a text button in mode 3, compact rows
	// with a price, size, badge and status icon otherwise. Both types are declared so recycled
	// views always match the layout being filled.
	class GamelistAdapter extends BaseAdapter{

		private static final int TYPE_IMAGE = 0;
		private static final int TYPE_TEXT = 1;
		private ArrayList<GameData> arrayList;
		/**
		 * The row's GameData is taken from the clicked view's tag, set in getView, so one listener
		 * serves every row.
		 */
		private View.OnClickListener downloadClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GameData data = (GameData) v.getTag();
				//下載
				new DownLoadAPP(getActivity(), data).StartDownLoad(); 

			}
		};
		
		private View.OnClickListener openClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GameData data = (GameData) v.getTag();
				// The game's ID is used as its package name; if the package has no launchable
				// activity the click does nothing.
				Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(data.getID());
				if(LaunchIntent != null) startActivity(LaunchIntent);
			}
		};
		
		public GamelistAdapter(ArrayList<GameData> arrayList){
			this.arrayList = arrayList;
		}
		
		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public GameData getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			return getType == 3 ? TYPE_IMAGE : TYPE_TEXT;
		}
		@Override
		public int getViewTypeCount() {
			return 2;
	    }

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			int type = getItemViewType(position);
			
			Holder holder; 
			
			// A new row stores its child views in a Holder tag; recycled rows reuse that Holder
			// instead of searching the layout again.
			if(v == null){
				holder = new Holder();
				switch (type) {
				case TYPE_IMAGE:
					v = getInflater().inflate(R.layout.fragment_game_list_image_item, parent, false);
					holder.name_textView = (TextView) v.findViewById(R.id.name_textView);
					holder.description_textView = (TextView) v.findViewById(R.id.description_textView);
					holder.icon_imageView = (ImageView) v.findViewById(R.id.icon_imageView);
					holder.download_button = (Button) v.findViewById(R.id.download_button);
					break;
				case TYPE_TEXT:
					v = getInflater().inflate(R.layout.fragment_game_list_base_item, parent,false);
					holder.name_textView = (TextView) v.findViewById(R.id.name_textView);
					holder.price_textView = (TextView) v.findViewById(R.id.price_textView);
					holder.size_textView = (TextView) v.findViewById(R.id.size_textView);
					holder.right_top_imageView = (ImageView) v.findViewById(R.id.right_top_imageView);
					holder.status_imageView = (ImageView) v.findViewById(R.id.status_imageView);
					holder.icon_imageView = (ImageView) v.findViewById(R.id.icon_imageView);
					break;
				}
				v.setTag(holder);
			}else{
				holder = (Holder) v.getTag();
			}
			// Cleared first so a recycled row does not show the previous game's icon while the new
			// one loads.
			holder.icon_imageView.setImageDrawable(null);
			GameData item = arrayList.get(position);
			
			switch(type){
			case TYPE_IMAGE:
				ImageLoader.getInstance().displayImage(item.getEditChoiceImg(), holder.icon_imageView);
				holder.name_textView.setText(item.getName());
				// SUMMARY holds HTML; converting to a plain string drops the markup before
				// display.
				holder.description_textView.setText(Html.fromHtml(item.getSUMMARY()).toString());
				holder.download_button.setTag(item);

				PInfo p = new PInfo();
				p.setPname(item.getID());
				// An installed game whose version name differs from the listed version shows 更新
				// and downloads; an equal version shows 開啟 and launches; a game not installed
				// shows 下載. Versions are compared as exact strings, so 1.0 and 1.0.0 count as
				// different.
				if(installApps.contains(p)){
					if(installApps.contains(p)){
						for (PInfo tmp : installApps) {
							if(tmp.getPname().equals(item.getID())){
								if(!tmp.getVersionName().equals(item.getVersion())){
									holder.download_button.setText("更新");
									holder.download_button.setOnClickListener(downloadClickListener);
								}else{
									holder.download_button.setText("開啟");
									holder.download_button.setOnClickListener(openClickListener);
								}
								break;
							}
						}
					}else{
						holder.download_button.setText("開啟");
						holder.download_button.setOnClickListener(openClickListener);
					}
				}else{
					holder.download_button.setText("下載");
					holder.download_button.setOnClickListener(downloadClickListener);
				}
				break;
			case TYPE_TEXT:
				ImageLoader.getInstance().displayImage(item.getIcon(), holder.icon_imageView);
				
				holder.name_textView.setText(item.getName());
				holder.price_textView.setText(item.getPrice());
				// A size of 0 leaves the label empty; otherwise the byte count is formatted by
				// ConvertSize.
				if (item.getFilesize() == 0){
					holder.size_textView.setText("");
				}else{
					try {
						holder.size_textView.setText("大小 : " + ConvertSize.humanReadableByteCount(item.getFilesize(), true));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if(item.getImageTag().equals("0")){
					holder.right_top_imageView.setImageDrawable(null);
				}else{
					ImageLoader.getInstance().displayImage("drawable://" +
							getResources().getIdentifier("right_top_tag_" + item.getImageTag(), "drawable", getPackagename()),
							holder.right_top_imageView);
				}
				holder.status_imageView.setTag(item);
	
				PInfo pp = new PInfo();
				pp.setPname(item.getID());
				// Same install check as the image rows, shown as status_button_1 for download,
				// status_button_2 for update and status_button_3 for open.
				if(installApps.contains(pp)){
					if(installApps.contains(pp)){
						for (PInfo tmp : installApps) {
							if(tmp.getPname().equals(item.getID())){
								if(!tmp.getVersionName().equals(item.getVersion())){
									holder.status_imageView.setImageResource(R.drawable.status_button_2);
									holder.status_imageView.setOnClickListener(downloadClickListener);
								}else{
									holder.status_imageView.setImageResource(R.drawable.status_button_3);
									holder.status_imageView.setOnClickListener(openClickListener);
								}
								break;
							}
						}
					}else{
						holder.status_imageView.setImageResource(R.drawable.status_button_3);
						holder.status_imageView.setOnClickListener(openClickListener);
					}
				}else{
					holder.status_imageView.setImageResource(R.drawable.status_button_1);
					holder.status_imageView.setOnClickListener(downloadClickListener);
				}
				break;
			}
			
			
			return v;
		}
		
		/**
		 * Holds views for both layouts; only those of the row's own type are set, the rest stay
		 * null.
		 */
		class Holder{
			TextView name_textView;
			ImageView icon_imageView;
			TextView price_textView;
			TextView size_textView;
			TextView description_textView;
			ImageView right_top_imageView;
			ImageView status_imageView;
			Button download_button;
		}


	}
}
