/*
 * Shows a shop product page in a WebPageView, with its URL taken from saved state or from the
 * launching intent.
 */
package tw.drateria.adwall.groupshop;

import android.app.Activity;
import android.os.Bundle;

import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.widget.WebPageView;

/**
 * 商城商品頁：顯示 extra "url" 的頁面
 */
public class GroupShopView extends WebPageView {
	public GroupShopView(Activity activity, Bundle savedInstanceState) {
		// A recreated view reads "url" from the saved bundle and ignores the intent; getString
		// returns null if the key is absent.
		super(activity, savedInstanceState, TextResources.getText(146),
				savedInstanceState != null ? savedInstanceState.getString("url") : activity.getIntent().getStringExtra("url"));
	}
}
