/*
 * Applies a loaded mission to MissionDetailView. On success it replaces the mission, removes the
 * overlay, then refreshes and shows the details. On failure it shows the server's message on the
 * overlay, or text 19 when none is given. requestSent is cleared in both cases.
 */
package tw.drateria.adwall.widget;

import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandResult;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.res.TextResources;

// callback of ItemUpdateCommand
class MissionLoadCallback extends CommandListener {
	final MissionDetailView owner;

	MissionLoadCallback(MissionDetailView owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(CommandResult result) {
		owner.requestSent = false;
		owner.mission = (Mission) result.getValue();
		owner.contentPanel.hideOverlay();
		owner.refreshDetails();
		owner.showMissionContent();
	}

	@Override
	public void onFailure(CommandResult result) {
		owner.requestSent = false;
		owner.contentPanel.setMesg(result.getString("message", TextResources.getText(19)));
		owner.contentPanel.showMessage();
	}
}
