/*
 * Shows a paged, pull-to-refresh list of point records for one record type, optionally narrowed to
 * a single year-month chosen with arrow buttons or a wheel picker dialog. The type comes from the
 * extras or the launching intent. requestPage builds the command parameters and sends a
 * MissionListCommand. requestCallback then replaces or appends rows, takes the current and latest
 * month from the response, and updates the date bar and arrow states. The shared fields page,
 * lastPage, loading, reachedEnd, currentYear/currentMonth and noDateFilter tie these steps
 * together, and loading keeps at most one request in flight. onResume starts the first load, and
 * only when a device token exists and no rows are held.
 */
package tw.drateria.adwall.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

import tw.drateria.adwall.comm.Action;
import tw.drateria.adwall.comm.AppConfig;
import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.command.CommandExecutor;
import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.CommandResult;
import tw.drateria.adwall.command.MissionListCommand;
import com.loopj.android.http.RequestHandle;
import tw.drateria.adwall.res.ImageResources;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.AdwallLogger;
import tw.drateria.adwall.util.DensityUtils;
import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.util.StringUtils;
import tw.drateria.adwall.widget.wheel.OnWheelChangedListener;
import tw.drateria.adwall.widget.wheel.WheelView;
import tw.drateria.adwall.widget.wheel.adapters.AbstractWheelTextAdapter;

/**
 * Page view that serves as its own pull-to-refresh listener; all views are built in code by
 * initViews rather than inflated.
 */
public class PointHistoryPage extends BaseView implements PullRefreshView.OnRefreshListener {
	private OverlayView rootView;
	private RequestHandle requestHandle;
	
	PullRefressListView refreshList;
	HistoryAdapter listAdapter;
	/**
	 * Rows read by the adapter and the item click handler, each keyed by "title", "detail",
	 * "bonus" and "day"; replaced as a whole by a first-page response and appended to by later
	 * pages.
	 */
	LinkedList<HashMap<String, String>> records = new LinkedList<HashMap<String, String>>();
	
	Dialog infoDialog, datePickerDialog;
	
	LinearLayout dateBar;
	TextView dateText;
	private ImageView prevButton;
	private ImageView nextButton;
	
	/**
	 * page is the page last requested (1 after any refresh); lastPage keeps the value from before
	 * the request so onFailure can restore it and a later load-more retries the same page.
	 */
	int page = 0, lastPage = 0;
	/**
	 * loading is set while a request is outstanding and makes requestPage refuse new ones;
	 * reachedEnd is set when a later page comes back empty and stops further load-more requests
	 * until a refresh clears it.
	 */
	boolean loading = false, reachedEnd = false;
	private int type = -1;
	
	/**
	 * currentYear/currentMonth are the month shown and sent as the filter; prev/next hold its
	 * neighbours, precomputed for the arrows; maxYear/maxMonth bound the next arrow; minYearValue
	 * with minMonth bounds the prev arrow and is also the first year on the year wheel.
	 */
	int currentYear, currentMonth, prevYear, prevMonth, nextYear, nextMonth, maxYear, maxMonth, minYearValue=2014;
	private int minMonth=12;
	/**
	 * Wheel selection held apart from currentYear/currentMonth until the picker's confirm button
	 * applies it.
	 */
	int pickedYear, pickedMonth;
	
	/**
	 * Title text from the server; it labels the date bar in unfiltered mode and is the text of the
	 * picker's clear button.
	 */
	String dateTitle = "";
	/**
	 * While true, requestPage omits the "date" parameter; arrow, confirm and clear actions and
	 * each response switch it.
	 */
	boolean noDateFilter = true;
	
	/**
	 * Extras take precedence over the activity intent; type stays -1 when neither carries it, and
	 * then the page only shows a message because requestPage refuses negative types.
	 */
	public PointHistoryPage(Activity activity, Bundle extras) {
		super(activity, extras);
		
		if (extras != null) {
			type = extras.getInt("type", -1);
		} else {
			type = getActivity().getIntent().getIntExtra("type", -1);
		}
		
		// Must run before the type check below, because rootView is created inside initViews.
		this.initViews();
		
		if (type < 0) {
			this.rootView.setMesg(TextResources.getText(44));
			this.rootView.showMessage();
		} //end if	
	}
	
	/**
	 * Returns true only when a command was actually sent. A refresh restarts at page 1 and clears
	 * reachedEnd; otherwise the page is incremented unless the end was reached. Example: page 2,
	 * load-more → lastPage 2, page 3 requested; if that fails, onFailure puts page back to 2.
	 */
	private boolean requestPage(boolean refresh) {
		boolean flag = true;
		if (type >= 0 && !loading) {
			loading = true;
			lastPage = page;
			
			if (refresh) {
				page = 1;
				reachedEnd = false;
			} else {
				if (reachedEnd) {
					loading = false;
					return false;
				}
				
				page++;
			}//end if else
			
			CommandParams params = new CommandParams();
			params.putInt("page", page);
			params.putInt("type", type);
			
			// Sends e.g. "2015-03" for year 2015, month 3; zero year or month (nothing received
			// yet) or unfiltered mode sends no date.
			if (this.currentYear > 0 && this.currentMonth > 0 && !noDateFilter) {
				params.putString("date", String.valueOf(currentYear) + "-" + String.format("%1$02d", currentMonth));
			}
			
			// loading stays true until requestCallback runs onSuccess or onFailure for this
			// command.
			CommandExecutor.getInstance().execute(MissionListCommand.class, params, this.requestCallback);
			
			flag = true;
		} else {
			flag = false;
		}//end if else
		
		return flag;
	}
	
	/**
	 * Handles every list response; shown code dispatches nothing else to it.
	 */
	private CommandListener requestCallback = new CommandListener() {
		@Override
		public void onSuccess(CommandResult result) {
			LinkedList<HashMap<String, String>> list = (LinkedList<HashMap<String, String>>) result.getValue();
			loading = false;
			refreshList.stopRefresh();
			if (list != null) {
				// A page number in the response overrides the local counter, so the page == 1 test
				// below uses the server's value.
				if (result.hasEntry("page"))
					page = result.getInt("page", 1);
				
				// Swapping the list object is enough because the adapter reads the records field
				// at call time.
				if (page == 1) {
					records = list;
				} else {
					records.addAll(list);
					// Only a later page sets reachedEnd; an empty first page shows the no-records
					// text instead.
					if (list.size() == 0)
						reachedEnd = true;
				}//end if else
				
				// Any response carrying currYear resets both the shown month and the upper bound
				// to it, then recomputes the neighbours for the arrows.
				if (result.hasEntry("currYear")){
					currentYear = result.getInt("currYear", currentYear);
					
					if (result.hasEntry("currMonth"))
						currentMonth = result.getInt("currMonth", currentMonth);
					
					maxYear = currentYear;
					maxMonth = currentMonth;
					
					computeAdjacentMonths();
				}//end if
				
				refreshList.hideFooter();
				if (records.size() == 0)
					refreshList.setMesg("無記錄");
				else {
					listAdapter.notifyDataSetChanged();
					refreshList.hideLoading();
					refreshList.showContent();
				}//end if else
				
				// A title means the server answered without a month filter: the date bar is
				// revealed with that title and later requests stay unfiltered. No title means the
				// following refreshes and load-more calls send the current month.
				if (result.hasEntry("title")) {
					dateText.setText(result.getString("title", ""));
					dateTitle = result.getString("title", "");
					noDateFilter = true;
					dateBar.setVisibility(View.VISIBLE);
				} else {
					noDateFilter = false;
				}//end else
				
				updateArrowStates();
			}//end if
		}
		
		// Restores the page counter so the failed page is requested again next time.
		public void onFailure(CommandResult result) {
			loading = false;
			page = lastPage;
			
			refreshList.stopRefresh();
			refreshList.hideLoading();
			// With no rows to keep, the cover message becomes a retry target; only ACTION_DOWN
			// triggers, so one touch sends one refresh request.
			if (records.size() == 0) {
				refreshList.setMesg(TextResources.getText(19));
				refreshList.setCoverViewOnTochListener(new PullRefressListView.OnCoverTouchListener() {
					
					@Override
					public void onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							refreshList.refresh();
							requestPage(true);
						}//end if
					}
				});
			} else {
				// Existing rows stay visible; the response's "message" is shown, or default text
				// when it has none.
				refreshList.showError(result.getString("message", TextResources.getText(20)));
			}//end if else
		}
	};
	
	/**
	 * Uses Calendar's 0-based months with the day fixed at 1, so the month arithmetic never
	 * depends on today's day. Example: 2015-01 → prev 2014-12, next 2015-02.
	 */
	final void computeAdjacentMonths() {
		AdwallLogger.logMessage("curr: " + String.valueOf(currentYear) + "-" + String.format("%1$02d", currentMonth));
		
		Calendar cal = Calendar.getInstance();
		cal.set(currentYear, currentMonth-1, 1);
		cal.add(Calendar.MONTH, -1);
		
		prevYear = cal.get(Calendar.YEAR);
		prevMonth = cal.get(Calendar.MONTH)+1;
		
		AdwallLogger.logMessage("prev: " + String.valueOf(prevYear) + "-" + String.format("%1$02d", prevMonth));
		
		cal = Calendar.getInstance();
		cal.set(currentYear, currentMonth-1, 1);
		cal.add(Calendar.MONTH, +1);
		
		nextYear = cal.get(Calendar.YEAR);
		nextMonth = cal.get(Calendar.MONTH)+1;
		
		AdwallLogger.logMessage("next: " + String.valueOf(nextYear) + "-" + String.format("%1$02d", nextMonth));
	}
	
	/**
	 * Year and month are compared field by field. With minYearValue 2014 and minMonth 12, prev is
	 * disabled at 2014-12 and enabled at 2015-01; with max 2015-03, next is disabled at 2015-03.
	 */
	final void updateArrowStates() {
		if (currentYear <= minYearValue && currentMonth <= minMonth)
			prevButton.setEnabled(false);
		else
			prevButton.setEnabled(true);
		
		if (currentYear >= maxYear && currentMonth >= maxMonth)
			nextButton.setEnabled(false);
		else
			nextButton.setEnabled(true);
	}
	
	/**
	 * Cancels a picker that is already showing so at most one exists, then builds a fresh dialog
	 * each time with the year wheel left of the month wheel.
	 */
	final void showDatePicker() {	
		if (datePickerDialog != null && datePickerDialog.isShowing())
			datePickerDialog.cancel();
		
		datePickerDialog = new Dialog(getActivity());
		datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		datePickerDialog.getWindow().setBackgroundDrawable(ImageResources.colorDrawable("#ffffff"));
		datePickerDialog.setCanceledOnTouchOutside(true);
		
		int px = DensityUtils.dpToPx(getActivity(), 10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout container = new LinearLayout(getActivity());
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(params);
		container.setPadding(px, px, px, px);
		
		LinearLayout.LayoutParams wlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		wlParams.setMargins(0, 0, px, 0);
		TextView t = new TextView(getActivity());
		t.setLayoutParams(wlParams);
		t.setText("請選擇日期");
		t.setTextColor(Color.parseColor("#333333"));
		container.addView(t);
		
		LinearLayout pickerWrapper = new LinearLayout(getActivity());
		pickerWrapper.setOrientation(LinearLayout.HORIZONTAL);
		container.addView(pickerWrapper);
		
		WheelView wheelMonth = new WheelView(getActivity());
		final WheelView wheelYear = new WheelView(getActivity());
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		wheelYear.setLayoutParams(lp);
		pickerWrapper.addView(wheelYear);
		
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		wheelMonth.setLayoutParams(lp);
		pickerWrapper.addView(wheelMonth);
		
		//button
		LinearLayout buttonWrapper = new LinearLayout(getActivity());
		buttonWrapper.setOrientation(LinearLayout.HORIZONTAL);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonWrapper.setLayoutParams(lp);
		buttonWrapper.setPadding(0, px, 0, 0);
		container.addView(buttonWrapper);
		
		StyledButton btn = new StyledButton(getActivity());
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(0, 0, DensityUtils.dpToPx(getActivity(), 5), 0);
		btn.setLayoutParams(lp);
		btn.setText(TextResources.getText(28));
		buttonWrapper.addView(btn);
		
		StyledButton btnClear = new StyledButton(getActivity());
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(DensityUtils.dpToPx(getActivity(), 5), 0, 0, 0);
		btnClear.setLayoutParams(lp);
		// The clear button carries the server title, so choosing it returns the list to the
		// unfiltered view.
		btnClear.setText(this.dateTitle);
		buttonWrapper.addView(btnClear);
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Applies the wheel selection the same way the arrow buttons apply prev/next.
				currentYear = pickedYear;
				currentMonth = pickedMonth;
				
				computeAdjacentMonths();
				dateText.setText(String.valueOf(currentYear) + "-" + String.format("%1$02d", currentMonth));
				updateArrowStates();

				// Clearing and notifying before the request removes the previous month's rows at
				// once instead of waiting for the response.
				records.clear();
				listAdapter.notifyDataSetChanged();
				
				noDateFilter = false;
				requestPage(true);
				refreshList.refresh();
				
				datePickerDialog.cancel();
			}
		});
		
		btnClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dateText.setText(dateTitle);
				
				records.clear();
				listAdapter.notifyDataSetChanged();
				
				noDateFilter = true;
				requestPage(true);
				refreshList.refresh();
				
				datePickerDialog.cancel();
			}
		});
		
		// Starting the picked values at the current month means confirming without turning either
		// wheel keeps that month.
		this.pickedYear = currentYear;
		this.pickedMonth = currentMonth;
		
		OnWheelChangedListener l = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Maps wheel indices to values: year index 1 → minYearValue + 1 (2015); month
				// index 0 → month 1.
				if (wheel == wheelYear)
					pickedYear = minYearValue + newValue;
				else
					pickedMonth = newValue + 1;
				
				AdwallLogger.logMessage("selecte: " + " " + String.valueOf(pickedYear) + "-" + String.format("%1$02d", pickedMonth));
			}
		};
		
		wheelMonth.setViewAdapter(new DateWheelAdapter(getActivity(), 1, 12, currentMonth-1, "月"));
		wheelMonth.setCurrentItem(currentMonth-1);
		wheelMonth.addChangingListener(l);
		
		// The year wheel spans minYearValue to at least 2015, and the initial index is the offset
		// from minYearValue (currentYear 2015 → index 1).
		wheelYear.setViewAdapter(new DateWheelAdapter(getActivity(), minYearValue, Math.max(maxYear, 2015), currentYear-minYearValue, "年"));
		wheelYear.setCurrentItem(currentYear-minYearValue);
		wheelYear.addChangingListener(l);
		
		datePickerDialog.setContentView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		
		Window window = datePickerDialog.getWindow();
		DisplayMetrics metrics = AdUtil.getScreenMetrics(getActivity());
		
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Dialog width is 90% of the screen, rounded down: 1080 px wide → 972 px.
		wlp.width = (int) Math.floor(metrics.widthPixels * 0.9);
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		datePickerDialog.onWindowAttributesChanged(wlp);
		datePickerDialog.show();
	}
	
	/**
	 * Wheel text adapter that appends a suffix to each number and colours the item at the default
	 * index.
	 */
	private class DateWheelAdapter extends AbstractWheelTextAdapter {

		int currentIndex;
		int selectedIndex;
		String suffix;
		
		public DateWheelAdapter(Context context, int minValue, int maxValue, int defaultIndex, String suffix) {
			super(context, minValue, maxValue);
			this.selectedIndex = defaultIndex;
			this.suffix = suffix;
			setTextSize(18);
		}
		
		@Override
		public View getItemView(int index, View cachedView, ViewGroup parent) {
			// Records the index before delegating, so configureTextView, when reached for this
			// item, can compare it with selectedIndex.
			this.currentIndex = index;
			return super.getItemView(index, cachedView, parent);
		}

		@Override
		public CharSequence getItemText(int index) {
			CharSequence val = super.getItemText(index);
			if (!StringUtils.isNullOrEmpty(suffix))
				return val + suffix;
			else
				return val;
		}
		
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Only the initially selected item is coloured opaque blue; moving the wheel does not
			// change which item is highlighted.
			if (this.currentIndex == this.selectedIndex)
				view.setTextColor(0xFF0000F0);
			
			view.setTypeface(Typeface.SANS_SERIF);
		}
	}
	
	/**
	 * Also cancels the tracked request only while it is still pending, and closes the row detail
	 * dialog.
	 */
	@Override
	public void dismissDialogs() {
		super.dismissDialogs();
		
		if (requestHandle != null && !requestHandle.isFinished()
				&& !requestHandle.isCancelled())
			requestHandle.cancel(true);

		if (infoDialog != null)
			infoDialog.dismiss();
	}
	
	/**
	 * A pull reloads from page 1; while a request is already running, requestPage returns false
	 * and the pull sends nothing.
	 */
	@Override
	public void onRefresh(PullRefreshView view) {
		requestPage(true);
	}
	
	public void initViews() {
		rootView = new OverlayView(getActivity());
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.setBackgroundColor(Color.parseColor("#EFEFEF"));
		rootView.setLayoutParams(params);
		this.addView(rootView);
		
		//menu bar
		MenuBar menuBar = new MenuBar(getActivity());
		menuBar.setEnableMenu(false);
		menuBar.setBackListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Type 0 and type 1 each get their own title; any other type leaves the menu bar untitled.
		if (this.type == 0) {
			menuBar.setTitle(TextResources.getText(47));
		} else if (this.type == 1) {
			menuBar.setTitle(TextResources.getText(46));
		}//end if else
		
		rootView.addContent(menuBar);
		
		//date bar
		dateBar = new LinearLayout(getActivity());
		dateBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dateBar.setPadding(10, 10, 10, 10);
		dateBar.setGravity(Gravity.CENTER);
		dateBar.setBackgroundColor(Color.parseColor("#B3EAFD"));
		rootView.addContent(dateBar);
		// Hidden until a response carrying a title reveals it.
		dateBar.setVisibility(View.GONE);
		
		// A StateListDrawable uses the first state set that matches, so pressed comes before
		// enabled, and the empty set placed last is what a disabled arrow shows.
		StateListDrawable d = new StateListDrawable();
		d.addState(View.PRESSED_ENABLED_STATE_SET, ImageResources.loadDrawableFromAssets(getActivity(), "ol_sdk_arrow_previous_pressed.png"));
		d.addState(View.FOCUSED_STATE_SET, ImageResources.loadDrawableFromAssets(getActivity(), "ol_sdk_arrow_previous.png"));
		d.addState(View.ENABLED_STATE_SET, ImageResources.loadDrawableFromAssets(getActivity(), "ol_sdk_arrow_previous.png"));
		d.addState(View.EMPTY_STATE_SET, ImageResources.loadDrawableFromAssets(getActivity(), "ol_sdk_arrow_previous_disabled.png"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		prevButton = new ImageView(getActivity());
		prevButton.setImageDrawable(d);
		prevButton.setLayoutParams(lp);
		prevButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves one month back using the precomputed neighbour, recomputes the neighbours,
				// switches to filtered mode and reloads page 1 for that month.
				currentYear = prevYear;
				currentMonth = prevMonth;
				
				computeAdjacentMonths();
				dateText.setText(String.valueOf(currentYear) + "-" + String.format("%1$02d", currentMonth));
				updateArrowStates();

				records.clear();
				listAdapter.notifyDataSetChanged();
				
				noDateFilter = false;
				requestPage(true);
				refreshList.refresh();
			}
		});
		dateBar.addView(prevButton);
		
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 20, 0);
		dateText = new TextView(getActivity());
		dateText.setTextColor(Color.parseColor("#0589B5"));
		// Placeholder text, replaced by the server title or by a chosen month.
		dateText.setText("2014-12");
		dateText.setLayoutParams(lp);
		dateBar.addView(dateText);
		dateText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});
		
		d = new StateListDrawable();
		d.addState(View.PRESSED_ENABLED_STATE_SET, ImageResources.loadDrawableFromAssets(getActivity(), "ol_sdk_arrow_next_pressed.png"));
		d.addState(View.FOCUSED_STATE_SET, ImageResources.loadDrawableFromAssets(getActivity(), "ol_sdk_arrow_next.png"));
		d.addState(View.ENABLED_STATE_SET, ImageResources.loadDrawableFromAssets(getActivity(), "ol_sdk_arrow_next.png"));
		d.addState(View.EMPTY_STATE_SET, ImageResources.loadDrawableFromAssets(getActivity(), "ol_sdk_arrow_next_disabled.png"));
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		nextButton = new ImageView(getActivity());
		nextButton.setImageDrawable(d);
		nextButton.setLayoutParams(lp);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves one month forward in the same way as the prev arrow.
				currentYear = nextYear;
				currentMonth = nextMonth;
				
				computeAdjacentMonths();
				dateText.setText(String.valueOf(currentYear) + "-" + String.format("%1$02d", currentMonth));
				updateArrowStates();

				records.clear();
				listAdapter.notifyDataSetChanged();
				
				noDateFilter = false;
				requestPage(true);
				refreshList.refresh();
			}
		});
		dateBar.addView(nextButton);
		
		refreshList = new PullRefressListView(getActivity());
		refreshList.setLayoutParams(params);

		listAdapter = new HistoryAdapter();
		refreshList.setRefreshListener(this);
		refreshList.setAdapter(this.listAdapter);
		refreshList.getListView().setSelector(ImageResources.base64Drawable("TRANSPARENT"));
		refreshList.getListView().setBackgroundColor(Color.WHITE);
		refreshList.setScrollUpListener(new Action() {
			
			@Override
			public void perform() {
				// Load-more is tried only once at least 30 rows are held; the footer spinner
				// appears only when requestPage actually sent a request.
				if (records.size() >= 30) {
					if (requestPage(false))
						refreshList.loadMore();
				}//end if 
			}
		});
		
		// Only type 0 rows open a detail dialog; the dialog is passed back in on each click so one
		// instance is reused.
		if (this.type == 0) {
			refreshList.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Ignores positions beyond the held rows.
					if (position < records.size()) {
						HashMap<String, String> map = records.get(position);
						if (map != null) {
							infoDialog = DialogUtil.showFullDialog(getActivity(), infoDialog, map.get("title"), map.get("detail"), "", null, "", null, true);
						}//end if
					}//end if
				} 
			});
		}//end if
		
		rootView.addContent(refreshList);

		rootView.hideOverlay();
		
		loading = false;
		reachedEnd = false;
	}
	
	/**
	 * Loads only when no rows are held, so returning to the page keeps the existing list; without
	 * a device token nothing is requested and a message is shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		String token = DeviceToken.getInstance().getToken();
		
		if (!StringUtils.isBlank(token)) {
			if (records.size() == 0) {
				if (this.requestPage(true))
					refreshList.refresh();
			}
		} else {
			refreshList.setMesg(TextResources.getText(62));
			refreshList.showMessage();
		}//end if
	}
	
	/**
	 * Reads the page's records field live, so both a replaced list and an appended one appear
	 * after notifyDataSetChanged; getItem returns the position rather than the row.
	 */
	protected class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup raw) {
			InfoRowView view = null;

			// Recycled rows are reused as they are; the constructor flag is chosen once from the
			// page type.
			if (convertView == null) {
				if (type == 0)
					view = new InfoRowView(getActivity(), true);
				else
					view = new InfoRowView(getActivity(), false);
			} else {
				view = (InfoRowView) convertView;
			}// end if else

			HashMap<String, String> data = records.get(i);
			view.setName(data.get("title"));
			// Type 0 rows show the bonus with a minus sign and the others with a plus, followed by
			// the unit: bonus "50" → "-50" plus the unit.
			if (type == 0) {
				view.setPoint("-" + data.get("bonus") + AppConfig.getInstance().getPointUnit());
			} else {
				view.setPoint("+" + data.get("bonus") + AppConfig.getInstance().getPointUnit());
			} // end if else

			view.setTime(data.get("day"));

			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
}
