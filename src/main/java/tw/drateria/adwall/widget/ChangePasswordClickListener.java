/*
 * Opens OLCommActivity with the widget extra "changePassword", but only when
 * ProfilePage.checkLoggedIn succeeds. Otherwise that check has already shown its toast and nothing
 * is started.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLCommActivity;

class ChangePasswordClickListener implements View.OnClickListener {

	final ProfilePage outer;
	
	ChangePasswordClickListener(ProfilePage profilePage) {
		outer =profilePage ;
	}

	@Override
	public void onClick(View view) {
		if (!outer.checkLoggedIn())
			return;
		Intent intent = new Intent(outer.getActivity(), OLCommActivity.class);
		intent.putExtra("widget", "changePassword");
		outer.getActivity().startActivity(intent);
	}
}
