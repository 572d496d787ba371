/*
 * Holds one point transaction: a use-type code with its text, a point amount, a date string and a
 * description, and flattens them into an Android Parcel. writeToParcel writes an int, a String, an
 * int, a String and a String, and createFromParcel reads them back in that same order. The two
 * must stay matched because the Parcel stores no field names.
 */
package com.cymetec.pointcenter.cls;

import android.os.Parcel;
import android.os.Parcelable;

public class PointTransLog implements Parcelable {

	private int UseType;
	private String UseTypeDesc;
	private int Point;
	private String Date;
	private String TransDesc;

	public int getUseType() {
		return UseType;
	}

	public void setUseType(int useType) {
		UseType = useType;
	}

	public String getUseTypeDesc() {
		return UseTypeDesc;
	}

	public void setUseTypeDesc(String useTypeDesc) {
		UseTypeDesc = useTypeDesc;
	}

	public int getPoint() {
		return Point;
	}

	public void setPoint(int point) {
		Point = point;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getTransDesc() {
		return TransDesc;
	}

	public void setTransDesc(String transDesc) {
		TransDesc = transDesc;
	}

	/**
	 * Builds a fresh object with the no-argument constructor and fills its private fields directly
	 * from the Parcel.
	 */
	public static final Parcelable.Creator<PointTransLog> CREATOR = new Parcelable.Creator<PointTransLog>() {
		public PointTransLog createFromParcel(Parcel in) {
			PointTransLog data = new PointTransLog();
			data.UseType = in.readInt();
			data.UseTypeDesc = in.readString();
			data.Point = in.readInt();
			data.Date = in.readString();
			data.TransDesc = in.readString();
			return data;
		}

		public PointTransLog[] newArray(int size) {
			return new PointTransLog[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.getUseType());
		dest.writeString(this.getUseTypeDesc());
		dest.writeInt(this.getPoint());
		dest.writeString(this.getDate());
		dest.writeString(this.getTransDesc());
	}

}
