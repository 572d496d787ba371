/*
 * Runs the menu bar's stored menuListener for a tap on the menu container, then hides the unread
 * badge if it is currently showing.
 */
package tw.drateria.adwall.widget;

import android.view.View;

class MenuClickForwarder implements View.OnClickListener {

	final MenuBar outer ;
	
	MenuClickForwarder(MenuBar menuBar) {
		outer = menuBar ;
	}

	@Override
	public void onClick(View view) {
		outer.menuListener.onClick(view);
		if (outer.unreadBadge != null && outer.unreadBadge.isShown()) {
			outer.unreadBadge.setVisibility(View.GONE);
		}
	}

}
