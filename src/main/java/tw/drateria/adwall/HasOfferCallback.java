/*
 * Converts command results for HasMissionListener, giving 0 on failure and 1 on success; with a
 * null listener both callbacks do nothing.
 */
package tw.drateria.adwall;

import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandResult;

final class HasOfferCallback extends CommandListener {
	
	final OLOfferWall.HasMissionListener listener;
	
	HasOfferCallback(OLOfferWall.HasMissionListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void onFailure(CommandResult result) {
		if (listener != null) {
			listener.onResult(0);
		}
	}
	
	@Override
	public void onSuccess(CommandResult result) {
		if (listener != null) {
			listener.onResult(1);
		}
	}

}
