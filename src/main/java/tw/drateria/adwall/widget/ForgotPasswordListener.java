/*
 * Opens OLCommActivity's password-recovery widget, passing the phone number and selected country
 * code from a PhoneLoginFragment.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLCommActivity;

class ForgotPasswordListener implements View.OnClickListener {
	final PhoneLoginFragment owner;

	ForgotPasswordListener(PhoneLoginFragment wparam) {
		owner = wparam;
	}

	public void onClick(View v) {
		Intent intent = new Intent(owner.getActivity(),
				OLCommActivity.class);
		intent.putExtra("widget", "getBackPassword");
		intent.putExtra("phone", owner.phoneInput.getText().toString());
		// The spinner position indexes countryCodes, which lists codes in the same order as the
		// names the spinner shows.
		intent.putExtra("country",
				owner.countryCodes.get(owner.countrySpinner
						.getSelectedItemPosition()));
		owner.startActivity(intent);
	}
}
