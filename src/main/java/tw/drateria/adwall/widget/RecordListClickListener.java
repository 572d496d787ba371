/*
 * Opens OLCommActivity's "recordList" widget with type 1 for a logged-in user. The login check
 * runs first and returns early, after its toast, when there are no credentials.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLCommActivity;

class RecordListClickListener implements View.OnClickListener {

	final ProfilePage outer;

	RecordListClickListener(ProfilePage profilePage) {
		outer = profilePage;
	}

	public void onClick(View view) {
		if (!outer.checkLoggedIn())
			return;
		Intent intent = new Intent(outer.getActivity(), OLCommActivity.class);
		intent.putExtra("widget", "recordList");
		intent.putExtra("type", 1);
		outer.getActivity().startActivity(intent);
	}
}
