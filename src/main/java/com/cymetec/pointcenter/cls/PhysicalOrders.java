/*
 * Gathers an order's product list and the member's contact and address fields, and flattens them
 * into an Android Parcel so the whole object can travel in one. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order and with matching
 * types, because a Parcel stores no field names. Adding a field therefore means adding a write and
 * a read at the same position in both methods.
 */
package com.cymetec.pointcenter.cls;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PhysicalOrders implements Parcelable {

	private ArrayList<BaseOrders> PrductList;
	private int Memberno;
	private String Membername;
	private String Gender;
	private String Tel;
	private String Mail;
	private String City;
	private String Area;
	private String Address;
	private String ZipCode;
	/**
	 * The defaults of false and 1 apply only to objects built with new; after a Parcel round trip
	 * both fields hold whatever was written.
	 */
	private boolean IsRemember = false;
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

	/**
	 * Rebuilds an object by reading values in the order writeToParcel wrote them: the typed list,
	 * Memberno, eight strings, the IsRemember byte and RegionId.
	 */
	public static final Parcelable.Creator<PhysicalOrders> CREATOR = new Parcelable.Creator<PhysicalOrders>() {
		public PhysicalOrders createFromParcel(Parcel in) {
			PhysicalOrders data = new PhysicalOrders();
			// readTypedList fills an existing list, so one must be there
			data.PrductList = new ArrayList<BaseOrders>();
			in.readTypedList(data.PrductList, BaseOrders.CREATOR);
			data.Memberno = in.readInt();
			data.Membername = in.readString();
			data.Gender = in.readString();
			data.Tel = in.readString();
			data.Mail = in.readString();
			data.City = in.readString();
			data.Area = in.readString();
			data.Address = in.readString();
			data.ZipCode = in.readString();
			// Any nonzero byte reads as true. writeToParcel writes only 1 or 0, so true goes out
			// as 1 and comes back as true.
			data.IsRemember = in.readByte() != 0;
			data.RegionId = in.readInt();
			return data;
		}

		// Lets Parcel allocate a typed array of the given size; its entries start as null.
		public PhysicalOrders[] newArray(int size) {
			return new PhysicalOrders[size];
		}
	};

	/**
	 * Returns 0 because no file descriptors are flattened into the Parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each list element is written through its own writeToParcel, and createFromParcel reads
		// the elements back with BaseOrders.CREATOR.
		dest.writeTypedList(this.getPrductList());
		dest.writeInt(this.getMemberno());
		dest.writeString(this.getMembername());
		dest.writeString(this.getGender());
		dest.writeString(this.getTel());
		dest.writeString(this.getMail());
		dest.writeString(this.getCity());
		dest.writeString(this.getArea());
		dest.writeString(this.getAddress());
		dest.writeString(this.getZipCode());
		dest.writeByte((byte) (this.isIsRemember() ? 1 : 0));
		dest.writeInt(this.getRegionId());
	}
}
