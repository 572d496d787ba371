/*
 * Builds the registration form in code and sends it to the server. The code button, the submit
 * button and the terms link all go to onClick, which checks the fields in a fixed order and then
 * either shows a toast or calls post. post picks the URL by its code and shows a blocking progress
 * dialog. Its response handler either shows the server's message or, on a successful registration,
 * stores the returned token and user id and finishes the activity. The phone number is shared with
 * OLLoginActivity through onRefreshRequested and onIdle.
 */
package tw.drateria.adwall.widget;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tw.drateria.adwall.activity.OLLoginActivity;
import tw.drateria.adwall.activity.OLWebViewActivity;
import tw.drateria.adwall.comm.AppConfig;
import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import tw.drateria.adwall.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.DensityUtils;
import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.util.HttpClients;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.StringUtils;

/**
 * 註冊頁：手機號、密碼、認證碼(1001 發送，1002 註冊)
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, MissionListListener {
	/**
	 * Parallel lists filled from the same map entries in onCreate, so one spinner position indexes
	 * both: the name is shown and the code is sent.
	 */
	private List<String> countryCodes = new ArrayList<String>();
	private List<String> countryNames = new ArrayList<String>();
	private Spinner countrySpinner;
	private InputField phoneInput;
	private InputField passwordInput;
	private InputField repeatInput;
	private InputField verifyInput;
	private StyledButton codeButton;
	private CheckBox agreeBox;
	private TextView termsText;
	private Toast toast;
	private ProgressDialog progressDialog;

	@Override
	public void onRefreshRequested() {
		// Restores the phone number kept on the activity and moves the cursor to its end.
		phoneInput.setText(((OLLoginActivity) getActivity()).phone);
		phoneInput.setSelection(phoneInput.getText().length());
	}

	@Override
	public void onIdle() {
		((OLLoginActivity) getActivity()).phone = phoneInput.getText().toString();
	}

	final void showToast(String mesg) {
		// Responses can arrive after the fragment is detached, when getActivity() returns null.
		if (getActivity() == null) {
			return;
		}
		// Cancels the previous toast so repeated taps replace the message instead of queueing
		// more.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getActivity(), mesg, Toast.LENGTH_SHORT);
		toast.show();
	}

	private void showProgress() {
		// Created once on first use and reused afterwards. It is not cancelable, so the user waits
		// for the response.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
			progressDialog.setMessage(TextResources.getText(82));
		}
		progressDialog.show();
	}

	final void hideProgress() {
		// Only hides the dialog, which stays for reuse until onDestroy dismisses it.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.hide();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (Map.Entry<String, String> entry : AppConfig.getInstance().getRegistCountries().entrySet()) {
			countryCodes.add(entry.getKey());
			countryNames.add(entry.getValue());
		}
	}

	/**
	 * Weight 1 lets the field take the width left beside the spinner or code button in its row.
	 */
	private InputField addField(LinearLayout panel, int hint, int inputType) {
		InputField field = new InputField(getActivity());
		field.setInputType(inputType);
		field.setHint(TextResources.getText(hint));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(0, 10, 0, 10);
		panel.addView(field, lp);
		return field;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int padding = DensityUtils.dpToPx(getActivity(), 10);
		LinearLayout panel = new LinearLayout(getActivity());
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(padding, padding, padding, padding);

		LinearLayout phoneRow = new LinearLayout(getActivity());
		panel.addView(phoneRow);
		countrySpinner = new Spinner(getActivity());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, countryNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(adapter);
		phoneRow.addView(countrySpinner);
		phoneInput = addField(phoneRow, 63, InputType.TYPE_CLASS_NUMBER);

		int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		passwordInput = addField(panel, 64, password);
		repeatInput = addField(panel, 65, password);

		LinearLayout codeRow = new LinearLayout(getActivity());
		panel.addView(codeRow);
		verifyInput = addField(codeRow, 66, InputType.TYPE_CLASS_TEXT);
		codeButton = new StyledButton(getActivity());
		codeButton.setText(TextResources.getText(68));
		codeButton.setOnClickListener(this);
		codeRow.addView(codeButton);

		LinearLayout agreeRow = new LinearLayout(getActivity());
		panel.addView(agreeRow);
		agreeBox = DialogUtil.createCheckBox(getActivity(), TextResources.getText(104));
		agreeRow.addView(agreeBox);
		termsText = new TextView(getActivity());
		termsText.setText(TextResources.getText(105));
		termsText.getPaint().setUnderlineText(true);
		termsText.setTextColor(Color.parseColor("#2498C2"));
		termsText.setOnClickListener(this);
		agreeRow.addView(termsText);

		StyledButton submitButton = new StyledButton(getActivity());
		submitButton.setText(TextResources.getText(59));
		submitButton.setOnClickListener(this);
		panel.addView(submitButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.setBackgroundColor(Color.WHITE);
		scrollView.addView(panel);
		// A view needs an id for its scroll state to be saved and restored, and the hash gives one
		// without a resource id.
		scrollView.setId(Math.abs(scrollView.hashCode()));
		return scrollView;
	}

	@Override
	public void onClick(View v) {
		String phone = phoneInput.getText().toString();
		String password = passwordInput.getText().toString();
		// The terms link opens before any field is checked, so it works even on an empty form.
		if (v == termsText) {
			Intent intent = new Intent(getActivity(), OLWebViewActivity.class);
			intent.putExtra("title", TextResources.getText(105));
			intent.putExtra("url", RemoteUrlStore.getInstance().getUrl(2006));
			startActivity(intent);
		} else if (StringUtils.isEmpty(phone)) {
			showToast(TextResources.getText(95));
		} else if (phone.length() < 5) {
			showToast(TextResources.getText(96));
		} else if (v == codeButton) {
			post(1001, phone, null);
		} else if (StringUtils.isEmpty(password)) {
			showToast(TextResources.getText(97));
		} else if (password.length() < 6) {
			showToast(TextResources.getText(98));
		} else if (!password.equals(repeatInput.getText().toString())) {
			showToast(TextResources.getText(99));
		} else if (StringUtils.isEmpty(verifyInput.getText().toString())) {
			showToast(TextResources.getText(100));
		} else if (!agreeBox.isChecked()) {
			showToast(TextResources.getText(103));
		} else {
			post(1002, phone, password);
		}
	}

	// password 為 null 時只發送認證碼
	private void post(final int code, String phone, String password) {
		showProgress();
		RequestParamsBuilder builder = new RequestParamsBuilder();
		// The spinner position picks the matching entry from countryCodes.
		builder.put("country", countryCodes.get(countrySpinner.getSelectedItemPosition()));
		builder.put("phone", phone);
		// Only registration sends password and verification code. A code request carries just
		// country and phone.
		if (password != null) {
			builder.put("password", password);
			builder.put("verify", verifyInput.getText().toString());
		}
		HttpClients.getAsyncClient().post(RemoteUrlStore.getInstance().getUrl(code), builder.build(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				hideProgress();
				JsonResponse response = new JsonResponse(content);
				// Any response code other than 1111 shows the server's message, for both requests.
				if (response.getCode() != 1111) {
					showToast(response.getString("message"));
				} else if (code == 1001) {
					// A sent code shows the server's message, or text 101 when that message is
					// empty.
					showToast(StringUtils.isEmpty(response.getString("message")) ? TextResources.getText(101) : response.getString("message"));
				} else {
					// On registration success, token and user id are set and saved to preferences
					// before the activity closes.
					DeviceToken.getInstance().setToken(response.getString("token"));
					DeviceToken.getInstance().setUid(response.getString("userId"));
					DeviceToken.getInstance().saveToPreferences();
					// The activity may already be gone when the response arrives.
					if (getActivity() != null)
						getActivity().finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideProgress();
				showToast(TextResources.getText(20));
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here releases the dialog's window together with the fragment.
		if (progressDialog != null)
			progressDialog.dismiss();
	}
}
