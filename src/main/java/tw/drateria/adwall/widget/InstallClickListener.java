package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.util.AdUtil;

// "安裝": opens the mission app in the Play store
class InstallClickListener implements View.OnClickListener {
	final MissionDetailView owner;

	InstallClickListener(MissionDetailView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		AdUtil.openMarket(owner.getActivity(), owner.mission.market, false);
	}
}
