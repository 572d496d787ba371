/*
 * Opens OLWebViewActivity from the profile page's activity, titled with text 52, at the remote URL
 * stored under 2006. This is the same URL that RegisterFragment's terms link opens.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLWebViewActivity;
import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.res.TextResources;

class TermsClickListener implements View.OnClickListener {

	final ProfilePage outer;

	TermsClickListener(ProfilePage profilePage) {
		outer = profilePage;
	}

	public void onClick(View view) {
		Intent intent = new Intent(outer.getActivity(), OLWebViewActivity.class);
		intent.putExtra("title", TextResources.getText(52));
		intent.putExtra("url", RemoteUrlStore.getInstance().getUrl(2006));
		outer.getActivity().startActivity(intent);
	}

}
