/*
 * Records the mission's package as installed in the store singleton before opening its market
 * link; with no mission on the view, the click does nothing.
 */
package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.util.AdUtil;

// confirm button of the "go to the Play store" dialog
class DialogButtonListener implements View.OnClickListener {
	final MissionDetailView owner;

	DialogButtonListener(MissionDetailView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.mission != null) {
			MissionStore.getInstance().setInstalled(owner.mission.packageName, true);
			AdUtil.openMarket(owner.getActivity(), owner.mission.market, false);
		}
	}
}
