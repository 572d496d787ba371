/*
 * Serial-code data for a virtual product: product id, office, coupon code, password and arrival
 * date. It is read-only and Parcelable, so it can travel in intents and bundles.
 */
package com.cymetec.pointcenter.cls;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 虛擬商品序號
 */
public class VirtualProduct implements Parcelable {
	private int ProductId;
	private String Office, CouponCode, Password, ArriveDate;

	public int getProductId() {
		return ProductId;
	}

	public String getOffice() {
		return Office;
	}

	public String getCouponCode() {
		return CouponCode;
	}

	public String getPassword() {
		return Password;
	}

	public String getArriveDate() {
		return ArriveDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<VirtualProduct> CREATOR = new Creator<VirtualProduct>() {

		@Override
		public VirtualProduct createFromParcel(Parcel source) {
			VirtualProduct vp = new VirtualProduct();
			// Fields are read in the order writeToParcel writes them, one int then four strings;
			// changing one side without the other shifts every later field.
			vp.ProductId = source.readInt();
			vp.Office = source.readString();
			vp.CouponCode = source.readString();
			vp.Password = source.readString();
			vp.ArriveDate = source.readString();
			return vp;
		}

		@Override
		public VirtualProduct[] newArray(int size) {
			return new VirtualProduct[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings survive the round trip because Parcel writes and reads null strings.
		dest.writeInt(ProductId);
		dest.writeString(Office);
		dest.writeString(CouponCode);
		dest.writeString(Password);
		dest.writeString(ArriveDate);
	}

}
