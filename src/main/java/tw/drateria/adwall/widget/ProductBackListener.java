/*
 * Back button of the product detail title bar; it finishes the hosting activity.
 */
package tw.drateria.adwall.widget;

import android.view.View;

class ProductBackListener implements View.OnClickListener {
	
	final ProductDetailView detail;
	
	ProductBackListener(ProductDetailView detail) {
		this.detail = detail;
	}
	
	@Override
	public void onClick(View v) {
		detail.getActivity().finish();
	}
}
