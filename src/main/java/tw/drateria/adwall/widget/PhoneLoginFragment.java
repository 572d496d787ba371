/*
 * Signs a user in with a country, phone number and password. onCreate splits the configured
 * countries into two parallel lists, and onCreateView builds the form and wires the submit button
 * to onClick. onClick validates the input and posts it, with LoginResponseHandler as the callback.
 * The progress dialog and single toast that the handler uses live here. The typed phone number is
 * shared with the host OLLoginActivity through its phone field in onIdle and onRefreshRequested.
 */
package tw.drateria.adwall.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tw.drateria.adwall.activity.OLLoginActivity;
import tw.drateria.adwall.comm.AppConfig;
import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import com.loopj.android.http.AsyncHttpClient;
import tw.drateria.adwall.res.ImageResources;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.DensityUtils;
import tw.drateria.adwall.util.HttpClients;
import tw.drateria.adwall.util.StringUtils;

public class PhoneLoginFragment extends Fragment implements View.OnClickListener,
		MissionListListener {
	private LinearLayout rootLayout;
	private OverlayView contentPanel;
	private StyledButton submitButton;
	/**
	 * Package-private, like countryCodes and countrySpinner, so ForgotPasswordListener can read
	 * it.
	 */
	InputField phoneInput;
	private InputField passwordInput;
	/**
	 * Shares indexes with countryNames: the spinner shows the names, and its selected position
	 * picks the code here.
	 */
	List<String> countryCodes = new ArrayList<String>();
	private List<String> countryNames = new ArrayList<String>();
	private Toast toast;
	private ProgressDialog progressDialog;
	private ScrollView scrollView;
	Spinner countrySpinner;

	/**
	 * Cancels any toast still showing so messages replace each other instead of queueing; does
	 * nothing once the fragment is detached.
	 */
	final void showToast(String mesg) {
		if (getActivity() == null) {
			return;
		}
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		this.toast = Toast.makeText(getActivity(), mesg, Toast.LENGTH_SHORT);
		this.toast.show();
	}

	/**
	 * Creates the dialog on first use and reuses it afterwards. The user cannot cancel it, so it
	 * stays up until hideProgress or onDestroy.
	 */
	private void showProgress() {
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(getActivity());
			this.progressDialog.setCancelable(false);
			this.progressDialog.setMessage(TextResources.getText(82));
		}
		this.progressDialog.show();
	}

	/**
	 * Hides rather than dismisses, so showProgress can show the same dialog again; onDestroy
	 * dismisses it.
	 */
	final void hideProgress() {
		if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
			this.progressDialog.hide();
	}

	/**
	 * Both callbacks cast the host to OLLoginActivity, so the fragment must be attached to one;
	 * the phone number passes through that activity's phone field.
	 */
	@Override
	public void onRefreshRequested() {
		phoneInput.setText(((OLLoginActivity) getActivity()).phone);
		phoneInput.requestFocus();
		// Puts the cursor after the restored number.
		phoneInput.setSelection(phoneInput.getText().length());
	}

	@Override
	public void onIdle() {
		((OLLoginActivity) getActivity()).phone = phoneInput.getText()
				.toString();
	}

	/**
	 * Validates in order and stops at the first problem, each with its own toast: empty phone,
	 * phone shorter than 5, empty password, password shorter than 6. For example, phone "1234"
	 * gets text 96 even when the password is also empty. Only valid input shows progress, posts to
	 * the URL registered as 1003 and hides the keyboard.
	 */
	@Override
	public void onClick(View v) {
		// Needs at least one country in the spinner, because the selected position indexes
		// countryCodes before any check runs.
		String country = this.countryCodes.get(this.countrySpinner
				.getSelectedItemPosition());
		String phone = this.phoneInput.getText().toString();
		String password = this.passwordInput.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			showToast(TextResources.getText(95));
		} else if (phone.length() < 5) {
			showToast(TextResources.getText(96));
		} else if (StringUtils.isEmpty(password)) {
			showToast(TextResources.getText(97));
		} else if (password.length() < 6)
			showToast(TextResources.getText(98));
		else {
			showProgress();

			RequestParamsBuilder builder = new RequestParamsBuilder();
			builder.put("country", country);
			builder.put("phone", phone);
			builder.put("password", password);

			AsyncHttpClient client = HttpClients.getAsyncClient();
			// The handler shows any error and calls hideProgress when the reply arrives.
			LoginResponseHandler handler = new LoginResponseHandler(this);
			client.post(RemoteUrlStore.getInstance().getUrl(1003),
					builder.build(), handler);
			// Hides the keyboard only when a focused view with a window token exists to hide it
			// from.
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if ((imm != null) && (imm.isActive())
					&& (getActivity().getCurrentFocus() != null)
					&& (getActivity().getCurrentFocus().getWindowToken() != null))
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Walks the configured map once, so both lists follow the map's iteration order and keep
	 * matching indexes.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, String> countries = AppConfig.getInstance()
				.getLoginCountries();
		for (Map.Entry<String, String> entry : countries.entrySet()) {
			this.countryCodes.add(entry.getKey());
			this.countryNames.add(entry.getValue());
		}
	}

	/**
	 * Returns a ScrollView wrapping the form: the country spinner and phone field share one row,
	 * followed by the password field, the submit button and the forgot-password link.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootLayout = new LinearLayout(getActivity());
		ViewGroup.LayoutParams rootLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.rootLayout.setLayoutParams(rootLp);
		this.rootLayout.setBackgroundColor(Color.parseColor("#e9ebe6"));
		this.rootLayout.setOrientation(LinearLayout.VERTICAL);

		this.contentPanel = new OverlayView(getActivity());
		this.rootLayout.addView(this.contentPanel, rootLp);
		this.contentPanel.getContentView().setPadding(20, 20, 20, 20);
		this.contentPanel.getContentView().setBackgroundColor(Color.WHITE);
		int bm10 = DensityUtils.dpToPx(getActivity(), 10.0F);
		int pm6 = DensityUtils.dpToPx(getActivity(), 6.0F);
		LinearLayout panel = new LinearLayout(getActivity());
		panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(bm10, 0, bm10, 0);
		panel.setGravity(Gravity.CENTER_VERTICAL);

		// Shared by the country row, password field and submit button, giving each 10 dp of margin
		// above and below.
		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		plp.setMargins(0, bm10, 0, bm10);
		LinearLayout l_country = new LinearLayout(getActivity());
		l_country.setLayoutParams(plp);
		l_country.setGravity(Gravity.CENTER);
		l_country.setOrientation(LinearLayout.HORIZONTAL);
		panel.addView(l_country);

		NinePatchDrawable normal = ImageResources.loadNinePatchFromAssets(
				getActivity(), "ol_sdk_dropdown_normal.9.png");
		NinePatchDrawable pressed = ImageResources.loadNinePatchFromAssets(
				getActivity(), "ol_sdk_dropdown_pressed.9.png");
		// The pressed state goes first because a StateListDrawable uses the first entry that
		// matches; the empty state set then matches everything else.
		StateListDrawable slDrawable = new StateListDrawable();
		slDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);

		slDrawable.addState(new int[0], normal);

		LinearLayout.LayoutParams noRightLineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		noRightLineParams.setMargins(0, 0, bm10, 0);
		this.countrySpinner = new Spinner(getActivity());
		this.countrySpinner.setLayoutParams(noRightLineParams);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, this.countryNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.countrySpinner.setBackgroundDrawable(slDrawable);
		this.countrySpinner.setAdapter(adapter);
		this.countrySpinner.setPadding(pm6, pm6, pm6, pm6);
		l_country.addView(this.countrySpinner);

		this.phoneInput = new InputField(getActivity());
		// Weight 1 lets the phone field take the row's remaining width beside the spinner.
		this.phoneInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		this.phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.phoneInput.setHint(TextResources.getText(63));
		l_country.addView(this.phoneInput);

		this.passwordInput = new InputField(getActivity());
		this.passwordInput.setLayoutParams(plp);
		this.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.passwordInput.setHint(TextResources.getText(64));
		panel.addView(this.passwordInput);

		this.submitButton = new StyledButton(getActivity());
		this.submitButton.setLayoutParams(plp);
		this.submitButton.setText(TextResources.getText(57));
		panel.addView(this.submitButton);

		LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tlp.setMargins(0, 20, 0, 0);

		TextView pwdTextView = new TextView(getActivity());
		pwdTextView.setText(TextResources.getText(94));

		// underlined link text
		pwdTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		pwdTextView.setTextSize(16.0F);
		pwdTextView.setLayoutParams(tlp);
		pwdTextView.setTextColor(Color.RED);
		panel.addView(pwdTextView);
		pwdTextView.setOnClickListener(new ForgotPasswordListener(this));
		this.contentPanel.addContent(panel);
		this.contentPanel.hideOverlay();
		this.submitButton.setOnClickListener(this);
		this.scrollView = new ScrollView(getActivity());
		this.scrollView
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		this.scrollView.setBackgroundColor(Color.WHITE);
		this.scrollView.addView(this.rootLayout);
		// Android saves a view's state, such as scroll position, only when the view has an id;
		// this one is derived from the view's hash code.
		this.scrollView.setId(Math.abs(this.scrollView.hashCode()));
		return scrollView;
	}

	/**
	 * Dismisses the progress dialog so it does not outlive the fragment.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (this.progressDialog != null)
			this.progressDialog.dismiss();
	}
}
