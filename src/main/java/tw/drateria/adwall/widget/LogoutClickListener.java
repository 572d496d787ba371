/*
 * Asks ProfilePage for its logout confirmation dialog, which runs the login check itself.
 */
package tw.drateria.adwall.widget;

import android.view.View;

class LogoutClickListener implements View.OnClickListener {

	final ProfilePage outer;

	LogoutClickListener(ProfilePage profilePage) {
		outer = profilePage;
	}

	public void onClick(View view) {
		outer.showLogoutDialog();
	}
}
