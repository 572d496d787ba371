package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.event.ExchangeEvent;

// confirm button of the exchange form: submits the fields the form carried
class ExchangeEventConfirmListener implements View.OnClickListener {
	final ProductDetailView detail;
	final ExchangeEvent event;

	ExchangeEventConfirmListener(ProductDetailView detail, ExchangeEvent event) {
		this.detail = detail;
		this.event = event;
	}

	@Override
	public void onClick(View v) {
		detail.submitExchange(event.params);
	}
}
