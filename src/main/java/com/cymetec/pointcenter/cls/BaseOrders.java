/*
 * A product id, bonus and sale amount, all as ints, that can be sent through an Android Parcel.
 * writeToParcel and CREATOR.createFromParcel have to handle the three ints in the same order;
 * Checkout relies on this to parcel its order lines.
 */
package com.cymetec.pointcenter.cls;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseOrders implements Parcelable {

	private int ProductId;
	private int Bonus;
	private int SellAmount;

	public int getProductId() {
		return ProductId;
	}

	public void setProductId(int productId) {
		ProductId = productId;
	}

	public int getBonus() {
		return Bonus;
	}

	public void setBonus(int bonus) {
		Bonus = bonus;
	}

	public int getSellAmount() {
		return SellAmount;
	}

	public void setSellAmount(int sellAmount) {
		SellAmount = sellAmount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is ProductId, Bonus, SellAmount. createFromParcel reads them back in
		// this order, so reordering one side alone would swap the values.
		dest.writeInt(getProductId());
		dest.writeInt(getBonus());
		dest.writeInt(getSellAmount());
	}

	public static final Parcelable.Creator<BaseOrders> CREATOR = new Creator<BaseOrders>() {

		@Override
		public BaseOrders createFromParcel(Parcel source) {
			BaseOrders bo = new BaseOrders();
			// Reads straight into the private fields, because the nested creator can reach them
			// without the setters.
			bo.ProductId = source.readInt();
			bo.Bonus = source.readInt();
			bo.SellAmount = source.readInt();
			return bo;
		}

		@Override
		public BaseOrders[] newArray(int size) {
			return new BaseOrders[size];
		}
	};

}
