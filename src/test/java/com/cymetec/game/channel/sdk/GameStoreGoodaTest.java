/*
 * Runs the game store inside MainActivity under Robolectric, with a Backend started for each test.
 * The tests cover the store's tabs, paged and pull-refreshed lists, game details, status buttons,
 * download and install, back navigation and failed loads. start() resets the static singletons by
 * reflection, installs two packages in the shadow package manager and builds MainActivity before
 * any test step runs. The helpers walk the decor view tree to find views and texts, and read list
 * rows through their adapters, counting past the header views. waitFor polls by idling the main
 * looper between sleeps, so work posted back from other threads runs before each check.
 */
package com.cymetec.game.channel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.cymetec.game.channel.sdk.cls.Category;
import com.cymetec.game.channel.sdk.cls.GameData;
import com.cymetec.game.channel.sdk.custom.CustomListView;
import com.cymetec.game.channel.sdk.lib.FragmentChangeManger;
import com.cymetec.game.channel.sdk.lib.GetCategoryList;
import com.cymetec.game.channel.sdk.lib.SQLiteManger;
import com.cymetec.game.channel.sdk.receiver.InstallReceiver;
import com.cymetec.game.channel.sdk.service.InstallService;
import com.cymetec.pointcenter.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import stub.Backend;
import stub.Phone;

/** The game store as the gooda flavour's MainActivity opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameStoreGoodaTest {
	/**
	 * Tests that stop the server assign a fresh Backend.start() here before they end, so stop()
	 * always has a running one to stop.
	 */
	private Backend backend;
	private Application app;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		// Runs before MainActivity is built, so singletons left by an earlier test in the same JVM
		// cannot leak into this one.
		newProcess();
		backend = Backend.start();
		Phone.install();
		app = RuntimeEnvironment.getApplication();
		// on the device before the app starts: 忍者疾走 at the store's version, 殭屍圍城 at an older one
		install("com.thunderbyte.ninjadash", "2.3.1", "忍者疾走");
		install("com.redmoon.zombiesiege", "3.0.1", "殭屍圍城");
		// a finger's phone: lists keep their place when their data change
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// setup() runs create, start and resume. The wait then holds until the first tab's
		// mission_113 view exists, the same view the retry test checks after returning to that
		// tab.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		waitFor(() -> main.findViewById(com.cymetec.pointcenter.R.id.mission_113) != null);
	}

	@After
	public void stop() throws Exception {
		Phone.settle(); // the store's and the main screen's requests answered before the stand-in goes
		backend.stop();
	}

	@Test
	public void theGameTabAndTheSideMenuOpenTheStoreWithItsThreeTabs() throws Exception {
		openStore();
		// texts() lists each shown TextView in tree order with a newline after it, so the three
		// tab labels must come first on screen.
		assertTrue(texts(main.getWindow().getDecorView()).startsWith("最新上架\n熱門下載\n編輯精選\n"));
		clickText("熱門下載");
		waitFor(() -> names().startsWith("坦克大戰 "));
		clickText("編輯精選");
		waitFor(() -> names().startsWith("忍者疾走 殭屍圍城 糖果消消樂 "));

		// Tab 0 leaves the store, so shown() finds no list and names() returns "".
		tabs().getTabWidget().getChildAt(0).performClick();
		waitFor(() -> names().isEmpty());
		// the side menu (its drawer slides in only when drawn) and its game item
		main.findViewById(com.cymetec.pointcenter.R.id.sidemenu_imageView).performClick();
		main.findViewById(com.cymetec.pointcenter.R.id.getpoint_layout).performClick();
		waitFor(() -> names().startsWith("殭屍圍城 噴射英雄 忍者疾走 "));
		// The side menu's game item brings back the host tab with index 2, the one openStore
		// clicks.
		assertEquals(2, tabs().getCurrentTab());
	}

	@Test
	public void aListShowsTheCategorysGamesTenAPageWithButtonsFromTheInstalledApps() throws Exception {
		openStore();
		CustomListView list = list();
		// The first page holds exactly ten games, followed by a space each.
		assertEquals("殭屍圍城 噴射英雄 忍者疾走 叢林逃亡 極速狂飆 街頭格鬥王 銀河射擊 暗影神偷 天空突擊隊 功夫大師 ", names());
		assertEquals(R.drawable.status_button_2, status("殭屍圍城"));
		assertEquals(R.drawable.status_button_1, status("噴射英雄"));
		assertEquals(R.drawable.status_button_3, status("忍者疾走"));

		// Reaching the end of the list asks for the next page, which appends 武士之刃 and 坦克大戰 after
		// 功夫大師.
		list.setSelection(list.getCount() - 2);
		waitFor(() -> names().endsWith("功夫大師 武士之刃 坦克大戰 "));
		// drags to the top, then pulls
		for (int i = 0; i < 10 && list.getFirstVisiblePosition() > 0; i++) drag(list);
		drag(list);
		waitFor(() -> names().endsWith("天空突擊隊 功夫大師 "));

		// The category Spinner lives inside the list itself and is the first Spinner in tree
		// order.
		Spinner categories = find(list, Spinner.class);
		assertTrue(categories.isShown());
		assertEquals("角色扮演", ((Category) categories.getItemAtPosition(2)).getCname());
		categories.setSelection(2);
		// Choosing the category at position 2 (角色扮演) reloads the list with only that category's
		// three games.
		waitFor(() -> names().equals("龍之傳說 武林群俠傳 英雄公會 "));

		clickText("編輯精選");
		waitFor(() -> names().startsWith("忍者疾走 殭屍圍城 糖果消消樂 "));
		// Button texts for the first three rows of 編輯精選: 忍者疾走 is installed at the store's version,
		// 殭屍圍城 at an older one, and 糖果消消樂 is not installed.
		assertEquals("開啟 更新 下載", button(0) + " " + button(1) + " " + button(2));
	}

	@Test
	public void aGamesDetailShowsItsDataScreenshotsAndRecommendationsEachOpeningItsOwnDetail() throws Exception {
		openStore();
		openGame("忍者疾走");
		// The fourth recommendation is the last text waited for, so the detail is complete once it
		// shows.
		waitFor(() -> text(R.id.other_textView4).equals("極速狂飆"));
		assertEquals("免費 大小 : 48.2 MB 開啟", text(R.id.price_textView) + " " + text(R.id.size_textView) + " " + text(R.id.download_button));
		assertEquals("殭屍圍城 天空突擊隊 坦克大戰", text(R.id.other_textView1) + " " + text(R.id.other_textView2) + " " + text(R.id.other_textView3));
		TextView description = (TextView) shown(R.id.description_textView);
		assertTrue(description.getText().toString().startsWith("化身忍者在屋頂間飛奔"));
		// The description starts collapsed to 2 lines. After the more arrow is clicked, idling for
		// 1 s of looper time lets the delayed work raise it to 100.
		assertEquals(2, description.getMaxLines());
		shown(R.id.more_imageView).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(100, description.getMaxLines());

		ViewPager shots = (ViewPager) shown(R.id.viewpager);
		assertEquals(3, shots.getAdapter().getCount());
		// The next arrow moves the pager to item 1. The page tagged with that index is then
		// clicked, which records an intent for ViewPagerActivity.
		shown(R.id.next_imageView).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shots.findViewWithTag(shots.getCurrentItem()).performClick();
		Intent viewer = shadowOf(main).getNextStartedActivity();
		// The viewer is built from the recorded intent, so it opens at the same index, 1, with all
		// three images.
		ViewPager full = (ViewPager) Robolectric.buildActivity(ViewPagerActivity.class, viewer).setup().get().findViewById(R.id.view_pager);
		assertEquals(1, full.getCurrentItem());
		assertEquals(3, full.getAdapter().getCount());
		assertEquals("http://gamestore-api.example/img/game/com.thunderbyte.ninjadash/shot3.png",
				viewer.getStringArrayListExtra(ViewPagerActivity.BUNDLE_IMAGE_ARRAYLIST).get(2));

		// Opening a recommendation swaps in that game's detail, whose own first recommendation
		// points back to 忍者疾走.
		shown(R.id.other_imageView3).performClick();
		waitFor(() -> text(R.id.title_textView).equals("坦克大戰") && text(R.id.other_textView1).equals("忍者疾走"));
	}

	@Test
	public void theButtonsDownloadUpdateAndOpenAGame() throws Exception {
		ComponentName ninja = new ComponentName("com.thunderbyte.ninjadash", "com.thunderbyte.ninjadash.Main");
		// A launcher activity for the package gives the open button something to start; the
		// no-launcher test shows that without one nothing starts.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(ninja);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(ninja, launcher);
		openStore();
		statusButton("忍者疾走").performClick();
		assertEquals(ninja, shadowOf(main).getNextStartedActivity().getComponent());

		statusButton("殭屍圍城").performClick();
		DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		// 殭屍圍城's update button enqueues a DownloadManager request, and request 0 is the first one
		// enqueued.
		assertEquals(Uri.parse("http://gamestore-api.example/apk/com.redmoon.zombiesiege.apk"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
		// the download is done: the package installer is asked to install the APK
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		// A condition that is always true just idles the looper once, so the completion broadcast
		// reaches its receiver.
		waitFor(() -> true);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/Download/com.redmoon.zombiesiege"));
	}

	@Test
	public void anInstallOrRemovalReachesTheSdksDatabaseAndTheButtonsFollow() throws Exception {
		openStore();
		assertEquals(R.drawable.status_button_1, status("噴射英雄"));
		// Putting the package in the package manager alone does not touch the SDK's database.
		// packageChanged sends the broadcast through the receiver and service, after which
		// selectApps finds the app with its label.
		install("com.rocketfox.jetpackhero", "2.4.0", "噴射英雄");
		packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.rocketfox.jetpackhero");
		assertEquals("噴射英雄", SQLiteManger.getInstance().selectApps("com.rocketfox.jetpackhero").getAppname());
		// The button is checked again only after a pause and resume of the activity:
		// status_button_1 becomes status_button_3 after the add, then status_button_1 again after
		// the removal.
		controller.pause().resume();
		waitFor(() -> status("噴射英雄") == R.drawable.status_button_3);

		shadowOf(app.getPackageManager()).deletePackage("com.rocketfox.jetpackhero");
		packageChanged(Intent.ACTION_PACKAGE_REMOVED, "com.rocketfox.jetpackhero");
		controller.pause().resume();
		waitFor(() -> status("噴射英雄") == R.drawable.status_button_1);
	}

	@Test
	public void backWalksBackThroughTheStoresPagesBeforeTheAppsOwnBack() throws Exception {
		openStore();
		openGame("忍者疾走");
		waitFor(() -> text(R.id.other_textView3).equals("坦克大戰"));
		shown(R.id.other_imageView3).performClick();
		waitFor(() -> text(R.id.title_textView).equals("坦克大戰"));

		// Each back pops one store page, 坦克大戰's detail, then 忍者疾走's, then the list. Only the third
		// back reaches the app's own exit dialog.
		main.onBackPressed();
		waitFor(() -> text(R.id.title_textView).equals("忍者疾走"));
		main.onBackPressed();
		waitFor(() -> shown(R.id.title_textView) == null && names().startsWith("殭屍圍城 "));
		main.onBackPressed();
		// A single idle so the exit dialog is shown before it is read.
		waitFor(() -> true);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("確定要離開點數中心嗎？"));
	}

	/** a failed load ends the pull and closes the host's progress dialog (onFailPostFinish) under its retry dialog */
	@Test
	public void aFailedLoadEndsThePullAndTheHostsProgressDialog() throws Exception {
		openStore();
		Phone.settle(); // the store's first requests answered before the phone loses the server
		backend.stop();
		// The list was fetched before the server stopped, so the drag below is the only request
		// that fails.
		CustomListView list = list();
		drag(list);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "連線失敗".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The header tip back at 下拉刷新 shows the pull has ended, not stuck in refreshing.
		assertEquals("下拉刷新", ((TextView) list.findViewById(R.id.lvHeaderTipsTv)).getText().toString());
		// The host's progress dialog is told apart by its anim_imageView.
		assertTrue(!hostProgressShows());
		backend = Backend.start();
	}

	/** a retried load whose answer comes after the user left the store (for the earn-points tab) */
	@Test
	public void aRetryAnsweredAfterTheStoreWasLeftLeavesTheAppRunning() throws Exception {
		openStore();
		Phone.settle(); // the store's first requests answered before the phone loses the server
		backend.stop();
		drag(list());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes the retry dialog, and tab 0 then leaves the store.
		// executePendingTransactions removes the store's fragment before the late answer arrives.
		failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		tabs().getTabWidget().getChildAt(0).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		// This holds once another alert dialog has replaced the closed one, meaning the late
		// answer was handled; the main screen must still show afterwards.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
		assertTrue(main.findViewById(com.cymetec.pointcenter.R.id.mission_113).isShown());
		backend = Backend.start();
	}

	/** a load-more that failed and whose retry dialog was backed out of asks for the same page at the list's end again */
	@Test
	public void aFailedLoadMoreLoadsTheSamePageAtTheEndAgain() throws Exception {
		openStore();
		CustomListView list = list();
		Phone.settle(); // the store's first requests answered before the phone loses the server
		backend.stop();
		// With the server down, reaching the list's end asks for the second page and fails into a
		// retry dialog.
		list.setSelection(list.getCount() - 2);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Back closes the retry dialog without choosing either button.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		backend = Backend.start();
		// Scrolling to the top and back to the end reaches the list's end anew, so the second page
		// is asked for again and appended.
		list.setSelection(0);
		list.setSelection(list.getCount() - 2);
		waitFor(() -> names().endsWith("功夫大師 武士之刃 坦克大戰 "));
	}

	/** 忍者疾走 is installed at the store's version but has no launcher: open starts nothing, in the list and the detail */
	@Test
	public void openOnAGameWithoutALauncherStartsNothing() throws Exception {
		openStore();
		// getNextStartedActivity hands out recorded starts one at a time, so the final assertNull
		// also covers this click in the list, not only the detail's button.
		statusButton("忍者疾走").performClick();
		openGame("忍者疾走");
		waitFor(() -> text(R.id.download_button).equals("開啟"));
		shown(R.id.download_button).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** back in the app on a game's detail, the user leaves the store while the installed apps are read: the loading dialogs close */
	@Test
	public void leavingTheStoreWhileTheInstalledAppsAreReadClosesTheLoadingDialogs() throws Exception {
		openStore();
		openGame("忍者疾走");
		waitFor(() -> text(R.id.other_textView4).equals("極速狂飆") && loadingDialogs() == 0);
		// Holding the SQLiteManger class monitor keeps the store's installed-app reads waiting
		// while the store is left; the dialogs must close once it is released.
		synchronized (SQLiteManger.class) { // the reads wait here until the store is left
			controller.pause().resume();
			// One read from the list and one from the detail leave two SDK loading dialogs
			// showing.
			waitFor(() -> loadingDialogs() == 2);
			tabs().getTabWidget().getChildAt(0).performClick();
			waitFor(() -> shown(R.id.title_textView) == null);
		}
		waitFor(() -> loadingDialogs() == 0);
	}

	/** the classes' state as a new process of the app has it */
	private static void newProcess() throws Exception {
		// Each class has its static fields of its own type set to null, the same as a fresh
		// process. Both FragmentChangeManger classes, the host's and the SDK's, are included.
		for (Class<?> c : new Class<?>[] {com.cymetec.pointcenter.lib.FragmentChangeManger.class, FragmentChangeManger.class, GetCategoryList.class}) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					// The null receiver works only for static fields; an instance field of the
					// class's own type would throw here.
					f.set(null, null);
				}
			}
		}
	}

	private void openStore() throws Exception {
		// Tab index 2 of the host is the store. It counts as open once any game name is listed.
		tabs().getTabWidget().getChildAt(2).performClick();
		waitFor(() -> names().length() > 0);
	}

	private void openGame(String name) {
		CustomListView list = list();
		// The search starts after the header rows and has no bound, so the name must be among the
		// adapter's items.
		for (int i = list.getHeaderViewsCount(); ; i++) {
			if (((GameData) list.getAdapter().getItem(i)).getName().equals(name)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
	}

	/** the SDK's receiver gets the system's broadcast and starts the SDK's service, which runs */
	private void packageChanged(String action, String name) {
		// as the system delivers it (Robolectric's manifest receivers carry no data scheme)
		new InstallReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + name)));
		// The receiver's startService call is recorded by the shadow. The IntentService is built
		// from that intent and handleIntent runs on this thread, so the database is updated before
		// this returns.
		Robolectric.buildIntentService(InstallService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
	}

	private boolean hostProgressShows() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(com.cymetec.pointcenter.R.id.anim_imageView) != null) return true;
		}
		return false;
	}

	/** the SDK's loading dialogs (BaseDialog) shown */
	private int loadingDialogs() {
		int shown = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// SDK dialogs are recognised by the SDK's progressBar1, and only dialogs still showing
			// are counted.
			if (d.isShowing() && d.findViewById(R.id.progressBar1) != null) shown++;
		}
		return shown;
	}

	private TabHost tabs() {
		return (TabHost) main.findViewById(com.cymetec.pointcenter.R.id.tabhost);
	}

	private CustomListView list() {
		// Returns null when no list is shown, for example on another tab or on a game's detail.
		return (CustomListView) shown(R.id.customListView);
	}

	/** the names of the games the shown list holds */
	private String names() {
		CustomListView list = list();
		StringBuilder out = new StringBuilder();
		// The null checks make names() give "" rather than throw when the store is not shown.
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Items that are not GameData are skipped. Each name is followed by one space, so
			// "坦克大戰 " marks a whole name.
			if (list.getAdapter().getItem(i) instanceof GameData) out.append(((GameData) list.getAdapter().getItem(i)).getName()).append(' ');
		}
		return out.toString();
	}

	private View row(int index) {
		CustomListView list = list();
		// Asks the adapter for a fresh row, so rows scrolled off screen can be read too. The index
		// is counted after the header rows.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private int status(String name) {
		// getCreatedFromResId gives the drawable's resource id, which the tests compare with
		// R.drawable.status_button_1 to 3.
		return shadowOf(((ImageView) statusButton(name)).getDrawable()).getCreatedFromResId();
	}

	private View statusButton(String name) {
		CustomListView list = list();
		for (int i = 0; ; i++) {
			// Like openGame, the search is unbounded and the name must be in the list.
			if (((GameData) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).getName().equals(name)) {
				return row(i).findViewById(R.id.status_imageView);
			}
		}
	}

	private String text(int id) {
		View v = shown(id);
		// Gives "" for a view not shown, so waitFor conditions can call equals without a null
		// check.
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	private String button(int index) {
		return ((Button) row(index).findViewById(R.id.download_button)).getText().toString();
	}

	private void install(String name, String version, String label) {
		PackageInfo p = new PackageInfo();
		p.packageName = name;
		p.versionName = version;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = name;
		// nonLocalizedLabel is the label the SDK stores as the app name, which selectApps later
		// returns through getAppname.
		p.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	private static void drag(View list) {
		// Events go down at y 0, move to 100 and then 3000, and go up at 3000, all at x 10. The
		// large move pulls far past the header's height.
		int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 3000}, {MotionEvent.ACTION_UP, 3000}};
		for (int[] m : moves) list.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 10, m[1], 0));
		// Idling runs the work the touch events posted, such as the refresh call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** clicks the shown text's nearest clickable view */
	private void clickText(String text) {
		for (TextView label : all(main.getWindow().getDecorView(), TextView.class)) {
			if (label.isShown() && label.getText().toString().equals(text)) {
				View v = label;
				while (!v.isClickable() && !v.hasOnClickListeners()) v = (View) v.getParent();
				v.performClick();
				return;
			}
		}
		throw new AssertionError("nothing shows " + text);
	}

	private View shown(int id) {
		for (View v : all(main.getWindow().getDecorView(), View.class)) {
			// Returns the first match in depth-first order that is shown, skipping hidden views
			// with the same id.
			if (v.getId() == id && v.isShown()) return v;
		}
		return null;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms give about 10 s. The looper is idled before each check so results
		// posted from other threads are applied first.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static String texts(View view) {
		// A view that is not shown contributes nothing, and neither do its children.
		if (!view.isShown()) return "";
		// A TextView, including a Button, adds its text and a newline; its children are not
		// visited.
		if (view instanceof TextView) return ((TextView) view).getText() + "\n";
		StringBuilder out = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}

	static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Pre-order: a view comes before its descendants, which find() relies on to return the
		// outermost match.
		if (type.isInstance(view)) found.add(type.cast(view));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(all(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}

	static <T extends View> T find(View view, Class<T> type) {
		List<T> found = all(view, type);
		return found.isEmpty() ? null : found.get(0);
	}
}
