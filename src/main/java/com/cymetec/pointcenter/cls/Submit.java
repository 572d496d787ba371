/*
 * Shipping details for a physical product, passed between components as a Parcelable. It holds
 * numeric ids for gender, city, area and region, plus display strings for the first three.
 * writeToParcel and createFromParcel must handle fields in exactly the same order, six strings
 * then four ints, or values land in the wrong fields.
 */
package com.cymetec.pointcenter.cls;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 實體商品寄送資料
 */
public class Submit implements Parcelable {
	/**
	 * Display text for the chosen city, area and gender, kept alongside their numeric ids.
	 */
	private String Name, Tel, Address, CityString, AreaString, GenderString;
	/**
	 * RegionId has only a setter here, yet it is still carried through parceling.
	 */
	private int Gender, City, Area, RegionId;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getTel() {
		return Tel;
	}

	public void setTel(String tel) {
		Tel = tel;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public int getGender() {
		return Gender;
	}

	public void setGender(int gender) {
		Gender = gender;
	}

	public int getCity() {
		return City;
	}

	public void setCity(int city) {
		City = city;
	}

	public int getArea() {
		return Area;
	}

	public void setArea(int area) {
		Area = area;
	}

	public void setRegionId(int regionId) {
		RegionId = regionId;
	}

	public String getCityString() {
		return CityString;
	}

	public void setCityString(String cityString) {
		CityString = cityString;
	}

	public String getAreaString() {
		return AreaString;
	}

	public void setAreaString(String areaString) {
		AreaString = areaString;
	}

	public String getGenderString() {
		return GenderString;
	}

	public void setGenderString(String genderString) {
		GenderString = genderString;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Builds a fresh instance and assigns fields directly, bypassing the setters; null strings
	 * come back as null from readString.
	 */
	public static final Parcelable.Creator<Submit> CREATOR = new Creator<Submit>() {

		@Override
		public Submit createFromParcel(Parcel source) {
			Submit submit = new Submit();
			submit.Name = source.readString();
			submit.Tel = source.readString();
			submit.Address = source.readString();
			submit.CityString = source.readString();
			submit.AreaString = source.readString();
			submit.GenderString = source.readString();
			// The ints follow all six strings, matching the write order.
			submit.Gender = source.readInt();
			submit.City = source.readInt();
			submit.Area = source.readInt();
			submit.RegionId = source.readInt();
			return submit;
		}

		@Override
		public Submit[] newArray(int size) {
			return new Submit[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order mirrors createFromParcel, so a new field must be added at the same position in
		// both methods.
		dest.writeString(Name);
		dest.writeString(Tel);
		dest.writeString(Address);
		dest.writeString(CityString);
		dest.writeString(AreaString);
		dest.writeString(GenderString);
		dest.writeInt(Gender);
		dest.writeInt(City);
		dest.writeInt(Area);
		dest.writeInt(RegionId);
	}

}
