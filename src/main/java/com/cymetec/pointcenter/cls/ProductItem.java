/*
 * Describes one product entry and can be sent through an Android Parcel. writeToParcel writes
 * every field and CREATOR reads each one back in one fixed order, so the two methods must change
 * together. Its equals tests the object against an Integer product id rather than against another
 * ProductItem.
 */
package com.cymetec.pointcenter.cls;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductItem implements Parcelable {
	private int ProductId;
	private int ProductType;
	private String ProductName;
	private String Picture;
	private int Bonus;
	private int NowAmount;
	private String StartDate;
	/**
	 * SellAmount, MaxSell and CanSell start at 1 and RegionId at 0 for objects made with new; a
	 * Parcel round trip replaces them with the written values.
	 */
	private int SellAmount =1;
	private int MaxSell=1;
	private int CanSell=1;
	private int RegionId=0;
	private String ArriveDate;
	private String ServerTime;

	
	public int getRegionId() {
		return RegionId;
	}

	public void setRegionId(int regionId) {
		RegionId = regionId;
	}

	public int getMaxSell() {
		return MaxSell;
	}

	public void setMaxSell(int maxSell) {
		MaxSell = maxSell;
	}

	public int getCanSell() {
		return CanSell;
	}

	public void setCanSell(int canSell) {
		CanSell = canSell;
	}

	public int getSellAmount() {
		return SellAmount;
	}

	public void setSellAmount(int sellAmount) {
		SellAmount = sellAmount;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public int getProductId() {
		return ProductId;
	}

	public void setProductId(int productId) {
		ProductId = productId;
	}

	public String getArriveDate() {
		return ArriveDate;
	}

	public void setArriveDate(String arriveDate) {
		ArriveDate = arriveDate;
	}

	public String getServerTime() {
		return ServerTime;
	}

	public void setServerTime(String serverTime) {
		ServerTime = serverTime;
	}

	/**
	 * CREATOR calls this no-argument constructor before it fills each field.
	 */
	public ProductItem() {
	}

	public int getProductType() {
		return ProductType;
	}

	public void setProductType(int productType) {
		ProductType = productType;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public String getPicture() {
		return Picture;
	}

	public void setPicture(String picture) {
		Picture = picture;
	}

	public int getBonus() {
		return Bonus;
	}

	public void setBonus(int bonus) {
		Bonus = bonus;
	}

	public int getNowAmount() {
		return NowAmount;
	}

	public void setNowAmount(int nowAmount) {
		NowAmount = nowAmount;
	}

	// Matches a plain product id given as an Integer
	@Override
	public boolean equals(Object object) {
		// Only an Integer can compare true. The Integer is unboxed and compared by value with
		// ProductId, so 42 matches a product whose id is 42. Another ProductItem, this one
		// included, and null all give false.
		boolean sameSame = false;

		if (object != null && object instanceof Integer) {
			Integer P = (Integer) object;
			sameSame = this.ProductId == P;
		}

		return sameSame;
	}

	/**
	 * Reads ints and strings in exactly the sequence writeToParcel writes them; a single mismatch
	 * would shift every later field onto the wrong value.
	 */
	public static final Parcelable.Creator<ProductItem> CREATOR = new Parcelable.Creator<ProductItem>() {
		public ProductItem createFromParcel(Parcel in) {
			ProductItem data = new ProductItem();
			data.ProductId = in.readInt();
			data.ProductType = in.readInt();
			data.ProductName = in.readString();
			data.Picture = in.readString();
			data.Bonus = in.readInt();
			data.NowAmount = in.readInt();
			data.StartDate=in.readString();
			data.SellAmount=in.readInt();
			data.MaxSell=in.readInt();
			data.CanSell=in.readInt();
			data.RegionId=in.readInt();
			data.ArriveDate=in.readString();
			data.ServerTime=in.readString();
			return data;
		}

		// Lets Parcel allocate a typed array; its entries start as null.
		public ProductItem[] newArray(int size) {
			return new ProductItem[size];
		}
	};

	/**
	 * Returns 0 because nothing written here is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes thirteen values: ProductId through NowAmount as six values, then StartDate, the three
	 * sell counts, RegionId, ArriveDate and ServerTime.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.getProductId());
		dest.writeInt(this.getProductType());
		dest.writeString(this.getProductName());
		dest.writeString(this.getPicture());
		dest.writeInt(this.getBonus());
		dest.writeInt(this.getNowAmount());
		dest.writeString(this.getStartDate());
		dest.writeInt(this.getSellAmount());
		dest.writeInt(this.getMaxSell());
		dest.writeInt(this.getCanSell());
		dest.writeInt(this.getRegionId());
		dest.writeString(this.getArriveDate());
		dest.writeString(this.getServerTime());
	}
}
