/*
 * Closes the activity hosting a MissionDetailView when the title bar's back button is tapped.
 */
package tw.drateria.adwall.widget;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
	final MissionDetailView owner;

	BackButtonListener(MissionDetailView wparam) {
		owner = wparam;
	}

	public void onClick(View v) {
		owner.getActivity().finish();
	}
}
