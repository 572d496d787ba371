package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.comm.MissionStore;
import tw.drateria.adwall.util.AdUtil;

// "安裝": marks the mission app as installed through the wall and opens it in the Play store
class InstallClickListener implements View.OnClickListener {
	final MissionDetailView owner;

	InstallClickListener(MissionDetailView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		MissionStore.getInstance().setInstalled(owner.mission.packageName, true);
		AdUtil.openMarket(owner.getActivity(), owner.mission.market, false);
	}
}
