/*
 * Mutable row pairing a ProductItem with its VirtualProduct serial data; both start null because
 * nothing sets them at construction.
 */
package com.cymetec.pointcenter.cls;

/**
 * 訂單完成的一列：商品及其序號
 */
public class OrderProductItem {
	private ProductItem productItem;
	private VirtualProduct virtualProduct;

	public ProductItem getProductItem() {
		return productItem;
	}

	public void setProductItem(ProductItem productItem) {
		this.productItem = productItem;
	}

	public VirtualProduct getVirtualProduct() {
		return virtualProduct;
	}

	public void setVirtualProduct(VirtualProduct virtualProduct) {
		this.virtualProduct = virtualProduct;
	}

}
