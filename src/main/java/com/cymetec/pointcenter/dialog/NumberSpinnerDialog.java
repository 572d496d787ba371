/*
 * Lets the user pick a positive whole number from a list that grows as it is scrolled. initDialog
 * builds and stores a shared instance. displayEditTextAndShow loads 1 to 20, binds a new adapter
 * and records the callback. The confirm button reports the checked row as its number. Scrolling
 * near the end appends 20 more numbers at a time. Closing unbinds the adapter and resets the
 * limit, so the next display starts from 20 again.
 */
package com.cymetec.pointcenter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetec.pointcenter.R;

import java.util.ArrayList;

public class NumberSpinnerDialog
{

	private static NumberSpinnerDialog mNumberSpinnerDialog = null;
	private Context context;
	private Dialog dialog;

	private ArrayList<String> mArrayList;

	private Resources resources;
	private String packagename;
	private LayoutInflater mInflater;

	private NumberDialogSuccess listener;

	private Button successButton;

	private ListView listView;

	private NumberAdapter adapter;
	/**
	 * Exclusive upper bound of the loaded numbers: 21 means 1 through 20 are in the list.
	 */
	private int numberEnd = 20 + 1;

	/**
	 * Guard values for addNumberArrayList; state starts at 0, which is DONE.
	 */
	private static final int LOADING = 1, DONE = 0;

	private int state;

	private NumberSpinnerDialog(Context context)
	{
		this.context = context;
		this.resources = context.getResources();
		this.packagename = context.getPackageName();
		mInflater = LayoutInflater.from(context);
		create();
	}

	/**
	 * 取得dialog
	 * 
	 * @return
	 */
	public synchronized static NumberSpinnerDialog getDialog()
	{

		return mNumberSpinnerDialog;
	}

	/**
	 * 產生NumberSpinnerDialog物件
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static NumberSpinnerDialog initDialog(Context context)
	{
		mNumberSpinnerDialog = new NumberSpinnerDialog(context);
		return mNumberSpinnerDialog;
	}

	/**
	 * 產生dialog
	 */
	private void create()
	{
		dialog = new Dialog(context, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_numberspinner);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.getAttributes().width = LayoutParams.MATCH_PARENT;

		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setCancelable(false);

		ImageView closeImageView = (ImageView) dialog.findViewById(R.id.close_imageView);
		closeImageView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		listView = (ListView) dialog.findViewById(R.id.listView);
		successButton = (Button) dialog.findViewById(R.id.success_button);
		successButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// getCheckedItemPosition reports a row only when the ListView uses a choice mode.
				// Without a checked row the click does nothing.
				if (listView.getCheckedItemPosition() == ListView.INVALID_POSITION)
					return;
				// Row positions start at 0 and row i shows i + 1, so position + 1 is the chosen
				// number; position 4 gives 5.
				listener.complete(listView.getCheckedItemPosition() + 1);

				dismiss();
			}
		});
		
		listView.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)

			{

				// Fires when the last visible row is within five of the end. For example, with 20
				// rows and 10 visible starting at row 6, 6 + 10 = 16 >= 15, so 20 more are added.
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 5)
				{
					addNumberArrayList();
				}

			}
		});
	}

	private void setBaseArrayList()
	{

		mArrayList = new ArrayList<String>();

		// Fills 1 through numberEnd - 1, which is 1 to 20 for the default of 21.
		for (int i = 1; i < numberEnd; i++)
		{
			mArrayList.add(String.valueOf(i));
		}

	}

	private void dismiss()
	{
		dialog.dismiss();
		// The next displayEditTextAndShow rebuilds the list from 1 to 20 using this reset bound.
		listView.setAdapter(null);
		numberEnd = 20 + 1;
	}

	private void addNumberArrayList()
	{
		// The flag stops a call made while an append is running from appending a second batch.
		if(state == DONE)
		{
			state = LOADING;
			// mArrayList is null until displayEditTextAndShow runs, so earlier scroll events add
			// nothing.
			if (mArrayList != null)
			{
				// Appends numberEnd through numberEnd + 19. From 21 it adds 21 to 40, and
				// numberEnd becomes 41.
				for (int i = numberEnd; i < numberEnd + 20; i++)
				{
					mArrayList.add(String.valueOf(i));
				}
				
				numberEnd += 20;
				
				adapter.notifyDataSetChanged();
			}
			state = DONE;
		}
	}

	/**
	 * Shows whatever adapter is currently bound, without rebuilding the list.
	 */
	public void show()
	{
		dialog.show();
	}

	public void displayEditTextAndShow(NumberDialogSuccess listener)
	{
		setBaseArrayList();
		adapter = new NumberAdapter(mArrayList);
		listView.setAdapter(adapter);
		this.listener = listener;
		dialog.show();
	}

	public interface NumberDialogSuccess
	{
		public abstract void complete(int number);
	}

	
	class NumberAdapter extends BaseAdapter
	{

		private ArrayList<String> arrayList;

		public NumberAdapter(ArrayList<String> mArrayList)
		{
			this.arrayList = mArrayList;
		}

		@Override
		public int getCount()
		{
			return arrayList.size();
		}

		@Override
		public String getItem(int position)
		{

			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder = null;
			if (convertView == null)
			{
				// The holder caches the text view, so recycled rows skip findViewById.
				convertView = mInflater.inflate(R.layout.dialog_numberspinner_item, null, false);
				holder = new Holder();
				holder.numberTextView = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(holder);
			}
			else
				holder = (Holder) convertView.getTag();

			holder.numberTextView.setText(arrayList.get(position));
			return convertView;
		}

		class Holder
		{
			TextView numberTextView;
		}

	}
}
