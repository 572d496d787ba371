/*
 * Receives the result of the product-detail request. On success it stores the product map and
 * fills the view; on failure it shows a message on a cover that can be tapped to retry.
 */
package tw.drateria.adwall.widget;

import java.util.HashMap;

import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandResult;
import tw.drateria.adwall.res.TextResources;

class DetailCommandCallback extends CommandListener {

	final ProductDetailView detail;
	
	DetailCommandCallback(ProductDetailView detail) {
		this.detail = detail;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(CommandResult result) {
		// Clearing the flag lets requestDetail send again, since it ignores calls while loading is
		// set.
		detail.loading = false;
		detail.product = (HashMap<String, String>) result.getValue();
		detail.bindProduct();
		detail.showActionHint();
		detail.hideLoading();
	}
	
	@Override
	public void onFailure(CommandResult result) {
		detail.loading = false;
		detail.stateView.setMesg(result.getString("message", TextResources.getText(19)));
		detail.stateView.showMessage();
		// Each failure installs a fresh retry listener, so one tap on the cover restarts the
		// request.
		detail.stateView.setCoverViewOnDownListener(new DetailRetryListener(this));
	}
}
