/*
 * Shows the server's shop order record page in a WebPageView, with the URL taken from
 * RemoteUrlStore by id 2008.
 */
package tw.drateria.adwall.groupshop;

import android.app.Activity;
import android.os.Bundle;

import tw.drateria.adwall.comm.RemoteUrlStore;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.widget.WebPageView;

/**
 * 購物記錄：伺服器上的商城訂單頁面(2008)
 */
public class ShopRecordView extends WebPageView {
	public ShopRecordView(Activity activity, Bundle savedInstanceState) {
		// The title is text 151 from TextResources; the URL is looked up when the view is built.
		super(activity, savedInstanceState, TextResources.getText(151), RemoteUrlStore.getInstance().getUrl(2008));
	}
}
