/*
 * Finishes a bonus claim for a MissionDetailView: both outcomes clear the processing flag, refresh
 * the action button and show a dialog that reuses the view's previous one; only success marks the
 * mission finished and the bonus claimed, which then stops further claim clicks.
 */
package tw.drateria.adwall.widget;

import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandResult;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.util.StringUtils;

// callback of GainEventBonusCommand
class BonusResponseHandler extends CommandListener {
	final MissionDetailView owner;

	BonusResponseHandler(MissionDetailView owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(CommandResult result) {
		owner.mission.processing = 0;
		owner.mission.finish = 1;
		owner.bonusClaimed = true;
		owner.updateActionButton();
		owner.dialog = DialogUtil.showAlertDialog(owner.getActivity(), owner.dialog, TextResources.getText(41));
	}

	@Override
	public void onFailure(CommandResult result) {
		owner.mission.processing = 0;
		String message = result.getString("message", "");
		owner.updateActionButton();
		// The server's message wins; the stock text appears only when it is empty.
		owner.dialog = DialogUtil.showAlertDialog(owner.getActivity(), owner.dialog,
				StringUtils.isEmpty(message) ? TextResources.getText(42) : message);
	}
}
