/*
 * Shows a message with left and right buttons and an optional close icon, using one dialog kept in
 * static fields. initDialog builds the instance and its views for a context. getDialog stores the
 * text, the close setting and both listeners in statics and returns that instance, and show
 * applies them just before displaying. Every close dismisses and then resets the view to default
 * labels, a visible close icon and empty text, so settings from one use don't carry into the next
 * unless they are passed again.
 */
package com.cymetec.pointcenter.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetec.pointcenter.R;

public class TwoButtonDialog {

    /**
     * Static along with the message settings, so every caller shares one dialog; only the views
     * and the context live on the instance.
     */
    private static Dialog dialog;
    private static TwoButtonDialog twoButtonDialog = null;
    private Context context;
    private Button left_button;
    private Button right_button;
    private TextView textView;
    private static boolean isShowClose = false;
    private static String text;
    private static DialogButtonListener leftListener;
    private static DialogButtonListener rightListener;
    private ImageView closeImageView;

    /**
     * Only records settings; nothing changes on screen until show. Returns null if initDialog has
     * not run.
     */
    public static synchronized TwoButtonDialog getDialog(String text,boolean isShowClose,DialogButtonListener leftListener,DialogButtonListener rightListener) {

        TwoButtonDialog.isShowClose = isShowClose;
        TwoButtonDialog.text = text;
        TwoButtonDialog.leftListener = leftListener;
        TwoButtonDialog.rightListener = rightListener;

        return TwoButtonDialog.twoButtonDialog;
    }

    public static synchronized void initDialog(Context context) {

        // Each call replaces the instance and builds a new Dialog, even for the same context.
        TwoButtonDialog.twoButtonDialog = new TwoButtonDialog();
        TwoButtonDialog.twoButtonDialog.create(context);
    }

    public void create(Context context) {

        this.context = context;

        TwoButtonDialog.dialog = new Dialog(context, R.style.DialogTheme);
        TwoButtonDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TwoButtonDialog.dialog.setContentView(R.layout.dialog_twobutton);

        Window dialogWindow = this.dialog.getWindow();

        dialogWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so closing always goes through dismiss and its reset.
        this.dialog.setCancelable(false);

        this.closeImageView = (ImageView) this.dialog.findViewById(R.id.close_imageView);
        this.closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        this.textView = (TextView) this.dialog.findViewById(R.id.main_textView);
        this.left_button = (Button) this.dialog.findViewById(R.id.dialog_left_button);
        this.right_button = (Button) this.dialog.findViewById(R.id.dialog_right_button);


    }

    private void setCloseImageView(){

        if(this.isShowClose)
            showCloseImageView();
        else
            hideCloseImageView();
    }

    private void showCloseImageView(){

        this.closeImageView.setVisibility(View.VISIBLE);
    }

    private void hideCloseImageView(){

        this.closeImageView.setVisibility(View.GONE);
    }

    private void setButton(){

        // A missing listener gives a button that only closes; a present one may replace the label
        // and has its onClick run.
        if(this.leftListener != null){
            settingLeftButtonText();
            setLeftButtonOnclick(false);
        }else
            setLeftButtonOnclick(true);

        if(this.rightListener != null){
            settingRightButtonText();
            setRightButtonOnclick(false);
        }else
            setRightButtonOnclick(true);
    }

    private void settingRightButtonText(){
        // Null text leaves the current label: the defaults set by an earlier dismiss, or the
        // layout's own text before any dismiss.
        if(this.rightListener.getButtonText() != null)
            setRightButtonText(this.rightListener.getButtonText());
    }

    private void settingLeftButtonText(){
        if(this.leftListener.getButtonText() != null)
            setLeftButtonText(this.leftListener.getButtonText());
    }

    private void setLeftButtonOnclick(boolean isReset){

        if(isReset)
            this.left_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        else
            this.left_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed and reset before the listener runs, so the listener
                    // finds it closed with default labels.
                    dismiss();
                    leftListener.onClick();
                }
            });


    }

    private void setRightButtonOnclick(boolean isReset){

        if(isReset){
            this.right_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dismiss();
                }
            });
        }else{
            this.right_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dismiss();
                    rightListener.onClick();
                }
            });
        }


    }

    private void setLeftButtonText(String text){

        this.left_button.setText(text);
    }

    private void setRightButtonText(String text){

        this.right_button.setText(text);
    }

    private void setDefaultButton(){

        setLeftButtonText(this.context.getString(R.string.dialog_default_cancel_button_text));
        setRightButtonText(this.context.getString(R.string.dialog_default_success_button_text));
    }

    private void setDefaultCloseImagView(){

        showCloseImageView();
    }

    private void setTextView(String text){

        this.textView.setText(text);
    }

    /**
     * Restores the default cancel and success labels, shows the close icon and clears the message.
     */
    private void resetDialog(){

        setDefaultButton();
        setDefaultCloseImagView();
        setTextView("");
    }

    public void show() {

        // The context must be an Activity; a finishing one, or a dialog already showing, is left
        // alone. Close icon, buttons and text are then applied in that order from the static
        // settings.
        if (!((Activity) this.context).isFinishing() && !TwoButtonDialog.dialog.isShowing()) {

            setCloseImageView();
            setButton();
            setTextView(this.text);
            TwoButtonDialog.dialog.show();
        }
    }

    private void dismiss() {

        TwoButtonDialog.dialog.dismiss();
        // The reset runs after dismiss, so the cleared text and default labels never show while
        // the dialog is open.
        resetDialog();
    }
}
