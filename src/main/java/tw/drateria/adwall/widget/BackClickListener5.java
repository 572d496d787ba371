package tw.drateria.adwall.widget;

import android.view.View;

class BackClickListener5 implements View.OnClickListener {
	
	final ProductDetailView detail;
	
	BackClickListener5(ProductDetailView detail) {
		this.detail = detail;
	}
	
	@Override
	public void onClick(View v) {
		detail.getActivity().finish();
	}
}
