/*
 * Shows the detail page for one game, picked by the game id and area name passed in. When the
 * activity is ready it fetches the game record, parses it with Gson, and fills in the title,
 * price, icon, size, description and image pager. It then sets the download button from the
 * installed-apps list kept by SQLiteManger. It also starts a second request for recommended games
 * in the same category; each filled tile opens a new instance of this fragment. On resume the
 * installed list is re-read off the UI thread so the button matches what is now installed.
 */
package com.cymetec.game.channel.sdk;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.game.channel.sdk.cls.GameDataDetail;
import com.cymetec.game.channel.sdk.cls.PInfo;
import com.cymetec.game.channel.sdk.lib.BaseAsyncTask;
import com.cymetec.game.channel.sdk.lib.BaseAsyncTaskListener;
import com.cymetec.game.channel.sdk.lib.BaseDialog;
import com.cymetec.game.channel.sdk.lib.ConvertSize;
import com.cymetec.game.channel.sdk.lib.DownLoadAPP;
import com.cymetec.game.channel.sdk.lib.FragmentChangeManger;
import com.cymetec.game.channel.sdk.lib.SQLiteManger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class GameDetailFragment extends BaseFragment {
	/**
	 * These keys serve two purposes: the fragment arguments, including those built by
	 * otherAPPClickListener, and the saved instance state.
	 */
	public static final String BUNDLE_GAME_ID = "game_id";
	public static final String BUNDLE_AREA_NAME = "area_name";
	public static final String BUNDLE_SHOW_MORE = "show_more";
	
	//UI
	private TextView titleTextView, sizeTextView, priceTextView, descriptionTextView;
	private ImageView iconImageView, preImageView, nextImageView, moreImageView;
	private ViewPager viewpager;
	private Button downloadButton;
	private RotateAnimation animation, reverseAnimation;
	private ArrayList<TextView> otherTextViews;
	private ArrayList<ImageView> otherImageViews;
	
	private BaseDialog dialog;
	/**
	 * True while the description is expanded. It flips on each tap of moreImageView and is kept
	 * across recreation through BUNDLE_SHOW_MORE.
	 */
	private boolean showMore = false;
	private GameDataDetail gameDataDetail;
	/**
	 * Filled from SQLiteManger. checkInstall tests membership with a PInfo that carries only the
	 * package name.
	 */
	protected ArrayList<PInfo> installApps;
	
	private int gameID;
	private String areaName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Saved state takes precedence over the arguments. showMore is read only from saved state,
		// so a first creation always starts collapsed.
		if (savedInstanceState != null) {
			gameID = savedInstanceState.getInt(BUNDLE_GAME_ID);
			areaName = savedInstanceState.getString(BUNDLE_AREA_NAME);
			showMore = savedInstanceState.getBoolean(BUNDLE_SHOW_MORE, false);
		} else {
			gameID = getArguments().getInt(BUNDLE_GAME_ID);
			areaName = getArguments().getString(BUNDLE_AREA_NAME);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (outState != null) {
			outState.putInt(BUNDLE_GAME_ID, gameID);
			outState.putString(BUNDLE_AREA_NAME, areaName);
			outState.putBoolean(BUNDLE_SHOW_MORE, showMore);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_game_detail, container, false);
		
		initView(view);
		initAction();
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/*UI讀取資料*/
		BaseAsyncTask detailAsyncTask = new BaseAsyncTask(context, String.format(API.api_GetViewGameListByID, gameID, areaName), new BaseAsyncTaskListener() {
			@Override
			public void onSuccessPostFinish(AsyncTaskResult result) {
				//設定抓到的資料
				gameDataDetail = (GameDataDetail) result.getObject();
				
				// Started first because the recommendation query needs this game's category id.
				exeOtherAPP(gameDataDetail);
				
				titleTextView.setText(gameDataDetail.getTitle());
				priceTextView.setText(gameDataDetail.getPrice());
				ImageLoader.getInstance().displayImage(gameDataDetail.getIcon(), iconImageView);
				// A size of 0 leaves the field blank rather than showing a zero byte count.
				if (gameDataDetail.getFilesize() == 0)
					sizeTextView.setText("");
				else
					sizeTextView.setText("大小 : " + ConvertSize.humanReadableByteCount(gameDataDetail.getFilesize(), true));
				
				// Loaded before checkInstall, which needs both installApps and gameDataDetail to
				// be non-null.
				installApps = SQLiteManger.getInstance().selectAppsList();
				checkInstall();
				
				//遊戲介紹
				String description = Html.fromHtml(gameDataDetail.getSUMMARY()).toString().trim();
				descriptionTextView.setText(description);
				
				//圖片資料
				boolean imageSplitFinish = false;
				ArrayList<String> imageArrayList = new ArrayList<String>();
				String images = gameDataDetail.getImage();
				while (imageSplitFinish == false) {
					try {
						String[] splitStrings = images.split("http");
						if (splitStrings.length > 2) {
							imageArrayList.add(URLDecoder.decode(images.substring(0, images.indexOf("http", 1)), "UTF-8").trim());
							images = images.substring(images.indexOf("http", 1));
						} else if (splitStrings.length == 2) {
							imageArrayList.add(URLDecoder.decode(images, "UTF-8"));
							imageSplitFinish = true;
						} else {
							imageSplitFinish = true;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						break;
					}
				}
				//設定畫面上面的圖片
				viewpager.setAdapter(new GameImageAdapter(context, imageArrayList));
				// ViewPager does not report the first page when an adapter is set, so this call
				// sets the arrows by hand. With 3 images it hides preImageView and shows
				// nextImageView.
				onPageChangeListener.onPageSelected(0);
			}
			
			@Override
			public void onHttpFinish(AsyncTaskResult result) {
				//抓取的資料由Gson轉成GameDataDetail
				result.setObject(new Gson().fromJson(result.getContent(), GameDataDetail.class));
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
				return true;
			}
		});
		setAsyncTask(detailAsyncTask);
		detailAsyncTask.execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// gameDataDetail is null until the first load finishes, so only a later resume refreshes
		// the button. A download or update may have changed the installed apps in the meantime.
		if (gameDataDetail != null) {
			final Activity activity = getActivity();
			new Thread() {
				@Override
				public void run() {
					// The dialog is shown on the UI thread and the database read runs on this
					// worker thread. Both UI posts come from the same thread and run in order, so
					// dismissDialog always follows showDialog.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog = new BaseDialog().createDialog(context);
							dialog.showDialog();
						}
					});
					
					installApps = SQLiteManger.getInstance().selectAppsList();
					
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							checkInstall();
							dialog.dismissDialog();
						}
					});
				}
			}.start();
		}
    }
	
	/**
	 * The button has three states. The game is absent from the list: "免費下載" downloads it. It is
	 * present and the server version equals the stored versionName: "開啟" launches it. The versions
	 * differ: "更新" downloads again. For example, server "1.2" against stored "1.1" gives "更新". A
	 * listed app with no stored record falls back to "開啟". Each call replaces the previous click
	 * listener.
	 */
	private void checkInstall(){
		PInfo pInfo = new PInfo();
		// getID is treated as the Android package name here. getSerno is the numeric id the API
		// uses.
		pInfo.setPname(gameDataDetail.getID());
		
		if (installApps.contains(pInfo)) { //判斷遊戲有沒有裝
			PInfo installedInfo = SQLiteManger.getInstance().selectApps(gameDataDetail.getID()); 
			if (installedInfo != null) { //判斷遊戲的版本號
				if (gameDataDetail.getVersion().equals(installedInfo.getVersionName())) {
					downloadButton.setText("開啟");
					downloadButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(gameDataDetail.getID());
							// getLaunchIntentForPackage returns null when the package has no
							// launcher activity or is not installed, so the tap then does nothing.
							if (LaunchIntent != null) startActivity(LaunchIntent);
						}
					});
				} else {
					downloadButton.setText("更新");
					downloadButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new DownLoadAPP(getActivity(), gameDataDetail).StartDownLoad();
						}
					});
				}
			} else {
				downloadButton.setText("開啟");
				downloadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(gameDataDetail.getID());
						if (LaunchIntent != null) startActivity(LaunchIntent);
					}
				});
			}
		} else {
			downloadButton.setText("免費下載");
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DownLoadAPP(getActivity(), gameDataDetail).StartDownLoad();
				}
			});
		}
	}
	
	/**
	 * Fetches the recommended list using the current game, area and category. Its parameter
	 * shadows the field of the same name.
	 */
	private void exeOtherAPP(GameDataDetail gameDataDetail) {
		//AsyncTask, 取得獨家推薦遊戲清單
		BaseAsyncTask editListAsyncTask = new BaseAsyncTask(context, 
				String.format(API.api_GetViewGameEditChoiceList, 
						gameID, areaName, gameDataDetail.getGameCategoryID()), new BaseAsyncTaskListener() {
			@Override
			public void onSuccessPostFinish(AsyncTaskResult result) {
				// Entry i fills slot i of the tiles made in initView. The tag stores the whole
				// record for otherAPPClickListener.
				List<GameDataDetail> editList = (List<GameDataDetail>) result.getObject();
				for(int i = 0; i < editList.size(); i++) {
					GameDataDetail gameDataDetail = editList.get(i);
					otherImageViews.get(i).setTag(gameDataDetail);
					ImageLoader.getInstance().displayImage(gameDataDetail.getIcon(), otherImageViews.get(i));
					otherTextViews.get(i).setText(gameDataDetail.getTitle());
				}
			}
			
			@Override
			public void onHttpFinish(AsyncTaskResult result) {
				// A TypeToken keeps the generic List<GameDataDetail> type that erasure would
				// otherwise lose, so Gson builds GameDataDetail elements.
				Type listType = new TypeToken<List<GameDataDetail>>() {}.getType();
				result.setObject(new Gson().fromJson(result.getContent(), listType));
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
				return true;
			}
		});
		editListAsyncTask.execute();
		setAsyncTask(editListAsyncTask);
	}
	
	private void initView(View view) {
		// The arrow turns 0 to -180 degrees about its centre in 250 ms, and the reverse turns back
		// in 200 ms. fillAfter keeps the arrow at its end angle between taps.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());   //設定動畫線性
        animation.setDuration(250);
        animation.setFillAfter(true);         //是否保持動畫效果
        reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
        
        titleTextView = (TextView) view.findViewById(R.id.title_textView);
        iconImageView = (ImageView) view.findViewById(R.id.icon_imageView);
        sizeTextView = (TextView) view.findViewById(R.id.size_textView);
        preImageView = (ImageView) view.findViewById(R.id.pre_imageView);
        priceTextView = (TextView) view.findViewById(R.id.price_textView);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        nextImageView = (ImageView) view.findViewById(R.id.next_imageView);
        descriptionTextView = (TextView) view.findViewById(R.id.description_textView);
        downloadButton = (Button) view.findViewById(R.id.download_button);
        moreImageView = (ImageView) view.findViewById(R.id.more_imageView);
        otherTextViews = new ArrayList<TextView>();
        otherImageViews = new ArrayList<ImageView>();
        
        // The four slots are looked up by resource name, other_textView1..4 and
        // other_imageView1..4. List index i-1 therefore matches suffix i.
        for (int i = 1 ; i <= 4 ; i++) {
        	otherTextViews.add((TextView) view.findViewById(getResources().getIdentifier("other_textView" + i, "id", getPackagename())));
			ImageView imageView = ((ImageView) view.findViewById(getResources().getIdentifier("other_imageView" + i, "id", getPackagename())));
			imageView.setOnClickListener(otherAPPClickListener);
			otherImageViews.add(imageView);
		}
        
        // ObjectAnimator exists only from Honeycomb on. Below it the animators stay null, and
        // initAction sets maxLines directly instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { //如果版本至少為HONEYCOMB
        	// These animators step maxLines between 2 and 100 over 300 ms. So the animated expand
        	// is capped at 100 lines, while the older path uses Integer.MAX_VALUE.
        	closeAnimator = ObjectAnimator.ofInt(descriptionTextView, "maxLines", 2);
        	closeAnimator.setDuration(300);
        	showAnimator = ObjectAnimator.ofInt(descriptionTextView, "maxLines", 100);
        	showAnimator.setDuration(300);
        }
	}
	
	private ObjectAnimator closeAnimator, showAnimator;
	private void initAction() {
		moreImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any running rotation so the new one starts from a fresh state.
				moreImageView.clearAnimation();
				if (showMore) { //如果現在是展開則要縮起來
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						// The opposite animator is cancelled first so the two don't fight over
						// maxLines.
						showAnimator.cancel();
						closeAnimator.start();
					} else {
						descriptionTextView.setMaxLines(2);
					}
					
					moreImageView.startAnimation(reverseAnimation);
					// The ellipsis is set only when collapsed. It is removed on expand so the full
					// text shows.
					descriptionTextView.setEllipsize(TruncateAt.END);
					showMore = false;
				} else {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						closeAnimator.cancel();
						showAnimator.start();
					} else {
						descriptionTextView.setMaxLines(Integer.MAX_VALUE);
					}
					moreImageView.startAnimation(animation);
					descriptionTextView.setEllipsize(null);
					showMore = true;
				}
			}
		});
		
		viewpager.setOnPageChangeListener(onPageChangeListener);
		viewpager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops a scrolling parent from taking horizontal swipes. Returning false lets the
				// ViewPager still handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		preImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrows step one page. onPageSelected hides them at the first and last page.
				viewpager.setCurrentItem(viewpager.getCurrentItem() - 1, true);
			}
		});
		
		nextImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(viewpager.getCurrentItem() + 1, true);
			}
		});
	}
	
	private OnClickListener otherAPPClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GameDataDetail gameDataDetail = (GameDataDetail) v.getTag();
			// slot not filled by the recommendation list yet
			if (gameDataDetail == null) {
				return;
			}
			
			// A fresh detail fragment is built with the same argument keys, using the recommended
			// game's serial number and area name.
			Fragment fragment = new GameDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putInt(BUNDLE_GAME_ID, gameDataDetail.getSerno());
			bundle.putString(BUNDLE_AREA_NAME, gameDataDetail.getAreaName());
			fragment.setArguments(bundle);
			
			FragmentChangeManger.getInstance().hideFragment(fragment);
		}
	};
	
	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// With 4 images, position 0 hides the back arrow and position 3 hides the next arrow.
			// A single image hides both.
			if (position == 0)
				preImageView.setVisibility(View.INVISIBLE);
			else
				preImageView.setVisibility(View.VISIBLE);
			if (position == viewpager.getAdapter().getCount() - 1)
				nextImageView.setVisibility(View.INVISIBLE);
			else
				nextImageView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Repeated on every scroll step so the parent keeps letting the pager have touch
			// events during a drag.
			viewpager.getParent().requestDisallowInterceptTouchEvent(true);
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	/**
	 * Creates one ImageView per URL on demand and removes it again in destroyItem.
	 * isViewFromObject works because instantiateItem returns the view itself as the page key.
	 */
	class GameImageAdapter extends PagerAdapter {
		private Context context;
		private ArrayList<String> arrayList;
		
		public GameImageAdapter(Context context, ArrayList<String> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(context);
			imageView.setOnClickListener(onClickListener);
			// The position is stored as the tag so the shared click listener knows which image was
			// tapped.
			imageView.setTag(position);
			imageView.setAdjustViewBounds(true);
			container.addView(imageView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			ImageLoader.getInstance().displayImage(arrayList.get(position), imageView);
			
			return imageView;
		}
		
		@Override
		public int getCount() {
			return arrayList.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		private OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full-screen viewer with the whole URL list and the tapped index.
				int position = Integer.valueOf(v.getTag().toString());
				
				Intent intent = new Intent(getActivity(), ViewPagerActivity.class);
				Bundle b = new Bundle();
				b.putInt(ViewPagerActivity.BUNDLE_IMAGE_ARRAYLIST_SELECT, position);
				b.putStringArrayList(ViewPagerActivity.BUNDLE_IMAGE_ARRAYLIST, arrayList);
				intent.putExtras(b);
				startActivity(intent);
		    	getActivity().overridePendingTransition(R.anim.fade_out, R.anim.nothing);
			}
		};
	}
}
