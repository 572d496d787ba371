package tw.drateria.adwall.widget;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import tw.drateria.adwall.util.DialogUtil;

// the hidden page of the mission: once loaded, show the action button and the confirm dialog
class MissionWebViewClient extends WebViewClient {
	final MissionDetailView owner;

	MissionWebViewClient(MissionDetailView owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return !url.startsWith("http");
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (!owner.webLoading) {
			owner.webLoading = true;
			owner.updateActionButton();
			owner.actionButton.hideLoading();
			owner.dialog = DialogUtil.showConfirmDialog(owner.getActivity(), owner.dialog, owner.dialogTitle,
					owner.dialogMessage, new DialogButtonListener(owner));
		}
	}
}
