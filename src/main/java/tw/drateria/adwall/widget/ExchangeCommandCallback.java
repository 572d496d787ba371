/*
 * Shows a ProductDetailView's loading state when the exchange command starts and hides it on
 * either outcome before the message dialog.
 */
package tw.drateria.adwall.widget;

import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandResult;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.StringUtils;

// callback of SubmitParamsCommand: shows the result of the exchange
class ExchangeCommandCallback extends CommandListener {
	final ProductDetailView detail;

	ExchangeCommandCallback(ProductDetailView detail) {
		this.detail = detail;
	}

	@Override
	public void onStart() {
		detail.showLoading();
	}

	@Override
	public void onSuccess(CommandResult result) {
		detail.hideLoading();
		detail.showDialog(result.getString("message", ""), null);
	}

	@Override
	public void onFailure(CommandResult result) {
		String message = result.getString("message", "");
		detail.hideLoading();
		// A failure without a message falls back to a stock text; success shows its message as is,
		// even when empty.
		detail.showDialog(StringUtils.isEmpty(message) ? TextResources.getText(20) : message, null);
	}
}
