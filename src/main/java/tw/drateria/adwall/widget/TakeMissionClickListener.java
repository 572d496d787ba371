/*
 * Takes the mission if the owner's checkLoggedIn passes. It marks the mission as processing, shows
 * the button's loading state and runs TakeMissionCommand with the package name. The result goes to
 * the owner's takeMissionCallback, which clears processing again.
 */
package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.command.CommandExecutor;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.TakeMissionCommand;

// "領取任務": takes the mission
class TakeMissionClickListener implements View.OnClickListener {
	final MissionDetailView owner;

	TakeMissionClickListener(MissionDetailView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.checkLoggedIn()) {
			owner.mission.processing = 1;
			owner.actionButton.showLoading();
			CommandParams params = new CommandParams();
			params.putString("package", owner.mission.packageName);
			CommandExecutor.getInstance().execute(TakeMissionCommand.class, params, owner.takeMissionCallback);
		}
	}
}
