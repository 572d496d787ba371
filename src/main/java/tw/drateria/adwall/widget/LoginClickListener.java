/*
 * Starts OLLoginActivity from the profile page's activity with no extras. ProfilePage installs
 * this listener on its title bar's menu.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLLoginActivity;

class LoginClickListener implements View.OnClickListener {

	final ProfilePage outer ;
	
	LoginClickListener(ProfilePage profilePage) {
		outer = profilePage ;
	}

	public void onClick(View v) {
		Intent intent = new Intent(outer.getActivity(), OLLoginActivity.class);
		outer.getActivity().startActivity(intent);
	}

}
