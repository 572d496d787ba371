/*
 * Opens a URI by starting an implicit ACTION_VIEW intent from the given activity, so the system
 * chooses which app handles it.
 */
package com.cymetec.pointcenter.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ActivityActionView {

	/**
	 * 以瀏覽器開啟網址
	 */
	public void startBrowser(Activity activity, Uri uri) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
