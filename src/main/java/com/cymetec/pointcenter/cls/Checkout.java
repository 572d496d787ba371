/*
 * Holds a checkout: a list of BaseOrders lines plus member and delivery details, and it can be
 * passed through an Android Parcel. Text fields default to empty strings, RegionId to 1,
 * IsRemember to false, and the product list starts null. writeToParcel and
 * CREATOR.createFromParcel must handle the twelve values in the same order. The list is written
 * first and rebuilt with BaseOrders.CREATOR.
 */
package com.cymetec.pointcenter.cls;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Checkout implements Parcelable {
	/**
	 * Starts null on a new instance; only a Checkout rebuilt from a Parcel is sure to hold a list.
	 */
	private ArrayList<BaseOrders> PrductList;
	private int Memberno = 0;
	private String Membername = "";
	private String Gender = "";
	private String Tel = "";
	private String Mail = "";
	private String City = "";
	private String Area = "";
	private String Address = "";
	private String ZipCode = "";
	private boolean IsRemember = false;
	/**
	 * Defaults to 1, not 0, when it is never set.
	 */
	private int RegionId = 1;

	public String getZipCode() {
		return ZipCode;
	}

	public void setZipCode(String zipCode) {
		ZipCode = zipCode;
	}

	public ArrayList<BaseOrders> getPrductList() {
		return PrductList;
	}

	public void setPrductList(ArrayList<BaseOrders> prductList) {
		PrductList = prductList;
	}

	public int getMemberno() {
		return Memberno;
	}

	public void setMemberno(int memberno) {
		Memberno = memberno;
	}

	public String getMembername() {
		return Membername;
	}

	public void setMembername(String membername) {
		Membername = membername;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getTel() {
		return Tel;
	}

	public void setTel(String tel) {
		Tel = tel;
	}

	public String getMail() {
		return Mail;
	}

	public void setMail(String mail) {
		Mail = mail;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		Area = area;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public boolean isIsRemember() {
		return IsRemember;
	}

	public void setIsRemember(boolean isRemember) {
		IsRemember = isRemember;
	}

	public int getRegionId() {
		return RegionId;
	}

	public void setRegionId(int regionId) {
		RegionId = regionId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Sequence: list, Memberno, eight strings from Membername to ZipCode, the remember flag,
		// RegionId. Any field added or moved must change at this point and in createFromParcel at
		// the same spot.
		dest.writeTypedList(getPrductList());
		dest.writeInt(getMemberno());
		dest.writeString(getMembername());
		dest.writeString(getGender());
		dest.writeString(getTel());
		dest.writeString(getMail());
		dest.writeString(getCity());
		dest.writeString(getArea());
		dest.writeString(getAddress());
		dest.writeString(getZipCode());
		// The boolean goes out as one byte, 1 or 0.
		dest.writeByte((byte) (isIsRemember() ? 1 : 0));
		dest.writeInt(getRegionId());

	}

	public static final Parcelable.Creator<Checkout> CREATOR = new Creator<Checkout>() {

		@Override
		public Checkout createFromParcel(Parcel source) {
			Checkout co = new Checkout();
			// A fresh list is allocated before readTypedList fills it, so the restored PrductList
			// is never null.
			co.PrductList = new ArrayList<BaseOrders>();
			source.readTypedList(co.PrductList, BaseOrders.CREATOR);
			co.Memberno = source.readInt();
			co.Membername = source.readString();
			co.Gender = source.readString();
			co.Tel = source.readString();
			co.Mail = source.readString();
			co.City = source.readString();
			co.Area = source.readString();
			co.Address = source.readString();
			co.ZipCode = source.readString();
			// Any nonzero byte reads as true, which matches the 1 written for true.
			co.IsRemember = source.readByte() != 0;
			co.RegionId = source.readInt();
			return co;
		}

		@Override
		public Checkout[] newArray(int size) {
			return new Checkout[size];
		}
	};

}
