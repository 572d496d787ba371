/*
 * Handles message 1 from the countdown: refreshes the action button and shows the remaining hold
 * time, hiding the hint at zero; without a mission it does nothing.
 */
package tw.drateria.adwall.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import tw.drateria.adwall.res.TextResources;

// refreshes the button and the hold-time hint on the main thread
class RefreshHandler extends Handler {
	final MissionDetailView owner;

	RefreshHandler(MissionDetailView owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 1 || owner.mission == null) {
			return;
		}
		owner.updateActionButton();
		int seconds = owner.mission.takeLeftTime;
		if (seconds > 0) {
			// Hours appear from 3600 s on; 3725 s gives 1 hour 2 minutes, the 5 leftover seconds
			// dropped.
			String time = (seconds >= 3600 ? seconds / 3600 + TextResources.getText(31) : "")
					+ (seconds % 3600 / 60) + TextResources.getText(32);
			owner.hintView.setText(String.format(TextResources.getText(29), time));
			owner.hintView.setVisibility(View.VISIBLE);
		} else {
			owner.hintView.setVisibility(View.GONE);
		}
	}
}
