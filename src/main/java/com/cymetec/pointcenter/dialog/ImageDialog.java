/*
 * Shows one ad image in a non-cancelable dialog that spans the screen width. After the image view
 * is first laid out, the ad's bitmap is scaled to the view's width, stored back on the ad and
 * displayed. Tapping the image sends the ad's page link to the system with a view intent. The
 * close icon can be shown or hidden at construction, and it is the only way this class dismisses
 * the dialog.
 */
package com.cymetec.pointcenter.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.ImageView;

import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.cls.AD;

/**
 * 圖片Dialog
 */
public class ImageDialog
{
	/**
	 * activity Context
	 */
	private Context context;

	/**
	 * 廣告物件
	 */
	private AD ad;
	/**
	 * Dialog建立物件
	 */
	private Dialog dialog;

	/**
	 * 是否顯示關閉按鈕
	 */
	private boolean isShowClose = true;

	/**
	 * 關閉按鈕
	 */
	private ImageView closeImageView;

	/**
	 * 廣告圖片
	 */
	private ImageView adImageView;

	/**
	 * Dialog建構子
	 * 
	 * @param context
	 *            activity Context
	 * @param isShowClose
	 *            是否顯示關閉按鈕
	 * @param ad
	 *            廣告物件
	 */
	public ImageDialog(Context context, boolean isShowClose, AD ad)
	{
		this.isShowClose = isShowClose;
		this.context = context;
		this.ad = ad;

		create();
	}

	private void create()
	{
		dialog = new Dialog(context, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_image);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.getAttributes().width = LayoutParams.MATCH_PARENT;
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.getAttributes().gravity = Gravity.CENTER;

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
		adImageView = (ImageView) dialog.findViewById(R.id.ad_imageView);

		ViewTreeObserver adViewTreeObserver = adImageView.getViewTreeObserver();
		// Scaling waits for layout because adImageView.getWidth() is 0 before the view is
		// measured.
		adViewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout()
			{
				// Removing the listener first makes the scaling run once. Without it, every layout
				// pass would scale the already scaled bitmap again. The older method name is used
				// below Jelly Bean.
				if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN))
				{
					adImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				else
				{
					adImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				int width = ad.getBitmap().getWidth();
				int height = ad.getBitmap().getHeight();

				// One factor is used for both axes, so the aspect ratio is kept. For example, a
				// 400x300 bitmap in a 1080-pixel-wide view gives 2.7 and becomes 1080x810.
				float scaleRatio = (float) adImageView.getWidth() / width;

				Matrix matrix = new Matrix();

				matrix.postScale(scaleRatio, scaleRatio);

				// Replaces the ad's bitmap with the scaled copy, so the AD object holds the scaled
				// image afterwards.
				ad.setBitmap(Bitmap.createBitmap(ad.getBitmap(), 0, 0, width, height, matrix, true));

				adImageView.setImageBitmap(ad.getBitmap());
			}
		});

		adImageView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				// trim strips surrounding whitespace before parsing. ACTION_VIEW lets the system
				// pick an app that handles the URI.
				i.setData(Uri.parse(ad.getPageLink().trim()));
				context.startActivity(i);
			}
		});

		setCloseImageView();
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

	public void show()
	{
		// The context must be an Activity for this cast.
		if (!((Activity) context).isFinishing() && !dialog.isShowing())
		{
			dialog.show();
		}
	}

	private void dismiss()
	{
		dialog.dismiss();
	}

}
