/*
 * Builds a password-reset screen entirely in code: a title bar with a back action, a hint, a
 * country spinner beside a numeric phone field, and a submit button, with the form inside a scroll
 * view. The spinner shows names from the app config's login-country map while a parallel list
 * holds the matching codes, so one spinner position indexes both lists. Intent extras can prefill
 * the phone number and country. Submitting checks the phone field, shows a progress dialog and
 * posts country and phone; ForgotPasswordResponseHandler then handles the reply and closes the
 * dialog through dismissDialogs.
 */
package tw.drateria.adwall.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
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

import tw.drateria.adwall.comm.AppConfig;
import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import tw.drateria.adwall.res.ImageResources;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.DensityUtils;
import tw.drateria.adwall.util.HttpClients;
import tw.drateria.adwall.util.StringUtils;

public class ForgotPasswordView extends BaseView implements View.OnClickListener {
	/**
	 * countryCodes and countryNames are filled in the same loop, so index i refers to the same
	 * country in both; the spinner shows the names and onClick reads the code at the selected
	 * position.
	 */
	private List<String> countryCodes = new ArrayList<String>();
	private List<String> countryNames = new ArrayList<String>();
	private InputField phoneInput;
	private StyledButton submitButton;
	private MenuBar titleBar;
	/**
	 * Kept so that a new message cancels the previous toast instead of waiting behind it.
	 */
	private Toast toast;
	/**
	 * Created on the first showCover call and reused after that.
	 */
	private ProgressDialog progressDialog;
	private Spinner countrySpinner;
	
	public ForgotPasswordView( Activity activity, Bundle extra ) {
		super( activity, extra );
		setBackgroundColor( Color.WHITE );
		setOrientation( LinearLayout.VERTICAL );

		titleBar = new MenuBar(getContext());
		titleBar.setTitle(TextResources.getText(92));
		titleBar.setBackListener( new BackClickListener( this ) );
		addView(titleBar);
		
		// Ten and six density-independent pixels are converted to screen pixels. vmargin serves
		// both as the vertical margin around the hint and button and as the gap to the right of
		// the spinner.
		int vmargin = DensityUtils.dipToPx(getActivity(), 10);
		int padding = DensityUtils.dipToPx(getActivity(), 6);

		LinearLayout container = new LinearLayout( getContext() );
		container.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT) );
		container.setOrientation( LinearLayout.VERTICAL );
		// These padding values are raw pixels, unlike the dip-converted margins above.
		container.setPadding(20, 15, 20, 15);

		// mlp is shared by the hint text and the submit button, so both get the same vertical
		// margins.
		LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mlp.setMargins(0, vmargin, 0, vmargin);

		TextView hintText = new TextView(getContext());
		hintText.setText(TextResources.getText(93));
		hintText.setTextSize( 16 );
		hintText.setLayoutParams( mlp );
		hintText.setTextColor(Color.parseColor("#555555"));
		container.addView(hintText);

		LinearLayout phoneHolder = new LinearLayout(getActivity());
		phoneHolder.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		phoneHolder.setGravity(Gravity.CENTER);
		phoneHolder.setOrientation(LinearLayout.HORIZONTAL);
		container.addView(phoneHolder);
				
		// The spinner items follow the map's iteration order.
		for (Map.Entry<String, String> item : AppConfig.getInstance().getLoginCountries().entrySet()) {
			countryCodes.add(item.getKey());
			countryNames.add(item.getValue());
		}
		
		NinePatchDrawable drawable = ImageResources.loadNinePatchFromAssets(getActivity(), "ol_sdk_dropdown_normal.9.png");
		NinePatchDrawable drawableP = ImageResources.loadNinePatchFromAssets(getActivity(), "ol_sdk_dropdown_pressed.9.png");
		StateListDrawable states = new StateListDrawable();
		// The pressed state is added first because a StateListDrawable uses the first matching
		// state set, and the empty set matches every state.
		states.addState(new int[] { android.R.attr.state_pressed }, drawableP);
		states.addState(new int[] {}, drawable);
		
		LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		slp.setMargins(0, 0, vmargin, 0);
		
		countrySpinner = new Spinner(getActivity());
		countrySpinner.setLayoutParams(slp);
		ArrayAdapter<String> nameAdapter= new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, countryNames);
		nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(nameAdapter);
		countrySpinner.setBackgroundDrawable(states);
		countrySpinner.setPadding(padding, padding, padding, padding);
		phoneHolder.addView( countrySpinner );
				
		phoneInput = new InputField(getActivity());
		// Weight 1 lets the phone field take whatever width the wrap-content spinner leaves.
		phoneInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneInput.setHint(TextResources.getText(63));

		phoneHolder.addView(phoneInput);

		submitButton = new StyledButton(getContext());
		submitButton.setText(TextResources.getText(67));
		submitButton.setPadding(0, 20, 0, 20);
		container.addView(submitButton, mlp);
		submitButton.setOnClickListener(this);
		
		// A phone number from the launching intent is prefilled, and the cursor is moved to its
		// end.
		if (getActivity().getIntent().hasExtra("phone")) {
			phoneInput.setText(getActivity().getIntent().getStringExtra("phone"));
			phoneInput.requestFocus();
			phoneInput.setSelection(phoneInput.getText().length());
		}
		
		if (getActivity().getIntent().hasExtra("country")) {		
			String item = getActivity().getIntent().getStringExtra("country");
			// A country code that is not in the configured list is ignored, leaving the spinner on
			// its first item.
			if (countryCodes.contains(item)) {
				int sidx = countryCodes.indexOf(item);
				if (sidx > -1) {
					countrySpinner.setSelection(sidx);
				}
			}
		}
		
		// Only the form container scrolls; the title bar added earlier stays outside the scroll
		// view.
		ScrollView scroll = new ScrollView(getContext());
		scroll.addView(container, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		addView(scroll, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Cancels any toast still showing before making the new one, so repeated taps replace the
	 * message.
	 */
	private void showToast(String message) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		toast.show();

	}

	@Override
	public void dismissDialogs() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Shows a progress dialog that a touch outside cannot dismiss; the response handler closes it
	 * through dismissDialogs.
	 */
	@Override
	public void showCover() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(TextResources.getText(82));
		}
		progressDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		// A blank phone field only shows a toast, and no request is sent.
		if (StringUtils.isBlank(phoneInput.getText().toString())) {
			showToast("請填寫手機號碼");
		} else {
			showCover();
			RequestParamsBuilder para = new RequestParamsBuilder();
			// The selected spinner position indexes countryCodes, giving the code that matches the
			// name shown.
			para.put("country", countryCodes.get(countrySpinner.getSelectedItemPosition()));
			para.put("phone", phoneInput.getText().toString());
			ForgotPasswordResponseHandler handler = new ForgotPasswordResponseHandler( this );
			// The request goes to the URL the store holds under 1004. The reply is delivered to
			// the handler callback, so this method does not wait for it.
			HttpClients.getAsyncClient().post(RemoteUrlStore.getInstance().getUrl(1004), para.build(), handler);
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The soft keyboard is hidden only when the input method is active and a focused view
			// with a window token exists, so getCurrentFocus is never dereferenced while null.
			if (imm != null && imm.isActive()
					&& getActivity().getCurrentFocus() != null
					&& getActivity().getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(
						getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
