/*
 * Finishes the activity of the given BaseView on click, which closes its whole page.
 */
package tw.drateria.adwall.widget;

import android.view.View;

// closes the page of any BaseView
public class ClosePageListener implements View.OnClickListener {
	final BaseView owner;

	public ClosePageListener(BaseView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.getActivity().finish();
	}
}
