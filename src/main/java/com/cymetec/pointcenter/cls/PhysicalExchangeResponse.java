/*
 * Holds the outcome of a physical exchange request: a product id, a success flag and a message,
 * each set and read through plain accessors with no checks.
 */
package com.cymetec.pointcenter.cls;

public class PhysicalExchangeResponse {

	private int ProductId;
	private boolean Sucess;
	private String Message;

	public int getProductId() {
		return ProductId;
	}

	public void setProductId(int productId) {
		ProductId = productId;
	}

	public boolean isSucess() {
		return Sucess;
	}

	public void setSucess(boolean sucess) {
		Sucess = sucess;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

}
