/*
 * Starts OLCommActivity with widget "shopRecord" once ProfilePage.checkLoggedIn succeeds.
 * ProfilePage creates this button only when the offer mode is 1.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLCommActivity;

class ShopRecordClickListener implements View.OnClickListener {

	final ProfilePage outer ;
	
	ShopRecordClickListener(ProfilePage profilePage) {
		outer = profilePage ;
	}

	public void onClick(View view) {
		if (!outer.checkLoggedIn())
			return;
		Intent intent = new Intent(outer.getActivity(), OLCommActivity.class);
		intent.putExtra("widget", "shopRecord");
		outer.getActivity().startActivity(intent);
	}

}
