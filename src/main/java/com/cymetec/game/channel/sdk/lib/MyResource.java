package com.cymetec.game.channel.sdk.lib;

import android.content.Context;

public class MyResource {

	/**
	 * 以名稱取得app的資源id
	 * @param type 資源類型，如 anim、drawable
	 * @param name 資源名稱
	 * @return
	 */
	public static int getIdByName(Context context, String type, String name) {
		// Returns 0 when the app's package has no resource with this name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
