/*
 * Shows and edits the signed-in member's profile: birthday, email, mobile, address and gender are
 * filled from the shared MemberInfo. A date picker writes the birthday back into its field, and
 * the submit button sends all fields as a form-encoded PUT. onCreateView must run before any
 * click, since the listeners and exeSubmitInfo read the EditText and RadioGroup fields it assigns.
 * Local MemberInfo and the stored preferences change only after the server answers HTTP 200, so a
 * failed request leaves the cached profile as it was.
 */
package com.cymetec.pointcenter;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.GoogleAnalytics;
import com.cymetec.pointcenter.cls.MemberInfo;
import com.cymetec.pointcenter.dialog.OneButtonDialog;
import com.cymetec.pointcenter.lib.AccountHeaderView;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseOnClickListener;
import com.cymetec.pointcenter.lib.BasePUTAsyncTask;
import com.cymetec.pointcenter.lib.CheckEditTextEmpty;
import com.cymetec.pointcenter.lib.SharedPreferencesManger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyInfoFragment extends BaseFragment {

	private EditText birthday;
	private EditText email;
	private EditText mobile;
	private EditText address;
	private RadioGroup gender;

	private Calendar calendar;

	/**
	 * Shared by every DatePickerDialog opened from the birthday field. It writes the picked day
	 * into myCalendar and then reformats the field, so myCalendar must already exist; onCreateView
	 * sets it before returning the view.
	 */
	private DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			updateLabel();
		}
	};

	/**
	 * Holds the last date chosen in the picker. It starts at the current time when the view is
	 * created, and the picker opens on it whenever the birthday text cannot be parsed.
	 */
	private Calendar myCalendar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = getInflater().inflate(R.layout.fragment_myinfo, container, false);
		LinearLayout linearLayout = (LinearLayout) rootview.findViewById(R.id.linearLayout);

		// account_header之view畫面
		View mHeaderView = new AccountHeaderView(this.getContext()).createHeaderView();

		// account_green_target之view畫面
		View green_target = inflater.inflate(R.layout.fragment_account_green_target, null, false);
		((TextView) green_target.findViewById(R.id.textView1)).setText(this.context
				.getString(R.string.myinfo_green_target));

		View menu = getInflater().inflate(R.layout.fragment_myinfo_item, null, false);
		birthday = (EditText) menu.findViewById(R.id.birthday_editText);
		email = (EditText) menu.findViewById(R.id.email_editText);
		mobile = (EditText) menu.findViewById(R.id.mobile_editText);
		address = (EditText) menu.findViewById(R.id.address_editText);

		gender = (RadioGroup) menu.findViewById(R.id.gender_radioGroup);

		// Any sex value other than "m", including an empty one, selects the female button, so the
		// group always has a checked button by the time submit runs.
		if (MemberInfo.getMemberInfo().getSex().equals("m")) {
			gender.check(R.id.male_radioButton);
		} else {
			gender.check(R.id.female_radioButton);
		}

		// 生日可能是 yyyy/MM/dd 或 yyyy-MM-dd，統一顯示為 yyyy-MM-dd
		try {
			// The slash form is tried first and the dash form second; if both throw ParseException
			// the field is left empty. Either way the field ends up in the dash form that the
			// click handler and updateLabel use.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
			Date date = simpleDateFormat.parse(MemberInfo.getMemberInfo().getBirthday());
			SimpleDateFormat chtDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			birthday.setText(chtDateFormat.format(date));
		} catch (ParseException e1) {
			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date date = simpleDateFormat.parse(MemberInfo.getMemberInfo().getBirthday());
				SimpleDateFormat chtDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				birthday.setText(chtDateFormat.format(date));
			} catch (ParseException e2) {
				e2.printStackTrace();
			}
		}

		birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the picker on the date currently in the field. If the text does not parse
				// as yyyy-MM-dd, date stays null and myCalendar supplies the starting day instead.
				Date date = null;
				Calendar cal = null;
				try {
					cal = Calendar.getInstance();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					date = simpleDateFormat.parse(birthday.getText().toString());
					cal.setTime(date);

				} catch (ParseException e) {
					e.printStackTrace();
				}

				DatePickerDialog datePickerDialog;
				if(date != null){
					datePickerDialog = new DatePickerDialog(getContext(), MyInfoFragment.this.date, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				}else{
					datePickerDialog = new DatePickerDialog(getContext(), MyInfoFragment.this.date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
				}

				// From API level 11 the picker cannot go past the current moment, so a future
				// birthday cannot be chosen.
				if (Build.VERSION.SDK_INT >= 11) {
					datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
				}

				datePickerDialog.show();
			}
		});

		email.setText(MemberInfo.getMemberInfo().getEmail());
		mobile.setText(MemberInfo.getMemberInfo().getMobile());
		address.setText(MemberInfo.getMemberInfo().getAddress());

		(menu.findViewById(R.id.submit_button)).setOnClickListener(new BaseOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// CheckEditTextEmpty decides whether submission may go ahead. Address is
						// not in the list, so it can be sent empty.
						if (new CheckEditTextEmpty(getContext()).check(new ArrayList<EditText>() {
							{
								add(birthday);
								add(email);
								add(mobile);
							}
						})) {
							try {
								exeSubmitInfo();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				}));
		linearLayout.addView(mHeaderView);
		linearLayout.addView(green_target);
		linearLayout.addView(menu);

		myCalendar = Calendar.getInstance();

		return rootview;
	}

	/**
	 * Builds the body in the order Birthday, Email, Mobile, Gender, Address. Each text field is
	 * URL-encoded as UTF-8, so a character such as & or = inside a value cannot split the body
	 * into extra fields.
	 */
	private void exeSubmitInfo() throws UnsupportedEncodingException {
		int radioButtonID = gender.getCheckedRadioButtonId();
		View radioButton = gender.findViewById(radioButtonID);
		// Gender is sent as the checked button's position among the group's children, not as its
		// resource id; for example, the first child gives 0 and the second gives 1.
		int idx = gender.indexOfChild(radioButton);
		Log.i("param",
				"param : "
						+ String.format("Birthday=%s&Email=%s&Mobile=%s&Gender=%s&Address=%s",
				birthday.getText().toString(), email.getText().toString(), mobile.getText().toString(), idx,
				URLEncoder.encode(address.getText().toString(), "utf-8")));
		new BasePUTAsyncTask(getContext(), context.getString(R.string.api_EditMember), String.format(
				"Birthday=%s&Email=%s&Mobile=%s&Gender=%s&Address=%s", URLEncoder.encode(birthday.getText().toString(), "utf-8"),
				URLEncoder.encode(email.getText().toString(), "utf-8"), URLEncoder.encode(mobile.getText().toString(), "utf-8"), idx,
				URLEncoder.encode(address.getText().toString(), "utf-8")), new BaseAsyncTaskListener() {

			@Override
			public void onSuccessPostFinish(AsyncTaskResult result) {
				// Shows a single-button confirmation only; the profile cache itself is updated in
				// onHttpFinish.
				new OneButtonDialog().getDialog(getContext(),
						MyInfoFragment.this.context.getString(R.string.myinfo_submit_success), false, null).show();
			}

			@Override
			public void onHttpFinish(AsyncTaskResult result) {
				// 成功才更新會員資料
				if (result.getHttpCode() == 200) {
					// Copies the plain field text, not the encoded form, into MemberInfo, then
					// persists the in-memory member through SharedPreferencesManger. The birthday
					// is stored in the yyyy-MM-dd form the field shows.
					MemberInfo.getMemberInfo().setBirthday(birthday.getText().toString());
					MemberInfo.getMemberInfo().setEmail(email.getText().toString());
					MemberInfo.getMemberInfo().setMobile(mobile.getText().toString());
					MemberInfo.getMemberInfo().setAddress(address.getText().toString());
					new SharedPreferencesManger(getContext()).setMemberInfoByMemory();
				}
			}

			@Override
			public void onFailPostFinish(AsyncTaskResult result) {
			}

			@Override
			public boolean isAnim() {
				return true;
			}

			@Override
			public boolean isAuth() {
				return true;
			}
		}).execute();
	}

	/**
	 * Writes myCalendar using the same yyyy-MM-dd pattern the click handler parses, so reopening
	 * the picker starts from the date just chosen.
	 */
	private void updateLabel() {
		String myFormat = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.TAIWAN);

		birthday.setText(sdf.format(myCalendar.getTime()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sendGoogleAnalytics(getClass().getName(), new GoogleAnalytics(GoogleAnalytics.Category.ACCOUNT,
				GoogleAnalytics.Action.ACCESS, GoogleAnalytics.Label.ACCOUNT_INFO, null));
	}
}
