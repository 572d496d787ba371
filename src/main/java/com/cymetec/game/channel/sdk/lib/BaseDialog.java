/*
 * Builds a non-cancelable loading dialog from the custom_dialog layout and LodingDialog style.
 * createDialog must be called before showDialog or dismissDialog, which act on that stored dialog.
 */
package com.cymetec.game.channel.sdk.lib;

import android.app.Dialog;
import android.content.Context;

import com.cymetec.game.channel.sdk.R;

public class BaseDialog {

	private Dialog mDialog;

	public BaseDialog createDialog(Context context) {
		mDialog = new Dialog(context, R.style.LodingDialog);
		mDialog.setContentView(R.layout.custom_dialog);
		mDialog.setCancelable(false);
		return this;
	}

	public void showDialog() {
		mDialog.show();
	}
	
	public void dismissDialog(){
		mDialog.dismiss();
	}
}
