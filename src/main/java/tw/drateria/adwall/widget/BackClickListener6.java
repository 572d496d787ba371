package tw.drateria.adwall.widget;

import android.view.View;

// closes the page of any BaseView
public class BackClickListener6 implements View.OnClickListener {
	final BaseView owner;

	public BackClickListener6(BaseView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.getActivity().finish();
	}
}
