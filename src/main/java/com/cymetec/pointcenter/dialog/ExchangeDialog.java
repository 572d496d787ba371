/*
 * Shows exchange details in up to four labeled rows: location, number, pass and use date.
 * initDialog creates a shared instance and reuses it while the same context is passed. getDialog
 * fills the rows, hides any whose value is null or blank, and returns that instance for show. The
 * row views are static fields, so they belong to whichever instance last ran create. Either button
 * dismisses the dialog and clears every row back to empty and visible for the next getDialog.
 */
package com.cymetec.pointcenter.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetec.pointcenter.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExchangeDialog
{

	private static ExchangeDialog exchangeDialog = null;
	private Context context;
	private Dialog dialog;

	private static TextView location;
	private static TextView number;
	private static TextView pass;
	private static TextView usedate;

	private static LinearLayout locationLayout;
	private static LinearLayout numberLayout;
	private static LinearLayout passLayout;
	private static LinearLayout usedateLayout;

	private Resources resources;
	private String packagename;
	private LayoutInflater mInflater;

	private ExchangeDialog(Context context)
	{
		this.context = context;
		this.resources = context.getResources();
		this.packagename = context.getPackageName();
		mInflater = LayoutInflater.from(context);
		create();
	}

	/**
	 * 產生ExchangeDialog物件
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static ExchangeDialog initDialog(Context context)
	{
		// Contexts are compared by reference, so a different Activity gets a new instance with its
		// own dialog.
		if (exchangeDialog == null || exchangeDialog.context != context)
			exchangeDialog = new ExchangeDialog(context);
		return exchangeDialog;
	}

	/**
	 * 取得dialog
	 * 
	 * @return
	 */
	public synchronized static ExchangeDialog getDialog(String locationString, String numberString, String passString, String usedateString)
	{

		// trim makes a whitespace-only value count as blank. A row hidden here stays hidden until
		// resetDialog runs on close.
		if (locationString != null && locationString.trim().length() > 0)
			location.setText(locationString);
		else
			locationLayout.setVisibility(View.GONE);
		if (numberString != null && numberString.trim().length() > 0)
			number.setText(numberString);
		else
			numberLayout.setVisibility(View.GONE);
		if (passString != null && passString.trim().length() > 0)
			pass.setText(passString);
		else
			passLayout.setVisibility(View.GONE);
		if (usedateString != null && usedateString.trim().length() > 0)
		{
			try
			{
				// Parses the timestamp pattern and keeps only its date part in yyyy-MM-dd form.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
				Date getDate = dateFormat.parse(usedateString);
				SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
				usedate.setText(dateFormat2.format(getDate));
			}
			catch (Exception e)
			{
				// If parsing fails, the first ten characters are kept as the date. The string must
				// then have at least ten characters, or substring throws.
				usedate.setText(usedateString.substring(0, 10));
			}
		}
		else
			usedateLayout.setVisibility(View.GONE);

		return exchangeDialog;
	}

	/**
	 * 產生dialog
	 * 
	 * @return
	 */
	public ExchangeDialog create()
	{

		// Returns early, so a second create call keeps the existing dialog and its listeners.
		if (dialog != null)
			return this;
		dialog = new Dialog(context, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_exchange);

		Window dialogWindow = dialog.getWindow();
		// Sets the width on the window attributes so the dialog spans the screen width instead of
		// wrapping its content.
		dialogWindow.getAttributes().width = LayoutParams.MATCH_PARENT;

		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		location = (TextView) dialog.findViewById(R.id.location_textview);
		number = (TextView) dialog.findViewById(R.id.number_textview);
		pass = (TextView) dialog.findViewById(R.id.pass_textview);
		usedate = (TextView) dialog.findViewById(R.id.usedate_textview);

		locationLayout = (LinearLayout) dialog.findViewById(R.id.location_layout);
		numberLayout = (LinearLayout) dialog.findViewById(R.id.number_layout);
		passLayout = (LinearLayout) dialog.findViewById(R.id.pass_layout);
		usedateLayout = (LinearLayout) dialog.findViewById(R.id.usedate_layout);

		dialog.setCancelable(false);

		ImageView closeImageView = (ImageView) dialog.findViewById(R.id.close_imageView);
		closeImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				// Restores every row so the next getDialog starts from the full layout.
				resetDialog();
			}
		});

		dialog.findViewById(R.id.dialog_submit_button).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				resetDialog();
			}
		});
		return this;
	}

	private void resetDialog()
	{
		location.setText("");
		locationLayout.setVisibility(View.VISIBLE);

		number.setText("");
		numberLayout.setVisibility(View.VISIBLE);

		pass.setText("");
		passLayout.setVisibility(View.VISIBLE);

		usedate.setText("");
		usedateLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks the static field, not this object.
	 */
	public boolean dialogIsCreate()
	{
		if (exchangeDialog == null)
			return false;
		return true;
	}

	public void show()
	{
		// The context must be an Activity for this cast.
		if (!((Activity) context).isFinishing() && !dialog.isShowing())
		{
			dialog.show();
		}
	}


}
