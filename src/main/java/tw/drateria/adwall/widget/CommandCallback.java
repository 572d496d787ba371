package tw.drateria.adwall.widget;

import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandResult;

class CommandCallback extends CommandListener {

	final ProfilePage outer;

	CommandCallback(ProfilePage profilePage) {
		outer = profilePage;
	}

	@Override
	public void onFailure(CommandResult result) {
		outer.feedbackLoading = false;
	}

	@Override
	public void onSuccess(CommandResult result) {
		outer.feedbackLoading = false;
		outer.refreshUserInfo();
	}
}
