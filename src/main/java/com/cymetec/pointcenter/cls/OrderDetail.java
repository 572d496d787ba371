/*
 * Describes one placed order: its id, its creation date as text, a deduction amount, the products
 * in it and a contact record. OrderProduct and OrderContact are inner classes, not static nested
 * ones, so each instance is tied to an enclosing OrderDetail, and creating one in code needs that
 * outer object, as in detail.new OrderProduct(). The setters store the array and the contact by
 * reference with no copy, so a change made through a getter's result shows in this order.
 */
package com.cymetec.pointcenter.cls;

public class OrderDetail {
	
	private String OrderId;
	private String CreatDate;
	/**
	 * An int amount; nothing here checks its sign or range.
	 */
	private int Deduction;
	/**
	 * Null until setProductList is called; neither the length nor the elements are checked.
	 */
	private OrderProduct[] ProductList;
	private OrderContact Contact;
	
	public String getOrderId() {
		return OrderId;
	}
	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
	public String getCreatDate() {
		return CreatDate;
	}
	public void setCreatDate(String creatDate) {
		CreatDate = creatDate;
	}
	public int getDeduction() {
		return Deduction;
	}
	public void setDeduction(int deduction) {
		Deduction = deduction;
	}
	
	/**
	 * One product line of the order; each field is a plain value read and written through the
	 * accessors below.
	 */
	public class OrderProduct
	{


		private String ProductName;
		private String CouponCode;
		private String ProductImg;
		private String Password;
		private int Bonus;
		private String ArriveDate;
		private String Office;
		
		public String getOffice() {
			return Office;
		}
		public void setOffice(String office) {
			Office = office;
		}
		public String getCouponCode() {
			return CouponCode;
		}
		public void setCouponCode(String couponCode) {
			CouponCode = couponCode;
		}
		public String getPassword() {
			return Password;
		}
		public void setPassword(String password) {
			Password = password;
		}
		public String getArriveDate() {
			return ArriveDate;
		}
		public void setArriveDate(String arriveDate) {
			ArriveDate = arriveDate;
		}
		public String getProductName() {
			return ProductName;
		}
		public void setProductName(String productName) {
			ProductName = productName;
		}
		public String getProductImg() {
			return ProductImg;
		}
		public void setProductImg(String productImg) {
			ProductImg = productImg;
		}
		public int getBonus() {
			return Bonus;
		}
		public void setBonus(int bonus) {
			Bonus = bonus;
		}
		
		
	}
	
	public OrderProduct[] getProductList() {
		return ProductList;
	}
	public void setProductList(OrderProduct[] productList) {
		ProductList = productList;
	}
	/**
	 * Holds the contact's name, phone and address as unchecked strings.
	 */
	public class OrderContact
	{
	
		private String Address;
		private String MemberName;
		private String Tel;
		
		public String getMemberName() {
			return MemberName;
		}
		public void setMemberName(String memberName) {
			MemberName = memberName;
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
		
		
	}
	public OrderContact getContact() {
		return Contact;
	}
	public void setContact(OrderContact contact) {
		Contact = contact;
	}

	
}
