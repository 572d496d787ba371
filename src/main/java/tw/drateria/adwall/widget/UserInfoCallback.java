/*
 * Receives the DeviceLoginCommand result for ProfilePage. Both outcomes clear userInfoLoading so a
 * later resume can load again, and success also redraws the header from DeviceToken.
 */
package tw.drateria.adwall.widget;

import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandResult;

class UserInfoCallback extends CommandListener {

	final ProfilePage outer;

	UserInfoCallback(ProfilePage profilePage) {
		outer = profilePage;
	}

	@Override
	public void onFailure(CommandResult result) {
		outer.userInfoLoading = false;
	}

	@Override
	public void onSuccess(CommandResult result) {
		outer.userInfoLoading = false;
		outer.refreshUserInfo();
	}
}
