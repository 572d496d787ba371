/*
 * Opens OLCommActivity with the widget extra "changePhone", but only when
 * ProfilePage.checkLoggedIn succeeds. Otherwise that check has already shown its toast and the
 * click ends there.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLCommActivity;

class ChangePhoneClickListener implements View.OnClickListener {

	final ProfilePage outer;

	ChangePhoneClickListener(ProfilePage profilePage) {
		outer = profilePage;
	}

	@Override
	public void onClick(View view) {
		if (!outer.checkLoggedIn())
			return;
		Intent intent = new Intent(outer.getActivity(), OLCommActivity.class);
		intent.putExtra("widget", "changePhone");
		outer.getActivity().startActivity(intent);
	}
}
