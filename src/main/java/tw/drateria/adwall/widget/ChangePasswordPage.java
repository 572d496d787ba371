/*
 * Change-password page with old password, new password and confirmation fields, plus a
 * show-password checkbox. onClick validates in order: old password present, new password present
 * and at least 6 characters, and, when the confirm row is visible, confirmation filled and
 * matching. It then shows a reused progress dialog and posts both passwords to the URL stored
 * under 1005, handing the response to ChangePasswordResponseHandler. The package-private fields
 * and the final helpers showToast, showSuccessView and hideLoading are reachable from that handler
 * and from PasswordVisibilityListener in the same package.
 */
package tw.drateria.adwall.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.comm.RequestParamsBuilder;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.util.HttpClients;
import tw.drateria.adwall.util.StringUtils;

/**
 * 修改密碼頁(1005)
 */
public class ChangePasswordPage extends BaseView implements View.OnClickListener {
	LinearLayout rootLayout;
	/**
	 * Its visibility decides whether onClick validates the confirmation field.
	 */
	View confirmPasswordRow;
	View confirmPasswordLabel;
	InputField passwordEdit;
	InputField confirmPasswordEdit;
	private InputField oldPasswordEdit;
	private Toast toast;
	private ProgressDialog progressDialog;

	public ChangePasswordPage(Activity activity, Bundle savedInstanceState) {
		super(activity, savedInstanceState);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);

		MenuBar titleBar = new MenuBar(getContext());
		titleBar.setEnableMenu(false);
		titleBar.setTitle(TextResources.getText(83));
		titleBar.setBackListener(new ClosePageListener(this));
		addView(titleBar);

		rootLayout = new LinearLayout(getContext());
		rootLayout.setOrientation(VERTICAL);
		rootLayout.setPadding(20, 15, 20, 15);

		// Password variation, so typed characters are masked until the visibility listener changes
		// it.
		int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		rootLayout.addView(createLabel(84));
		oldPasswordEdit = createField(password);
		rootLayout.addView(oldPasswordEdit);
		rootLayout.addView(createLabel(85));
		passwordEdit = createField(password);
		passwordEdit.setId(passwordEdit.hashCode());
		rootLayout.addView(passwordEdit);
		confirmPasswordLabel = createLabel(86);
		rootLayout.addView(confirmPasswordLabel);
		confirmPasswordEdit = createField(password);
		confirmPasswordEdit.setId(confirmPasswordEdit.hashCode());
		LinearLayout row = new LinearLayout(getContext());
		row.addView(confirmPasswordEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		confirmPasswordRow = row;
		rootLayout.addView(confirmPasswordRow);

		CheckBox showPassword = DialogUtil.createCheckBox(getContext(), TextResources.getText(106));
		// The listener receives the page itself, so it can reach the package-private password
		// fields.
		showPassword.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
		rootLayout.addView(showPassword);

		StyledButton submitButton = new StyledButton(getContext());
		submitButton.setText(TextResources.getText(67));
		submitButton.setOnClickListener(this);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 20, 0, 0);
		rootLayout.addView(submitButton, lp);

		ScrollView scrollView = new ScrollView(getContext());
		scrollView.addView(rootLayout);
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private TextView createLabel(int text) {
		TextView label = new TextView(getContext());
		label.setText(TextResources.getText(text));
		label.setTextSize(14);
		label.setTextColor(Color.parseColor("#ff666666"));
		label.setPadding(0, 20, 0, 0);
		return label;
	}

	private InputField createField(int inputType) {
		InputField field = new InputField(getContext());
		field.setInputType(inputType);
		return field;
	}

	final void showToast(String message) {
		// Cancels the previous toast, so rapid validation errors replace each other instead of
		// queuing.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		toast.show();
	}

	final void showSuccessView() {
		// Removes the entire form, including the submit button, so no further submit can happen
		// from this page.
		rootLayout.removeAllViews();
		TextView resultText = new TextView(getContext());
		resultText.setText(TextResources.getText(110));
		resultText.setTextSize(16);
		resultText.setGravity(Gravity.CENTER);
		resultText.setTextColor(Color.parseColor("#1A9505"));
		resultText.setPadding(0, 25, 0, 25);
		rootLayout.addView(resultText);
		StyledButton closeButton = new StyledButton(getContext());
		closeButton.setText(TextResources.getText(27));
		closeButton.setOnClickListener(new ClosePageListener(this));
		rootLayout.addView(closeButton);
	}

	final void hideLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// hide rather than dismiss keeps the dialog for reuse on the next submit;
			// dismissDialogs releases it.
			progressDialog.hide();
		}
	}

	@Override
	public void onClick(View v) {
		String oldPassword = oldPasswordEdit.getText().toString();
		String newPassword = passwordEdit.getText().toString();
		// When the confirm row is hidden, both confirmation checks below are skipped.
		boolean confirmShown = confirmPasswordRow.getVisibility() == View.VISIBLE;
		if (StringUtils.isEmpty(oldPassword)) {
			showToast(TextResources.getText(87));
		} else if (StringUtils.isEmpty(newPassword)) {
			showToast(TextResources.getText(88));
		} else if (newPassword.length() < 6) {
			showToast(TextResources.getText(98));
		} else if (confirmShown && StringUtils.isEmpty(confirmPasswordEdit.getText().toString())) {
			showToast(TextResources.getText(89));
		} else if (confirmShown && !newPassword.equals(confirmPasswordEdit.getText().toString())) {
			showToast(TextResources.getText(99));
		} else {
			// Created on first submit and reused afterwards, with outside touches unable to cancel
			// it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(TextResources.getText(82));
			}
			progressDialog.show();
			RequestParamsBuilder params = new RequestParamsBuilder();
			// The server receives the current password as "password" and the new one as
			// "newPassword".
			params.put("password", oldPassword);
			params.put("newPassword", newPassword);
			HttpClients.getAsyncClient().post(RemoteUrlStore.getInstance().getUrl(1005), params.build(),
					new ChangePasswordResponseHandler(this));
		}
	}

	@Override
	public void dismissDialogs() {
		// Dismisses the progress dialog if one was ever created when the page's dialogs are torn
		// down.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
