/*
 * Opens the screen that fits a tapped mission: the detail widget for regular missions, and for
 * event missions with a nonzero id either the facebookLike widget or a web view.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import tw.drateria.adwall.activity.OLCommActivity;
import tw.drateria.adwall.activity.OLWebViewActivity;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.AdUtil;

class MissionItemClickListener implements AdapterView.OnItemClickListener {
	final MissionListFragment fragment;
	MissionItemClickListener(MissionListFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions with no matching mission are ignored.
		if (position < fragment.missions.size()) {
			Mission m = fragment.missions.get(position);
			if (m.eventFlag == 0) {
				Intent intent = new Intent(fragment.getActivity(),
						OLCommActivity.class);
				intent.putExtra("widget", "missionDetail");
				intent.putExtra("package", m.packageName);
				intent.putExtra("missionId", m.id);
				fragment.getActivity().startActivity(intent);
			} else if (m.id != 0) {
				// Only type id 262 takes this branch; the intent carries the package name but no
				// mission id.
				if (m.typeId == 262) {
					Intent intent = new Intent(fragment.getActivity(),
							OLCommActivity.class);
					intent.putExtra("widget", "facebookLike");
					intent.putExtra("package", m.packageName);
					fragment.getActivity().startActivity(intent);
				} else {
					// open the mission url in the web view
					Intent intent = new Intent(fragment.getActivity(),
							OLWebViewActivity.class);
					// Signed parameters are added to the mission URL before it is opened, and the
					// mission name becomes the web view title.
					Map<String, String> params = AdUtil.buildSignedParams(null);
					String url = AdUtil.buildSignedUrl(m.url, params);
					intent.putExtra("url", url);
					intent.putExtra("title", m.name);
					fragment.getActivity().startActivity(intent);
				}
			}
		}
	}
}
