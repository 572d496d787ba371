/*
 * Wraps an Android Dialog, shown as a system alert window, that has a message, two buttons and an
 * optional close icon. The constructor stores the text, the close flag and both listeners, then
 * calls create(), which builds the dialog once and looks up its views. Every call to show() on a
 * hidden dialog re-applies the close-icon visibility, the button handlers and the message before
 * showing it. Each button runs its listener, if there is one, and always dismisses the dialog; a
 * null listener makes that button only dismiss.
 */
package com.cymetec.pointcenter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetec.pointcenter.R;

public class TwoButtonSystemDialog {

	private Dialog dialog;
	private TwoButtonSystemDialog twoButtonDialog;
	private Button left_button;
	private Button right_button;
	private ImageView closeImageView;
	
	private Context context;
	private TextView textView;
	private boolean isShowClose = false;
	private String text;
	
	private DialogButtonListener leftListener;
	private DialogButtonListener rightListener;
	
	/**
	 * Runs create() at once, so every view field is set before show() binds to them; either
	 * listener may be null.
	 */
	public TwoButtonSystemDialog( Context context , String text , boolean isShowClose , DialogButtonListener lefeButtonListener ,  DialogButtonListener rightButtonListener){
		this.isShowClose = isShowClose;
		this.text = text;
		this.leftListener = lefeButtonListener;
		this.rightListener = rightButtonListener;
		this.context = context;
		create();
	}
	
	public void create() {
		
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_twobutton);
		// TYPE_SYSTEM_ALERT puts the window above ordinary application windows, and Android
		// requires the SYSTEM_ALERT_WINDOW permission for this type.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); 

		Window dialogWindow = dialog.getWindow();
		LayoutParams layoutParams = dialogWindow.getAttributes();
		// Full width plus a transparent window background lets the layout's own background decide
		// what shows around the content.
		layoutParams.width = LayoutParams.FILL_PARENT;
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		// Not cancelable, so the back key does nothing; the close icon and the two buttons are the
		// only ways out.
		dialog.setCancelable(false);

		// set listener
		closeImageView = (ImageView) dialog.findViewById(R.id.close_imageView);
		closeImageView.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				TwoButtonSystemDialog.this.dismiss();
			}
		} );

	    // get view
		textView = (TextView) dialog.findViewById(R.id.main_textView);
		left_button = (Button) dialog.findViewById(R.id.dialog_left_button);
		right_button = (Button) dialog.findViewById(R.id.dialog_right_button);
	}
	
	private void setCloseImageView(){
		// GONE removes the icon from layout entirely rather than leaving an empty gap as INVISIBLE
		// would.
		if ( isShowClose == true){					
			showCloseImageView();
		}else{
			hideCloseImageView();
		}
	}
	
	private void showCloseImageView(){
		closeImageView.setVisibility(View.VISIBLE);
	}
	private void hideCloseImageView(){
		closeImageView.setVisibility(View.GONE);
	}
	
	/**
	 * A button with a listener gets that listener's text, if it is non-null, and a
	 * listener-calling handler; a button without one keeps its layout text and only dismisses.
	 */
	private void setButton() {
		if ( leftListener != null ) {
			settingLeftButtonText();
			setLeftButtonOnclick( false );
		} else {
			setLeftButtonOnclick( true );
		}

		if ( rightListener != null ) {
			settingRightButtonText();
			setRightButtonOnclick( false );
		} else {
			setRightButtonOnclick( true );
		}
	}

	private void settingRightButtonText() {
		if ( rightListener.getButtonText() != null ) {
			setRightButtonText( rightListener.getButtonText() );
		} 
	}
	private void settingLeftButtonText() {
		if ( leftListener.getButtonText() != null ) {
			setLeftButtonText( leftListener.getButtonText()  );
		}
	}

	/**
	 * isReset true installs a plain dismiss handler, false calls leftListener.onClick() first and
	 * then dismisses; each call replaces the handler set before.
	 */
	private void setLeftButtonOnclick(boolean isReset ){
		if ( isReset ) {
			left_button.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					TwoButtonSystemDialog.this.dismiss();
				}
			});
		} else {
			left_button.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					leftListener.onClick();
					TwoButtonSystemDialog.this.dismiss();
				}
			} );
		}
	}
	
	private void setRightButtonOnclick(boolean isReset ){
		if ( isReset ) {
			right_button.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					TwoButtonSystemDialog.this.dismiss();
				}
			});
		} else {
			right_button.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses before calling the listener, the reverse of the left button, so
					// rightListener runs after the dialog has already been closed.
					TwoButtonSystemDialog.this.dismiss();
					rightListener.onClick();
				}
			} );
		}
	}
	
	private void setLeftButtonText(String text ) {
		left_button.setText(text);
	}

	private void setRightButtonText(String text ) {
		right_button.setText(text);
	}
	
	private void setDefaultButton(){
		setLeftButtonText( context.getString( R.string.dialog_default_cancel_button_text ) );
		setRightButtonText( context.getString( R.string.dialog_default_success_button_text ) );
	}
	
	private void setDefaultCloseImagView() {
		showCloseImageView();
	}
	
	private void setTextView(String msg){
		textView.setText( msg );
	}
	
	private void resetDialog(){
		setDefaultButton();
		setDefaultCloseImagView();
		setTextView("");
	}
	
	public void show(){
		// Skips everything while the dialog is visible, so calling show() again neither rebinds
		// handlers nor resets the text.
		if (dialog.isShowing() == false) { 
			setCloseImageView();
			setButton();
			setTextView( this.text );
			dialog.show(); 
		}
	}
	
	private void dismiss() {
		dialog.dismiss();
	}
	
}
