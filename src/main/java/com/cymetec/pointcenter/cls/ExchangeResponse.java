/*
 * A server reply to an exchange: an order id, a message and the virtual products it returned,
 * which can be passed through an Android Parcel. The parcel order is OrderId, product list,
 * Message, and that is not the order the fields are declared in. getVirtualProductsById picks out
 * the products for one product id from that list.
 */
package com.cymetec.pointcenter.cls;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

public class ExchangeResponse implements Parcelable {

	private String OrderId, Message;
	private ArrayList<VirtualProduct> VirtualProductList;

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public ArrayList<VirtualProduct> getVirtualProductList() {
		return VirtualProductList;
	}

	public void setVirtualProductList(
			ArrayList<VirtualProduct> virtualProductList) {
		VirtualProductList = virtualProductList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ExchangeResponse> CREATOR = new Creator<ExchangeResponse>() {

		@Override
		public ExchangeResponse createFromParcel(Parcel source) {
			ExchangeResponse vep = new ExchangeResponse();
			// The reads follow writeToParcel's order, OrderId, list, Message, and not the
			// declaration order of the fields.
			vep.OrderId = source.readString();
			vep.VirtualProductList = new ArrayList<VirtualProduct>();
			// The list is always allocated here, so a rebuilt response holds a list even when it
			// carries no products.
			source.readTypedList(vep.VirtualProductList, VirtualProduct.CREATOR);
			vep.Message = source.readString();
			return vep;
		}

		@Override
		public ExchangeResponse[] newArray(int size) {
			return new ExchangeResponse[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getOrderId());
		dest.writeTypedList(getVirtualProductList());
		dest.writeString(getMessage());
	}

	/**
	 * 經過ProductId取各ProductId底下的List虛擬商品
	 */
	public ArrayList<VirtualProduct> getVirtualProductsById(int productId) {
		// Linear scan that keeps matches in list order. For example, ids 5, 7, 5 with productId 5
		// give two items. No match gives an empty list, not null. The full list must already be
		// set, or iterator() fails on null.
		ArrayList<VirtualProduct> vpList = new ArrayList<VirtualProduct>();

		Iterator<VirtualProduct> iterator = getVirtualProductList().iterator();
		while (iterator.hasNext()) {
			VirtualProduct vp = iterator.next();
			if (vp.getProductId() == productId) {
				vpList.add(vp);
			}
		}

		return vpList;
	}

}
