/*
 * Runs the app's main screen: a tab bar with four visible tabs and a hidden fifth, a left drawer
 * menu, and a toolbar with a cart badge. Every section change goes through the
 * FragmentChangeManger singleton, and the matching tab is selected by hand. onCreate first builds
 * the shared helpers. Only when a network is available does it build the views, start background
 * requests, show an ad popup and reconcile the login state; otherwise a dialog ends the process.
 * Several choices branch on the package name so one class serves more than one build. Push extras
 * on the launch or new intent pick the start tab and fragment.
 */
package com.cymetec.pointcenter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cymetec.game.channel.sdk.GameFragment;
import com.cymetec.game.channel.sdk.OnBackPressedListener;
import com.cymetec.pointcenter.cls.AD;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.cls.MissionJoinResponse;
import com.cymetec.pointcenter.dialog.AnimProgressDialog;
import com.cymetec.pointcenter.dialog.DialogButtonListener;
import com.cymetec.pointcenter.dialog.ImageDialog;
import com.cymetec.pointcenter.dialog.OneButtonDialog;
import com.cymetec.pointcenter.dialog.TwoButtonDialog;
import com.cymetec.pointcenter.lib.AuthTokenManger;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.BaseHttpRequest;
import com.cymetec.pointcenter.lib.BaseOnClickListener;
import com.cymetec.pointcenter.lib.BasePackageManger;
import com.cymetec.pointcenter.lib.FacebookManger;
import com.cymetec.pointcenter.lib.FragmentChangeManger;
import com.cymetec.pointcenter.lib.GCManger;
import com.cymetec.pointcenter.lib.InitHostClass;
import com.cymetec.pointcenter.lib.NetworkCheck;
import com.cymetec.pointcenter.lib.SQLiteManger;
import com.cymetec.pointcenter.lib.SharedPreferencesManger;
import com.cymetec.pointcenter.lib.TiroCheck;
import com.cymetec.pointcenter.service.GcmIntentService;
import com.cymetec.unicloud.sdk.UniCloud;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MainActivity extends BaseFragmentActivity {
  /**
   * Both are cached in initBaseView and read by initTabHost to resolve icon drawables by name, so
   * initBaseView must run first.
   */
  private Resources resource;
  private String packagename;
  /**
   * Tabs only mark the current section; their content views are empty placeholders. Index 4 is a
   * hidden tab, selected for screens that belong to no visible tab (cart, web pages, report).
   */
  private TabHost tabHost;
  private View shopCarLayout;
  private TextView shopCarSumTextView;
  private ImageView logoImageView;
  private DrawerLayout drawerLayout;
  private ImageView sideMenuImageView;
  /**
   * Assigned only inside initSideMenuDetail, which runs when the drawer list inflates its single
   * row. setLoginTextView needs it set.
   */
  private TextView loginoutTextView;
  private ImageView sideBackImageView;
  private ListView leftListView;
  /**
   * Holds a single listener; setOnBackPressedListener replaces it. onBackPressed asks it only
   * after the fragment back stack is empty.
   */
  private OnBackPressedListener onBackPressedListener;
  private MissionJoinResponse data;
  public static final int PRODUCT_ACTIVITY_CODE = 4571;
  /**
   * Extras key whose value is a GcmIntentService.GCMPushType; it chooses the start screen in both
   * changeTo...DefaultFragment methods.
   */
  public static final String GCM_BUNDLE_KEY = "gcm_bundle_key";
  /**
   * Extras key for the push title that is sent to analytics when a push opens the screen.
   */
  public static final String GCM_TITLE = "gcm_title";
  /**
   * A result with this request code re-runs initAllNeedClass instead of going to the Facebook
   * session.
   */
  private static final int AD_ACTIVITY_REQUESTCODE = 4571;

  private boolean useAd = true;
  /**
   * Appended to by setBackListener and not removed anywhere in this class. onBackPressed scans it
   * from the newest entry.
   */
  private ArrayList<BackListener> backListeners = new ArrayList<BackListener>();


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Inflated without a parent, so the layout's root params are applied only through
    // setContentView.
    View viewToLoad = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
    setContentView(viewToLoad);

    //分析資料
    initAllNeedClass();
    // Only these three package names get the launch call, each with its own app key; any other
    // package skips it. onPause and onResume check the same three names.
    if (this.getPackageName().equals("com.cymetec.pointcenter"))
    {
      UniCloud.launchApp(this, "Huanduola", "VERBOSE", "APP01");
    }else if (this.getPackageName().equals("com.cymetec.gooda"))
    {
      UniCloud.launchApp(this, "app01plus", "VERBOSE", "APP01");
    }else if (this.getPackageName().equals("com.cymetec.bonusgift.th"))
    {
      UniCloud.launchApp(this, "BonusGiftTH", "VERBOSE", "APP01");
    }

    // Everything that touches views or the network is gated here. On the offline path only the
    // helpers from initAllNeedClass exist and the tab host is never set up.
    if (getNetworkAvailable(this)) {
      // Drops cached bitmaps from the image loader's memory cache on each fresh create.
      ImageLoader.getInstance().clearMemoryCache();
      this.initView();
      this.openTimer();
      this.openGCM();
      this.deviceAppLists();
      TiroCheck.check(getApplicationContext());

      //Check AD_Show
      showAD();

      //沒登入
      if (!new AuthTokenManger().existsAuthToken(this)) {
        Toast.makeText(this,getResources().getString(R.string.login_reward),Toast.LENGTH_LONG).show();
      }

      // Sends the entry event on every online start, whether or not a token exists.
      sendAppsFlyer();

      if(new AuthTokenManger().existsAuthToken(this))  //確認是否登入
      {
        // A logged-in user whose isNewFBLogin preference is false is logged out. The token, the
        // mission_list and shop_car tables, and the Facebook session are all cleared. A user
        // without a token instead gets the flag set to true, so a token obtained afterwards passes
        // this check while the flag stays true.
        if (!new SharedPreferencesManger(this).isNewFBLogin()) {
          AuthTokenManger am = new AuthTokenManger();
          if (am.existsAuthToken(this)) {
            am.clearAuthToken(this);
            SQLiteManger.getInstance().clearTable("mission_list");
            SQLiteManger.getInstance().clearTable("shop_car");
          }
          callFacebookLogout(this);
        }
      }
      else
        new SharedPreferencesManger(this).setIsNewFBLogin(true);

    } else {
      showNoNetWorkDialog();
    }

  }
  /**
   * Tags the enter_main event with the stored Facebook user id. When no Facebook info is stored,
   * it sends the literal text "FBID : empty" instead.
   */
  private void sendAppsFlyer() {
    SharedPreferencesManger.FacebookUserInfo fbUser = new SharedPreferencesManger(this).getFacebookUserInfo();
    if(fbUser!=null){
      AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "enter_main", "FBID : "+fbUser.getUserId());
    }else{
      AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "enter_main", "FBID : empty");
    }
  }


  /**
   * Constructing GCManger is the whole effect. The instance is not kept.
   */
  private void openGCM() {
    new GCManger(this);
  }

 
  /**
   * Runs on a worker thread because Android forbids network calls on the main thread. It reads the
   * device id through TelephonyManager, formats it with "4" into the api_OpenTimer URL, and
   * ignores the response.
   */
  private void openTimer() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        new BaseHttpRequest().getHttpResponse(MainActivity.this, String.format(getString(R.string.api_OpenTimer), "4", mngr.getDeviceId()));
      }
    }).start();
  }

  /**
   * The installed-app scan runs only while the preference says the list is not yet in SQLite. The
   * scan itself runs on a worker thread.
   */
  private void deviceAppLists() {
    if (!new SharedPreferencesManger(this).isSQLiteExistAPPList()) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          new BasePackageManger(MainActivity.this).initInstalledApps(false);
        }
      }).start();
    }
  }

  /**
   * Each press runs only the first matching step: pop the whole fragment back stack, then the
   * single listener, then hidden fragments, then the open drawer, then the listener list, and
   * finally the exit dialog.
   */
  @Override
  public void onBackPressed() {
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, not just the top one. For
      // example, three entries go to zero in one press.
      getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    } else if (onBackPressedListener != null && onBackPressedListener.canBack()) {
      onBackPressedListener.doBack();
    } else if (FragmentChangeManger.getInstance().getHideArrayList().size() > 0) {
      FragmentChangeManger.getInstance().showFragment(null);
    } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawers();
    } else if (checkBackListenersExistCanBack()) {
      // Walks from the newest listener backwards and stops at the first one that can go back. This
      // branch runs only after checkBackListenersExistCanBack found one. For example, with [A, B,
      // C] where only B can go back, i=2 skips C and i=1 calls B.doBack.
      for (int i = backListeners.size() - 1; i < backListeners.size(); i--) {
        BackListener backListener = backListeners.get(i);
        if (backListener.canBack()) {
          backListener.doBack();
          break;
        }
      }
    } else {
      // The OK button kills the process outright rather than finishing the activity, so onPause
      // and the other lifecycle callbacks do not run.
      TwoButtonDialog.getDialog(getString(R.string.exit), false, null, new DialogButtonListener() {
        @Override
        public String getButtonText() {
          return getString(R.string.dialog_default_ok_button_text);
        }

        @Override
        public void onClick() {
          android.os.Process.killProcess(android.os.Process.myPid());
        }
      }).show();
    }

  }

  /**
   * Builds the shared helpers that later code reaches through getInstance() or getDialog(). It
   * runs before the network check, and again from onActivityResult for the ad request code.
   */
  private void initAllNeedClass() {
    InitHostClass initHost = new InitHostClass(this);
    initHost.initAssetsDatabaseManager();
    initHost.initImageLoader();
    initHost.initFragmentChangeManger();
    initHost.initAnimProgressDialog();
    initHost.initSQLInstance();
    initHost.initNumberSpinnerDialog();
    initHost.initTwoButtonDialog();
    initHost.initSubmotDialog();
    initHost.initExchangeDialog();
  }

  /**
   * initBaseView must come first because the other three read its view fields. initTabHost runs
   * last because it ends by showing the start fragment.
   */
  private void initView() {
    initBaseView();
    initSideMenu();
    initNavigationBar();
    initTabHost();
  }

  private void initBaseView() {
    resource = getResources();
    packagename = getPackageName();
    tabHost = (TabHost) findViewById(R.id.tabhost);
    leftListView = (ListView) findViewById(R.id.left_drawer);
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    sideMenuImageView = (ImageView) findViewById(R.id.sidemenu_imageView);
    shopCarSumTextView = (TextView) findViewById(R.id.shopcarsum_textView);
    sideBackImageView = (ImageView) findViewById(R.id.sidemenu_back_imageView);
    shopCarLayout = findViewById(R.id.shopcar_layout);
    logoImageView = (ImageView) findViewById(R.id.toolbar_logo_imageView);
  }

  /**
   * Tabs 1 to 4 get tags "1" to "4". Their icons come from drawables looked up by name; for
   * example, i=3 uses menu3_press and menu3_default. A fifth tab, tag "5", is added with a text
   * indicator and hidden. It is used when no visible tab matches the screen.
   */
  private void initTabHost() {
    tabHost.setup();

    // Every tab gets a fresh empty View. The real screen is the fragment placed by
    // FragmentChangeManger.
    TabContentFactory tabContentFactory = new TabContentFactory() {
      @Override
      public View createTabContent(String tag) {
        View v = new View(MainActivity.this);
        return v;
      }

    };
    for (int i = 1; i < 5; i++) {
      View tabview = getLayoutInflater().inflate(R.layout.activity_main_custom_tab, null);
      StateListDrawable state = new StateListDrawable();
      ImageView icon = (ImageView) tabview.findViewById(R.id.icon_imageview);

      // Pressed and selected share the _press drawable. The empty state set matches everything,
      // and StateListDrawable takes the first set that fits, so it must be added last.
      state.addState(new int[]{android.R.attr.state_pressed}, resource.getDrawable(resource.getIdentifier("menu" + i + "_press", "drawable", packagename)));
      state.addState(new int[]{android.R.attr.state_selected}, resource.getDrawable(resource.getIdentifier("menu" + i + "_press", "drawable", packagename)));
      state.addState(new int[]{}, resource.getDrawable(resource.getIdentifier("menu" + i + "_default", "drawable", packagename)));
      icon.setImageDrawable(state);
      // In the variant package checked here, tab icons are enlarged to the base_60dp height.
      if (getPackageName().contains("com.cymetec.gooda")) {
        icon.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.base_60dp);
      }
      TabHost.TabSpec tabSpec = tabHost.newTabSpec(Integer.toString(i));
      tabSpec.setIndicator(tabview);
      tabSpec.setContent(tabContentFactory);
      tabHost.addTab(tabSpec);
    }
    tabHost.addTab(tabHost.newTabSpec("5").setIndicator("5").setContent(tabContentFactory));
    tabHost.getTabWidget().getChildAt(4).setVisibility(View.GONE);
    tabHost.getTabWidget().setDividerDrawable(null);
    // These click listeners replace TabWidget's own tab switching on the indicator views. Each tap
    // therefore builds a new fragment and then selects the tab itself, even when the tab is
    // already current.
    tabHost.getTabWidget().getChildAt(0).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Fragment fragment;
        if (getPackageName().contains("com.cymetec.gooda"))
          fragment = new MissionVerTwoFragment();
        else
          fragment = new ExchangeFragment();
        FragmentChangeManger.getInstance().changeFragment(fragment, null);
        tabHost.setCurrentTab(0);
      }
    });

    // Tab 1 shows FlowerPointFragment in every build.
    tabHost.getTabWidget().getChildAt(1).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Fragment fragment = new FlowerPointFragment();
        FragmentChangeManger.getInstance().changeFragment(fragment, null);
        tabHost.setCurrentTab(1);
      }
    });
    // Tab 2 shows GameFragment in the variant package, otherwise MissionVerTwoFragment. This
    // mirrors the getpoint drawer row.
    tabHost.getTabWidget().getChildAt(2).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Fragment fragment;
        if (getPackageName().contains("com.cymetec.gooda")) {
          fragment = new GameFragment();
        } else {
          fragment = new MissionVerTwoFragment();
        }
        FragmentChangeManger.getInstance().changeFragment(fragment, null);
        tabHost.setCurrentTab(2);
      }
    });
    // Tab 3 shows AccountFragment in every build.
    tabHost.getTabWidget().getChildAt(3).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Fragment fragment = new AccountFragment();
        FragmentChangeManger.getInstance().changeFragment(fragment, null);
        tabHost.setCurrentTab(3);
      }
    });
    // The first screen comes from the launch intent's extras. onNewIntent repeats this choice for
    // later intents.
    if (getPackageName().contains("com.cymetec.gooda"))
      changeToGoodaDefaultFragment(this.getIntent());
    else
      changeToDefaultFragment(this.getIntent());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The ad request code only rebuilds the helpers. Every other code is passed to the active
    // Facebook session.
    if (requestCode == AD_ACTIVITY_REQUESTCODE) {
      initAllNeedClass();
    } else {

      try {
        // When there is no active session, getActiveSession returns null. The call then throws
        // NullPointerException, which is caught and printed.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }

  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onPause() {
    // Pauses the launch SDK for the same three packages that onCreate launched, before
    // super.onPause.
    if (getPackageName().equals("com.cymetec.pointcenter")||getPackageName().equals("com.cymetec.bonusgift.th")||getPackageName().equals("com.cymetec.gooda")) {
        UniCloud.onPause(this);
    }
    super.onPause();

  }

  @Override
  protected void onResume() {
    // Resumes the launch SDK for the same three packages before super.onResume.
    if (getPackageName().equals("com.cymetec.pointcenter") || getPackageName().equals("com.cymetec.bonusgift.th")||getPackageName().equals("com.cymetec.gooda")) {
        UniCloud.onResume(this);
    }

    super.onResume();

  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  /**
   * The whole drawer is a single list row. getView inflates a new row on every call without
   * reusing convertView. Each rebind therefore re-wires the row and points loginoutTextView at the
   * newest row.
   */
  private void initSideMenu() {
    leftListView.setAdapter(new BaseAdapter() {

      @Override
      public int getCount() {
        return 1;
      }

      @Override
      public Object getItem(int position) {
        return null;
      }

      @Override
      public long getItemId(int position) {
        return 0;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View view = getLayoutInflater().inflate(R.layout.activity_main_leftmenu, parent, false);
        initSideMenuDetail(view);
        return view;
      }
    });
  }

  /**
   * The logo shows only in the variant package. The cart badge is refreshed before the cart
   * layout's visibility is set.
   */
  private void initNavigationBar() {
    if (this.getPackageName().contains("com.cymetec.gooda")) {
      logoImageView.setVisibility(View.VISIBLE);
    }
    sideMenuImageView.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        sendGoogleAnalytics(this.getClass().getSimpleName(), new GoogleAnalytics(GoogleAnalytics.Category.LEFTMENU, GoogleAnalytics.Action.ACCESS, GoogleAnalytics.Label.ACCESS, "功能列"));

        drawerLayout.openDrawer(leftListView);
      }
    });
    sideBackImageView.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // The toolbar back icon runs the same priority chain as the hardware back key.
        onBackPressed();
      }
    });

    // Needs shopCarSumTextView, so it must run after initBaseView.
    exeShopCarCountAsync();

    if (getPackageName().contains("com.cymetec.gooda")) {
      shopCarLayout.setVisibility(View.GONE);
    } else {
      shopCarLayout.setVisibility(View.VISIBLE);
    }

    // The cart count is read from SQLite synchronously on each click. With zero rows, a one-button
    // notice appears instead of the empty list. Otherwise the hidden tab 4 is selected and the
    // cart list is shown.
    shopCarLayout.setOnClickListener(new BaseOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (SQLiteManger.getInstance().getCount("shop_car") > 0) {
          tabHost.setCurrentTab(4);
          FragmentChangeManger.getInstance().changeFragment(new ShopCarListFragment(), null);
        } else {
          new OneButtonDialog().getDialog(MainActivity.this, getString(R.string.shopcar_no_data), false, null).show();
        }

      }
    }));
  }

  /**
   * Section rows close the drawer, swap the fragment and select the tab that matches the tab bar.
   * Web and report rows use hidden tab 4. The fan page and store rows start external activities
   * and leave the drawer open.
   */
  private void initSideMenuDetail(View rootLayout) {
    View exchangeLayout = rootLayout.findViewById(R.id.exchange_layout);
    View usepointLayout = rootLayout.findViewById(R.id.usepoint_layout);
    View getpointLayout = rootLayout.findViewById(R.id.getpoint_layout);
    View accountLayout = rootLayout.findViewById(R.id.account_layout);
    View loginoutView = rootLayout.findViewById(R.id.loginout_layout);
    loginoutTextView = (TextView) rootLayout.findViewById(R.id.loginout_textView);
    rootLayout.findViewById(R.id.question_layout).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        sendGoogleAnalytics(this.getClass().getSimpleName(), new GoogleAnalytics(GoogleAnalytics.Category.LEFTMENU, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.CLICK, "常見問題"));

        closeLeftMenu();
        // Loads the FAQ URL from resources into a WebFragment under the hidden tab.
        changeWebFragment(getString(R.string.url_question));
        tabHost.setCurrentTab(4);

      }
    });
    rootLayout.findViewById(R.id.bug_layout).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        sendGoogleAnalytics(this.getClass().getSimpleName(), new GoogleAnalytics(GoogleAnalytics.Category.LEFTMENU, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.CLICK, "報錯與建議"));

        closeLeftMenu();
        FragmentChangeManger.getInstance().changeFragment(new ReportFragment(), null);
        tabHost.setCurrentTab(4);
      }
    });
    rootLayout.findViewById(R.id.fb_layout).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        sendGoogleAnalytics(this.getClass().getSimpleName(), new GoogleAnalytics(GoogleAnalytics.Category.LEFTMENU, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.CLICK, "粉絲團"));

        Intent i = new Intent(Intent.ACTION_VIEW);
        // The fan page URL opens in whatever app handles ACTION_VIEW for it.
        i.setData(Uri.parse(getString(R.string.url_fb)));
        startActivity(i);

      }
    });
    rootLayout.findViewById(R.id.push_layout).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        sendGoogleAnalytics(this.getClass().getSimpleName(), new GoogleAnalytics(GoogleAnalytics.Category.LEFTMENU, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.CLICK, "鼓勵我們"));

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
      }
    });
    rootLayout.findViewById(R.id.about_layout).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        sendGoogleAnalytics(this.getClass().getSimpleName(), new GoogleAnalytics(GoogleAnalytics.Category.LEFTMENU, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.CLICK, "關於我們"));

        closeLeftMenu();
        changeWebFragment(getString(R.string.url_about));
        tabHost.setCurrentTab(4);
      }
    });
    exchangeLayout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Tab 0's target depends on the build: MissionVerTwoFragment in the variant package,
        // ExchangeFragment otherwise. The analytics label differs to match.
        Fragment fragment;
        if (getPackageName().contains("com.cymetec.gooda")) {
          fragment = new MissionVerTwoFragment();
          sendGoogleAnalytics(this.getClass().getSimpleName(), new GoogleAnalytics(GoogleAnalytics.Category.LEFTMENU, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.CLICK, "賺點"));

        } else {
          fragment = new ExchangeFragment();
          sendGoogleAnalytics(this.getClass().getSimpleName(), new GoogleAnalytics(GoogleAnalytics.Category.LEFTMENU, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.CLICK, "閃兌"));

        }

        closeLeftMenu();
        FragmentChangeManger.getInstance().changeFragment(fragment, null);
        tabHost.setCurrentTab(0);
      }
    });
    usepointLayout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        sendGoogleAnalytics(this.getClass().getSimpleName(), new GoogleAnalytics(GoogleAnalytics.Category.LEFTMENU, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.CLICK, "花點"));

        closeLeftMenu();
        Fragment fragment = new FlowerPointFragment();
        FragmentChangeManger.getInstance().changeFragment(fragment, null);
        tabHost.setCurrentTab(1);
      }
    });
    getpointLayout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Fragment fragment;
        if (getPackageName().contains("com.cymetec.gooda")) {
          fragment = new GameFragment();
          sendGoogleAnalytics(this.getClass().getSimpleName(), new GoogleAnalytics(GoogleAnalytics.Category.LEFTMENU, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.CLICK, "遊戲館"));

        } else {
          fragment = new MissionVerTwoFragment();
          sendGoogleAnalytics(this.getClass().getSimpleName(), new GoogleAnalytics(GoogleAnalytics.Category.LEFTMENU, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.CLICK, "賺點"));

        }
        closeLeftMenu();
        FragmentChangeManger.getInstance().changeFragment(fragment, null);
        tabHost.setCurrentTab(2);
      }
    });
    accountLayout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        sendGoogleAnalytics(this.getClass().getSimpleName(), new GoogleAnalytics(GoogleAnalytics.Category.LEFTMENU, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.CLICK, "帳戶"));

        closeLeftMenu();
        Fragment fragment = new AccountFragment();
        FragmentChangeManger.getInstance().changeFragment(fragment, null);
        tabHost.setCurrentTab(3);
      }
    });
    // Acts as a toggle on the stored token. When a token exists, logout clears it, sets the tiro
    // flag, empties shop_car, refreshes the badge, shows a toast and relabels the row. When no
    // token exists, it starts the Facebook login.
    loginoutView.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        AuthTokenManger am = new AuthTokenManger();
        if (am.existsAuthToken(MainActivity.this)) {
          am.clearAuthToken(MainActivity.this);
          SharedPreferencesManger spm = new SharedPreferencesManger(MainActivity.this);
          spm.setTiro(true);
          SQLiteManger.getInstance().clearTable("shop_car");
          exeShopCarCountAsync();

          Toast.makeText(MainActivity.this, getString(R.string.leftmenu_logout_success), Toast.LENGTH_SHORT).show();
          setLoginTextView();
        } else {
          new FacebookManger().Login(MainActivity.this, false);
        }
      }
    });

    // For the package matched here, the about row is hidden.
    if (getPackageName().toLowerCase().contains("com.cymetec.bonusgift.th")) {
      rootLayout.findViewById(R.id.about_layout).setVisibility(View.GONE);
    } else if (getPackageName().toLowerCase().contains("com.cymetec.bonusgift.th")) {
      rootLayout.findViewById(R.id.question_layout).setVisibility(View.GONE);
      rootLayout.findViewById(R.id.push_layout).setVisibility(View.GONE);
      rootLayout.findViewById(R.id.about_layout).setVisibility(View.GONE);
    }
    // Runs after loginoutTextView is assigned above, so the label matches the token state when the
    // row is built.
    setLoginTextView();
  }

  /**
   * The URL travels under the url_address argument key, the same key that Url pushes read from
   * their extras.
   */
  private void changeWebFragment(String url) {
    WebFragment webFragment = new WebFragment();
    Bundle bundle = new Bundle();
    bundle.putString("url_address", url);
    webFragment.setArguments(bundle);
    FragmentChangeManger.getInstance().changeFragment(webFragment, null);
  }

  private void showAD() {
    // A GET to api_ADList with no auth and no progress animation.
    BaseGETAsyncTask asyncTask = new BaseGETAsyncTask(this, null, getResources().getString(R.string.api_ADList), new BaseAsyncTaskListener() {

      @Override
      public boolean isAnim() {
        return false;
      }

      @Override
      public void onHttpFinish(AsyncTaskResult result) {
        // The JSON is parsed as a list of AD, and only the first entry is used. A null or empty
        // list leaves the result object unset, so no dialog appears.
        Type listType = new TypeToken<ArrayList<AD>>() {}.getType();
        ArrayList<AD> data = new Gson().fromJson(result.getContent(), listType);

        if (data != null) {
          if (data != null && data.size() > 0) {
            // loadImageSync blocks until the image is fetched or fails. The path is trimmed of
            // surrounding whitespace first.
            data.get(0).setBitmap(ImageLoader.getInstance().loadImageSync(data.get(0).getImgPath().trim()));
            result.setObject(data.get(0));
          }
        }
      }

      @Override
      public boolean isAuth() {
        return false;
      }

      @Override
      public void onSuccessPostFinish(AsyncTaskResult result) {
        AD data = (AD) result.getObject();
        // Both the AD and its bitmap must be present. A failed image load yields a null bitmap and
        // therefore no popup.
        if (data != null&&data.getBitmap() != null)
          new ImageDialog(MainActivity.this, true, data).show();
      }
    });
    asyncTask.execute();
  }

  /**
   * The label reflects the token at the moment of the call. Callers must refresh it after any
   * login state change.
   */
  public void setLoginTextView() {
    if (new AuthTokenManger().existsAuthToken(this)) {
      loginoutTextView.setText(getString(R.string.leftmenu_logout));
    } else {
      loginoutTextView.setText(getString(R.string.leftmenu_login));
    }
  }

  /**
   * Replaces any earlier listener. Passing null turns this back-press step off.
   */
  public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
    this.onBackPressedListener = onBackPressedListener;

  }

  private void closeLeftMenu() {
    drawerLayout.closeDrawers();
  }

  private void showNoNetWorkDialog() {
    // The only action ends the process, so this offline screen offers no way to continue.
    new OneButtonDialog().getDialog(this, getString(R.string.dialog_no_network_text), false, new DialogButtonListener() {
      @Override
      public String getButtonText() {
        return null;
      }

      @Override
      public void onClick() {
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    }).show();
  }

  private boolean getNetworkAvailable(Context context) {
    return new NetworkCheck(context).isNetworkAvailable();
  }

  /**
   * Shows the menu icon and hides the back icon. hideSideMenu does the reverse, so exactly one of
   * the two is visible after either call.
   */
  public void showSideMenu() {
    sideBackImageView.setVisibility(View.GONE);
    sideMenuImageView.setVisibility(View.VISIBLE);
  }

  public void hideSideMenu() {
    sideBackImageView.setVisibility(View.VISIBLE);
    sideMenuImageView.setVisibility(View.GONE);
  }

  public TextView getShopCarSumTextView() {
    return shopCarSumTextView;
  }

  /**
   * Counts shop_car rows off the main thread and updates the badge on it. For example, 3 rows show
   * "3"; 0 rows hide the badge.
   */
  public void exeShopCarCountAsync() {
    new AsyncTask<Void, Void, Integer>() {
      @Override
      protected Integer doInBackground(Void... params) {
        return SQLiteManger.getInstance().getCount("shop_car");
      }

      @Override
      protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        shopCarSumTextView.setText(String.valueOf(result));
        if (result == 0) {
          shopCarSumTextView.setVisibility(View.GONE);
        } else {
          shopCarSumTextView.setVisibility(View.VISIBLE);
        }

      }
    }.execute();
  }

  /**
   * getIntent() still returns the original intent because setIntent is not called here. Only the
   * passed intent is routed.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (getPackageName().contains("com.cymetec.gooda"))
      changeToGoodaDefaultFragment(intent);
    else
      changeToDefaultFragment(intent);
  }

  /**
   * Routes push extras for the default build. Mission goes to tab 2 with MissionDetailFragment and
   * Exchange goes to tab 0 with ExchangeFragment; both receive the full extras as arguments. Url
   * and Open go to tab 1, and any other type or missing extras also land on tab 1 with
   * FlowerPointFragment. The tab is selected before the fragment is swapped in.
   */
  private void changeToDefaultFragment(Intent intent) {
    Fragment fragment;
    if (intent.getExtras() != null) {
      Bundle bundle = intent.getExtras();
      GcmIntentService.GCMPushType type = (GcmIntentService.GCMPushType) bundle.getSerializable(GCM_BUNDLE_KEY);
      if (type != null) {
        switch (type) {
          case Mission:
            tabHost.setCurrentTab(2);
            fragment = new MissionDetailFragment();
            fragment.setArguments(bundle);
            break;
          case Exchange:
            tabHost.setCurrentTab(0);
            fragment = new ExchangeFragment();
            fragment.setArguments(bundle);
            break;
          case Url:
            tabHost.setCurrentTab(1);
            fragment = new FlowerPointFragment();
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Url pushes must carry url_address; the link opens externally while
            // FlowerPointFragment is placed underneath.
            i.setData(Uri.parse(bundle.getString("url_address")));
            startActivity(i);
            break;
          case Open:
            tabHost.setCurrentTab(1);
            fragment = new FlowerPointFragment();
            break;
          default:
            tabHost.setCurrentTab(1);
            fragment = new FlowerPointFragment();
            break;
        }
        // Runs for every non-null push type, sending the push title as the analytics label.
        sendGoogleAnalytics(this.getClass().getSimpleName(), new GoogleAnalytics(GoogleAnalytics.Category.PUSH, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.PUSH, bundle.getString(GCM_TITLE)));
      } else {
        tabHost.setCurrentTab(1);
        fragment = new FlowerPointFragment();
      }
    } else {
      tabHost.setCurrentTab(1);
      fragment = new FlowerPointFragment();
    }
    FragmentChangeManger.getInstance().changeFragment(fragment, null);
  }

  /**
   * Same routing for the variant package, with tab 0 and MissionVerTwoFragment as the fallback.
   * Exchange pushes open GameFragment on tab 2 with the extras as arguments.
   */
  private void changeToGoodaDefaultFragment(Intent intent) {
    Fragment fragment;
    if (intent.getExtras() != null) {
      Bundle bundle = intent.getExtras();
      GcmIntentService.GCMPushType type = (GcmIntentService.GCMPushType) bundle.getSerializable(GCM_BUNDLE_KEY);
      if (type != null) {
        switch (type) {
          case Mission:
            tabHost.setCurrentTab(0);
            fragment = new MissionDetailFragment();
            fragment.setArguments(bundle);
            break;
          case Exchange:
            tabHost.setCurrentTab(2);
            fragment = new GameFragment();
            fragment.setArguments(bundle);
            break;
          case Url:
            tabHost.setCurrentTab(0);
            fragment = new MissionVerTwoFragment();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(bundle.getString("url_address")));
            startActivity(i);
            break;
          case Open:
            tabHost.setCurrentTab(0);
            fragment = new MissionVerTwoFragment();
            break;
          default:
            tabHost.setCurrentTab(0);
            fragment = new MissionVerTwoFragment();
            break;
        }
        sendGoogleAnalytics(this.getClass().getSimpleName(), new GoogleAnalytics(GoogleAnalytics.Category.PUSH, GoogleAnalytics.Action.CLICK, GoogleAnalytics.Label.PUSH, bundle.getString(GCM_TITLE)));
      } else {
        tabHost.setCurrentTab(0);
        fragment = new MissionVerTwoFragment();
      }
    } else {
      tabHost.setCurrentTab(0);
      fragment = new MissionVerTwoFragment();
    }
    FragmentChangeManger.getInstance().changeFragment(fragment, null);
  }

  /**
   * Shows the shared AnimProgressDialog, which initAllNeedClass must have built.
   */
  public void ProgressDialog_Open() {
    AnimProgressDialog.getDialog().show();
  }

  /**
   * Dismisses the same shared progress dialog that ProgressDialog_Open showed.
   */
  public void ProgressDialog_Close() {
    AnimProgressDialog.getDialog().dismiss();

  }

  /**
   * Returns true if any listener can go back right now. An empty list gives false.
   */
  public boolean checkBackListenersExistCanBack() {
    boolean result = false;
    for (BackListener backListener : backListeners) {
      if (backListener.canBack()) {
        result = true;
        break;
      }
    }
    return result;

  }

  /**
   * Appends without checking for duplicates, so a listener added twice is asked twice.
   */
  public void setBackListener(BackListener backListener) {
    backListeners.add(backListener);
  }

  /**
   * Only selects the tab; no fragment is swapped, unlike the tab click handlers.
   */
  public void setCurrentTab(int tab) {
    tabHost.setCurrentTab(tab);

  }
  /**
   * onBackPressed calls doBack only on a listener whose canBack just returned true.
   */
  public interface BackListener {
    boolean canBack();

    void doBack();
  }

  /**
   * An open active session is closed and its token cleared. With no active session, a new one is
   * created from the context and made active, then closed and cleared, so a token cached by the
   * Facebook SDK from an earlier run is removed too.
   */
  public static void callFacebookLogout(Context context)
  {
    Session session = Session.getActiveSession();
    if (session != null) {
      if (!session.isClosed()) {
        session.closeAndClearTokenInformation();
      }
    } else {
      session = new Session(context);
      Session.setActiveSession(session);

      session.closeAndClearTokenInformation();
    }
  }
}
