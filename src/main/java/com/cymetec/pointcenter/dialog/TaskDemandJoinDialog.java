/*
 * Shows the details of a task demand join record (serial number, optional pass, office and due
 * date) in a non-cancelable dialog with one button. Each call to getDialog stores its arguments
 * and builds a new Dialog from them, so the record and the close-icon setting must be in place
 * before create reads them. An empty optional field hides its whole row. The button either runs
 * the listener and closes, or just closes.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.cls.TaskDemandJoin;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskDemandJoinDialog {

    private Dialog dialog;
    private Button button;
    private Context context;
    private boolean isShowClose = false;
    private ImageView closeImageView;
    private TaskDemandJoin taskDemandJoin;
    private TextView number;
    private TextView pass;
    private LinearLayout passLayout;
    private TextView date;
    private LinearLayout dateLayout;
    private TextView location;
    private LinearLayout locationLayout;
    private DialogButtonListener dialogButtonListener;

    /**
     * Instance method, not a factory: it overwrites this object's fields and rebuilds the Dialog
     * on every call, then returns the same object so show can be chained.
     */
    public TaskDemandJoinDialog getDialog(Context context,TaskDemandJoin taskDemandJoin,boolean isShowClose,DialogButtonListener dialogButtonListener) {

        this.isShowClose = isShowClose;
        this.taskDemandJoin = taskDemandJoin;
        this.dialogButtonListener = dialogButtonListener;
        this.context = context;

        create();
        return this;
    }



    private void create() {

        this.dialog = new Dialog(this.context, R.style.DialogTheme);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog_taskdemandjoin);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so only the close icon and the button close it.
        this.dialog.setCancelable(false);

        this.closeImageView = (ImageView) dialog.findViewById(R.id.close_imageView);
        this.closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        this.number = (TextView) dialog.findViewById(R.id.number_textview);
        this.number.setText(this.taskDemandJoin.getSerialno());
        this.pass = (TextView) dialog.findViewById(R.id.pass_textview);
        this.passLayout = (LinearLayout) dialog.findViewById(R.id.pass_layout);
        this.date = (TextView) dialog.findViewById(R.id.date_textview);
        this.dateLayout = (LinearLayout) dialog.findViewById(R.id.date_layout);
        this.location = (TextView) dialog.findViewById(R.id.location_textview);
        this.locationLayout = (LinearLayout) dialog.findViewById(R.id.location_layout);

        // A null or whitespace-only value hides the row's layout instead of showing an empty
        // label; office and due date below follow the same rule.
        if(this.taskDemandJoin.getSerialpass() != null && this.taskDemandJoin.getSerialpass().trim().length()>0)
            this.pass.setText(this.taskDemandJoin.getSerialpass());
        else
            this.passLayout.setVisibility(View.GONE);

        if(this.taskDemandJoin.getOffice() != null && this.taskDemandJoin.getOffice().trim().length()>0)
            this.location.setText(this.taskDemandJoin.getOffice());
        else
            this.locationLayout.setVisibility(View.GONE);


        if(this.taskDemandJoin.getDuedate() != null && this.taskDemandJoin.getDuedate().trim().length()>0){
            try{
                // Expects text with a 'T' separator and one fraction field, and reformats it to
                // year-month-day only.
                Date getDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S").parse(this.taskDemandJoin.getDuedate());
                date.setText(new SimpleDateFormat("yyyy-MM-dd").format(getDate));
            }catch (Exception e){
                // Any parse failure falls back to the first ten characters, which is the
                // year-month-day part of the expected format.
                date.setText(this.taskDemandJoin.getDuedate().substring(0,10));
            }
        }else
            this.dateLayout.setVisibility(View.GONE);

        this.button = (Button) dialog.findViewById(R.id.dialog_button);



        setCloseImageView();
        setButton();
    }

    private void setButton(){

        // With a listener, the button takes its text and click action from it; without one, the
        // layout's text stays and a click only closes.
        if(this.dialogButtonListener!=null){
            setButtonText(this.dialogButtonListener.getButtonText());
            setButtonOnclick();
        }else{
            this.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }


    }

    private void setButtonOnclick(){
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs while the dialog is still showing, and closing follows it.
                dialogButtonListener.onClick();
                dismiss();
            }
        });
    }

    private void setButtonText(String text){

        this.button.setText(text);
    }

    private void setCloseImageView(){

        // The close icon is removed from the layout (GONE) unless isShowClose was passed as true.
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

    public void show() {

        // The context must be an Activity; nothing happens if it is finishing or the dialog is
        // already visible.
        if (!((Activity) context).isFinishing() && !this.dialog.isShowing()) {

            this.dialog.show();
        }
    }

    private void dismiss() {

        this.dialog.dismiss();
    }
}
