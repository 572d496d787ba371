/*
 * Command callback that, on success, reads the "mycenter" value from ValueStore rather than from
 * the command result. It marks the offer wall's title bar as unread only when that value is the
 * string "1".
 */
package tw.drateria.adwall.activity;

import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandResult;
import tw.drateria.adwall.comm.ValueStore;
import tw.drateria.adwall.util.StringUtils;

class UnreadMessageCallback extends CommandListener {
	final OLOfferWallActivity activity;

	UnreadMessageCallback(OLOfferWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(CommandResult rsp) {
		if (activity.titleBar != null) {
			// A missing key falls back to "0", which clears the unread mark. Any value other than
			// "1" clears it as well.
			String unread = ValueStore.getInstance().getOrDefault(
					"mycenter", "0");
			if (StringUtils.isEqual(unread, "1"))
				activity.titleBar.setUnread(true);
			else
				activity.titleBar.setUnread(false);
		}
	}
}
