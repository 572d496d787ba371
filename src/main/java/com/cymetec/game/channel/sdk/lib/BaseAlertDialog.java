/*
 * Wraps an Android AlertDialog with one message and one negative button. createAlertDialog must
 * run before showDialog or dismissDialog, and a button press dismisses the dialog, then calls the
 * supplied callback.
 */
package com.cymetec.game.channel.sdk.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class BaseAlertDialog {

	private AlertDialog mDialog;
	
	/**
	 * Called after the button press has already dismissed the dialog.
	 */
	interface ButtonClickListener{
		public void onClick();
	}
	
	public BaseAlertDialog createAlertDialog(Context context, String dialogmessage,String dialogbuttontext, final ButtonClickListener listener){
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 builder.setMessage(dialogmessage);
		 builder.setNegativeButton(dialogbuttontext, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.onClick();
			}
		});
		 mDialog  = builder.create();
		 return this;
	}
	
	public void showDialog(){
		mDialog.show();
	}
	
	public void dismissDialog(){
		mDialog.dismiss();
	}
}
