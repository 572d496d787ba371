/*
 * When the bonus isn't yet claimed and the user is logged in, marks the mission processing, shows
 * the button's loading view and runs the command class mapped from the mission's type id, with the
 * mission as parameter and the view's progress callback.
 */
package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.comm.CommandMapper;
import tw.drateria.adwall.command.CommandExecutor;
import tw.drateria.adwall.command.CommandParams;

// "領取獎勵": checks the mission with the command of its type, then claims the bonus
class ClaimClickListener implements View.OnClickListener {
	final MissionDetailView owner;

	ClaimClickListener(MissionDetailView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (!owner.bonusClaimed && owner.checkLoggedIn()) {
			owner.mission.processing = 1;
			owner.actionButton.showLoading();
			CommandParams params = new CommandParams();
			params.setValue(owner.mission);
			CommandExecutor.getInstance().execute(CommandMapper.getCommandClass(owner.mission.typeId), params,
					owner.progressCallback);
		}
	}
}
