/*
 * Click handler that closes the login screen by finishing the activity it was given.
 */
package tw.drateria.adwall.activity;

import android.view.View;

class LoginBackListener implements View.OnClickListener {
	final OLLoginActivity activity;

	LoginBackListener(OLLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
