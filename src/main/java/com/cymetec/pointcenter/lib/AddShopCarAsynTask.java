/*
 * Adds one product to the shopping cart by running SQLiteManger.getInstance().insertShopCar off
 * the main thread, then reports the outcome on the UI thread. onPostExecute branches on the
 * response's action and status. A successful ACTION_INSERT adds one to the cart badge when the
 * context is a MainActivity and shows a success toast. A failed insert, ACTION_FAIL, and a failed
 * other action each show a OneButtonDialog with a different string resource, and a successful
 * other action shows an update toast.
 */
package com.cymetec.pointcenter.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetec.pointcenter.MainActivity;
import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.cls.ProductItem;
import com.cymetec.pointcenter.dialog.OneButtonDialog;

public class AddShopCarAsynTask extends AsyncTask<Void, Void, SQLiteManger.SQLResponse> {

	private ProductItem productItem;
	private Context context;
	
	public AddShopCarAsynTask( Context context ,ProductItem productItem ) {   
		this.productItem = productItem;
		this.context = context;
    } 
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected SQLiteManger.SQLResponse doInBackground(Void... params) {

		// doInBackground runs on a worker thread, so the database write does not block the UI.
		SQLiteManger.SQLResponse response = SQLiteManger.getInstance().insertShopCar( getProductItem() );
		
		return response;
	}

	@Override
	protected void onPostExecute( SQLiteManger.SQLResponse response ) {
		super.onPostExecute(response);

		if ( response.getAction() == SQLiteManger.SQLResponse.ACTION_INSERT ){
			if ( response.isStatus() == true ) {

				if ( getContext() instanceof MainActivity ) {
					TextView shopCarSumTextView = ( ( MainActivity ) getContext() ).getShopCarSumTextView();
					// Parses the badge's current text as an int and adds one, so "3" becomes "4";
					// the text must be a plain integer or Integer.valueOf throws
					// NumberFormatException.
					shopCarSumTextView.setText ( String.valueOf( Integer.valueOf( shopCarSumTextView.getText().toString() ) + 1 ) );
					// The badge may start out GONE, so the first successful insert makes it
					// visible.
					if ( shopCarSumTextView.getVisibility() == View.GONE ) shopCarSumTextView.setVisibility(View.VISIBLE);
				}

				Toast.makeText( getContext(), getContext().getString( R.string.dialog_shop_car_success_text ), Toast.LENGTH_SHORT).show();
			} else {
    			new OneButtonDialog().getDialog(getContext(), getContext().getString( R.string.dialog_shop_car_over_text ), false, null).show();
			}
		} else if ( response.getAction() == SQLiteManger.SQLResponse.ACTION_FAIL ){
			new OneButtonDialog().getDialog(getContext(), getContext().getString( R.string.dialog_shop_car_same_location_text  ), false, null).show();
		} else {
			if ( response.isStatus() == true ) {
				Toast.makeText( getContext(), getContext().getString( R.string.dialog_shop_car_update_text ), Toast.LENGTH_SHORT).show();
			} else {
				new OneButtonDialog().getDialog(getContext(), getContext().getString( R.string.dialog_shop_car_exists_text ), false, null).show();
			}
		}

	}

	public ProductItem getProductItem() {
		return productItem;
	}

	public void setProductItem(ProductItem productItem) {
		this.productItem = productItem;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
}
