/*
 * Handles the result of the progress check for a mission. Success goes straight to the owner's
 * getBonus. Failure clears processing and redraws the action button, then shows a dialog. Code 3
 * leads to InstallClickListener. Any other code gets a dialog whose button is this object, so
 * onClick launches the app, records the required run time for its package and runs
 * MissionRunTimeCommand.
 */
package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.comm.AppInstallCache;
import tw.drateria.adwall.command.CommandExecutor;
import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandResult;
import tw.drateria.adwall.command.MissionRunTimeCommand;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.AdUtil;
import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.util.StringUtils;

// callback of the check commands (CommandMapper): 3 = not installed, else not run long enough
class ProgressCommandCallback extends CommandListener implements View.OnClickListener {
	final MissionDetailView owner;

	ProgressCommandCallback(MissionDetailView owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(CommandResult result) {
		owner.getBonus();
	}

	@Override
	public void onFailure(CommandResult result) {
		owner.mission.processing = 0;
		owner.updateActionButton();
		if (result.getCode() == 3) {
			owner.dialog = DialogUtil.showConfirmDialog(owner.getActivity(), owner.dialog, TextResources.getText(132),
					TextResources.getText(24), new InstallClickListener(owner));
		} else {
			String seconds = owner.mission.minRunSeconds;
			// Run time falls back to 300 seconds when unset, and integer division gives whole
			// minutes: "300" shows 5 and "90" shows 1.
			String minutes = String.valueOf((StringUtils.isEmpty(seconds) ? 300 : Integer.parseInt(seconds)) / 60);
			owner.dialog = DialogUtil.showConfirmDialog(owner.getActivity(), owner.dialog,
					String.format(TextResources.getText(39), owner.mission.name, minutes), TextResources.getText(40), this);
		}
	}

	// "馬上體驗": launches the app and tracks how long it runs
	@Override
	public void onClick(View v) {
		AdUtil.launchApp(owner.mission.packageName);
		String seconds = owner.mission.minRunSeconds;
		// Uses the same 300-second default as the dialog text, so the tracked time matches the
		// minutes the user was shown.
		AppInstallCache.putRequiredSecondsIfAbsent(owner.mission.packageName, StringUtils.isEmpty(seconds) ? 300 : Integer.parseInt(seconds));
		CommandExecutor.getInstance().execute(MissionRunTimeCommand.class);
	}
}
