/*
 * On a tap of the detail action button, and only after the login check passes, most products get a
 * confirmation dialog. Types "tb8591" and "group123" instead reveal the inline exchange form and
 * hide the button.
 */
package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.StringUtils;

class BuyClickListener implements View.OnClickListener {
	
	final ProductDetailView detail;
	
	BuyClickListener(ProductDetailView detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View v) {
		// When there are no credentials, checkLogin starts the login screen itself and returns
		// false, so the tap ends here.
		if (detail.checkLogin()) {
			if (!StringUtils.equals("tb8591", detail.product.get("type"))
					&& !StringUtils.equals("group123", detail.product.get("type"))) {
				String message = String.format(TextResources.getText(125), detail.product.get("name"));
				detail.showDialog(message, new ConfirmClickListener(this));
			} else {
				detail.exchangeContainer.setVisibility(View.VISIBLE);
				detail.actionButton.setVisibility(View.GONE);
			}
		}
	}
}
