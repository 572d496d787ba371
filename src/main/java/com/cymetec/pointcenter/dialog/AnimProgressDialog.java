/*
 * Shows a non-cancelable, untitled dialog with a transparent background and a looping frame
 * animation. initDialog builds a new instance and keeps it in a static field, so other code can
 * reach it through getDialog. show and dismiss toggle it, and show casts the context to Activity,
 * so the context given must be an Activity.
 */
package com.cymetec.pointcenter.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.cymetec.pointcenter.R;

/**
 * 進度條
 * 
 */
public class AnimProgressDialog
{
	/**
	 * Holds the last instance made by initDialog; each call replaces it, and getDialog returns
	 * null before the first call.
	 */
	private static AnimProgressDialog animProgressDialog;
	private Dialog dialog;
	private Context context;
	private Resources resources;
	private String packagename;
	private ImageView mImageView;

	public AnimProgressDialog(Context context)
	{
		this.context = context;
		this.resources = context.getResources();
		this.packagename = context.getPackageName();
		create();
	}

	public synchronized static AnimProgressDialog initDialog(Context context)
	{
		animProgressDialog = new AnimProgressDialog(context);
		return animProgressDialog;
	}
	
	public synchronized static AnimProgressDialog getDialog()
	{

		return animProgressDialog;
	}

	public void create()
	{

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_animprogress);

		Window dialogWindow = dialog.getWindow();

		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setCancelable(false);

		mImageView = (ImageView) dialog.findViewById(R.id.anim_imageView);

	}

	public Dialog show()
	{
		// Skipped when the Activity is finishing, so no window is added to it, or when already
		// showing, so a repeated call does not reset the animation.
		if (!((Activity) context).isFinishing() && !dialog.isShowing())
		{
			dialog.show();
			mImageView.setBackgroundResource(R.anim.progress);
			final AnimationDrawable progressAnimation = (AnimationDrawable) mImageView.getBackground();
			// The start is posted so it runs after the view is attached; an AnimationDrawable
			// started earlier may stay on its first frame.
			mImageView.post(new Runnable()
			{
				public void run()
				{
					if (progressAnimation != null)
						progressAnimation.start();
				}
			});
		}
		return dialog;

	}

	public void dismiss()
	{
		if (dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
}
