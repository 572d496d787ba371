/*
 * Builds a message dialog with one action button and an optional close icon. getDialog stores the
 * context, message, close-icon flag and listener, then builds a fresh Dialog, so one object can be
 * reused for different messages before show. With a listener, the button shows the listener's text
 * unless it is null and runs its onClick before dismissing. Without a listener, the button only
 * dismisses. The dialog is not cancelable, so the button and the close icon are the ways out.
 */
package com.cymetec.pointcenter.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetec.pointcenter.R;

/**
 * 只有一個按鈕，自訂按鈕文字與點擊事件
 * 
 */
public class OneButtonDialog
{
	/**
	 * 顯示文字
	 */
	private String text;
	/**
	 * activity Context
	 */
	private Context context;

	/**
	 * 提供自訂文字與按下按鈕執行事件
	 */
	private DialogButtonListener dialogButtonListener;

	/**
	 * Dialog建立物件
	 */
	private Dialog dialog;

	/**
	 * 主要顯示文字
	 */
	private TextView textView;

	/**
	 * 成功按鈕
	 */
	private Button button;

	/**
	 * 是否顯示關閉按鈕
	 */
	private boolean isShowClose = false;

	/**
	 * 關閉按鈕
	 */
	private ImageView closeImageView;

	/**
	 * 回傳建立好Dialog
	 * 
	 * @param context
	 *            activity Context
	 * @param text
	 *            顯示文字
	 * @param isShowClose
	 *            是否顯示關閉按鈕
	 * @param dialogButtonListener
	 *            提供自訂文字與按下按鈕執行事件
	 * @return OneButtonDialog
	 */
	public OneButtonDialog getDialog(Context context, String text, boolean isShowClose, DialogButtonListener dialogButtonListener)
	{
		this.isShowClose = isShowClose;
		this.text = text;
		this.dialogButtonListener = dialogButtonListener;
		this.context = context;
		// create reads the fields assigned above, so they must be set before it runs.
		create();
		return this;
	}

	/**
	 * 建立Dialog
	 */
	public void create()
	{
		dialog = new Dialog(context, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_onebutton);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.getAttributes().width = LayoutParams.MATCH_PARENT;
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setCancelable(false);

		closeImageView = (ImageView) dialog.findViewById(R.id.close_imageView);
		closeImageView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		textView = (TextView) dialog.findViewById(R.id.main_textView);
		button = (Button) dialog.findViewById(R.id.dialog_button);

		// These run after the findViewById calls because they use closeImageView, button and
		// textView.
		setCloseImageView();
		setButton();
		setTextView(text);
	}

	private void setCloseImageView()
	{
		if (isShowClose)
			showCloseImageView();
		else
			hideCloseImageView();
	}

	/**
	 * 顯示關閉按鈕
	 */
	private void showCloseImageView()
	{
		closeImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隱藏關閉按鈕
	 */
	private void hideCloseImageView()
	{
		closeImageView.setVisibility(View.GONE);
	}

	/**
	 * 檢查是否有實作執行事件
	 */
	private void setButton()
	{
		if (dialogButtonListener != null)
		{
			settingButtonText();
			setButtonOnclick(false);
		}
		else
		{
			setButtonOnclick(true);
		}
	}

	/**
	 * 檢查文字是否有設置
	 */
	private void settingButtonText()
	{
		// A null text leaves the button with the text from the layout.
		if (dialogButtonListener.getButtonText() != null)
			setButtonText(dialogButtonListener.getButtonText());
	}

	/**
	 * 設定按鈕點擊事件
	 * 
	 * @param isReset
	 *            是否為預設按鈕點擊行為
	 */
	private void setButtonOnclick(boolean isReset)
	{
		if (isReset)
		{
			button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					dismiss();
				}
			});
		}
		else
		{
			button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// The listener runs before dismiss, so the dialog is still showing while it
					// runs.
					dialogButtonListener.onClick();
					dismiss();
				}
			});
		}
	}

	/**
	 * 設定按鈕文字
	 * 
	 * @param text
	 */
	private void setButtonText(String text)
	{
		button.setText(text);
	}

	/**
	 * 設定為預設按鈕文字
	 */
	private void setDefaultButton()
	{
		setButtonText(context.getString(R.string.dialog_default_success_button_text));
	}

	/**
	 * 設定關閉按鈕為顯示
	 */
	private void setDefaultCloseImagView()
	{
		showCloseImageView();
	}

	private void setTextView(String text)
	{
		textView.setText(text);
	}

	/**
	 * 重設Dialog
	 */
	private void resetDialog()
	{
		// Restores the layout defaults: default button text, a visible close icon and an empty
		// message. The click handler is left as it is.
		setDefaultButton();
		setDefaultCloseImagView();
		setTextView("");
	}

	/**
	 * 顯示
	 */
	public void show()
	{
		// The context must be an Activity for this cast.
		if (!((Activity) context).isFinishing() && !dialog.isShowing())
		{
			dialog.show();
		}
	}

	/**
	 * 關閉
	 */
	private void dismiss()
	{
		dialog.dismiss();
	}

}
