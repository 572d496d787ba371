/*
 * Handles the confirm button inside the logout dialog. It clears the stored DeviceToken and posts
 * a UserStateEvent with state 2 on the shared event bus. It then closes the dialog and redraws the
 * profile header from the cleared token.
 */
package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.comm.DeviceToken;
import tw.drateria.adwall.comm.EventBusHolder;
import tw.drateria.adwall.event.UserStateEvent;

class LogoutConfirmListener implements View.OnClickListener {

	final ProfilePage outer ;
	
	LogoutConfirmListener(ProfilePage profilePage) {
		outer = profilePage ;
	}

	@Override
	public void onClick(View view) {
		DeviceToken.getInstance().clear();
		// 发送登录状态变化消息
		UserStateEvent event = new UserStateEvent();
		event.setState(2);
		EventBusHolder.getEventBus().post(event);
		outer.logoutDialog.cancel();
		outer.titleBar.setEnableMenu(true);
		outer.refreshUserInfo();
	}

}
