/*
 * Handles the result of taking a mission. Both branches clear processing, which
 * TakeMissionClickListener set, so the action button leaves its loading state. On success the
 * details are refreshed and a dialog shows the remaining hold time, with its button going to
 * InstallClickListener. On failure the server's message, or text 20, is shown.
 */
package tw.drateria.adwall.widget;

import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandResult;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.DialogUtil;

// callback of TakeMissionCommand
class TakeMissionCallback extends CommandListener {
	final MissionDetailView owner;

	TakeMissionCallback(MissionDetailView owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(CommandResult result) {
		owner.mission.processing = 0;
		owner.refreshDetails();
		owner.dialog = DialogUtil.showConfirmDialog(owner.getActivity(), owner.dialog,
				String.format(TextResources.getText(26), AdUtil.formatDuration(owner.mission.takeLeftTime)),
				TextResources.getText(24), new InstallClickListener(owner));
	}

	@Override
	public void onFailure(CommandResult result) {
		owner.mission.processing = 0;
		owner.updateActionButton();
		owner.dialog = DialogUtil.showAlertDialog(owner.getActivity(), owner.dialog,
				result.getString("message", TextResources.getText(20)));
	}
}
