/*
 * Shows the server's feedback record page in a WebPageView, with the URL taken from RemoteUrlStore
 * by id 2007.
 */
package tw.drateria.adwall.feedback;

import android.app.Activity;
import android.os.Bundle;

import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.widget.WebPageView;

/**
 * 回報記錄：伺服器上的問題回報與回覆頁面(2007)
 */
public class FeedbackRecordView extends WebPageView {
	public FeedbackRecordView(Activity activity, Bundle savedInstanceState) {
		// The title is text 147 from TextResources; the URL is looked up when the view is built.
		super(activity, savedInstanceState, TextResources.getText(147), RemoteUrlStore.getInstance().getUrl(2007));
	}
}
