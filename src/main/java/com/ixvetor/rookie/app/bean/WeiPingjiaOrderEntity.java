/*
 * Carries one ordered product that is waiting for a review: record id, order name, product id and
 * name, sale price, quantity and images, all as strings with getters and setters. Being
 * Serializable lets an instance be put into an Intent extra or a Bundle and restored with the same
 * field values.
 */
package com.ixvetor.rookie.app.bean;

import java.io.Serializable;

/**待评价的订单商品*/
public class WeiPingjiaOrderEntity implements Serializable {
	/**
	 * Kept fixed so a serialized instance still matches this class while the fields stay
	 * compatible; it needs changing when the field set changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String ordername;
	private String productid;
	private String productname;
	private String saleprice;
	private String num;
	private String images;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrdername() {
		return ordername;
	}

	public void setOrdername(String ordername) {
		this.ordername = ordername;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getSaleprice() {
		return saleprice;
	}

	public void setSaleprice(String saleprice) {
		this.saleprice = saleprice;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}
}
