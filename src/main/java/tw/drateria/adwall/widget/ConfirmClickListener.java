/*
 * This is the confirm action of the buy dialog: it submits the exchange for the shown product with
 * no extra form fields.
 */
package tw.drateria.adwall.widget;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	
	final BuyClickListener buyClickListener;
	
	ConfirmClickListener(BuyClickListener buyClickListener) {
		this.buyClickListener = buyClickListener;
	}
	
	@Override
	public void onClick(View v) {
		buyClickListener.detail.submitExchange(null);
	}
}
