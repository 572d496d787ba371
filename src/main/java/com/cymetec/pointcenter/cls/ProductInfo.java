/*
 * Holds a product's id, type, name, main picture, bonus, current amount, description and a list of
 * extra pictures, with plain accessors and no logic. PictureList is an inner class, not a static
 * one, so each of its instances belongs to an enclosing ProductInfo.
 */
package com.cymetec.pointcenter.cls;

import java.util.ArrayList;

public class ProductInfo  {

	private int ProductId;
	private int ProductType;
	private String ProductName;
	private String Picture;
	private int Bonus;
	private int NowAmount;
	private String Description;
	/**
	 * The field and the nested class share the name PictureList. In the element type the name
	 * resolves to the class, while in expressions inside ProductInfo it names this field.
	 */
	private ArrayList < PictureList > PictureList;
	
	

	public int getProductId() {
		return ProductId;
	}

	public void setProductId(int productId) {
		ProductId = productId;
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

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public ArrayList< PictureList> getPictureList() {
		return PictureList;
	}

	public void setPictureList(ArrayList< PictureList> pictureList) {
		PictureList = pictureList;
	}

	/**
	 * Pairs a picture string with an int picture type.
	 */
	public class PictureList {
		public String getPicture() {
			return Picture;
		}

		public void setPicture(String picture) {
			Picture = picture;
		}

		public int getPictureType() {
			return PictureType;
		}

		public void setPictureType(int pictureType) {
			PictureType = pictureType;
		}

		private String Picture;
		private int PictureType;

	}

	

}
