/*
 * Opens a screen for a tapped point-card item. An item with a "url" opens the web view at a signed
 * form of that URL, titled with the item's "name". Any other item opens the common activity with
 * widget "exchange" and the item's "id".
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import tw.drateria.adwall.activity.OLCommActivity;
import tw.drateria.adwall.activity.OLWebViewActivity;
import tw.drateria.adwall.util.AdUtil;

class PointCardClickListener extends PagedListView.ItemClickCallback {
	
	final PointCardListFragment fragment;
	
	PointCardClickListener(PointCardListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(Object data, int position, View view) {
		@SuppressWarnings("unchecked")
		HashMap<String, String> item = (HashMap<String, String>) data;
		// A row with null data starts no activity.
		if (item != null) {
			Intent intent;
			if (item.containsKey("url")) {
				String targetUrl = AdUtil.buildSignedUrl(item.get("url"), null);
				intent = new Intent(fragment.getActivity(), OLWebViewActivity.class);
				intent.putExtra("url", targetUrl);
				intent.putExtra("title", item.get("name"));
			} else {
				intent = new Intent(fragment.getActivity(), OLCommActivity.class);
				intent.putExtra("widget", "exchange");
				intent.putExtra("id", item.get("id"));
			}
			// The activity is started through the fragment's current activity.
			fragment.getActivity().startActivity(intent);
		}
	}
}
