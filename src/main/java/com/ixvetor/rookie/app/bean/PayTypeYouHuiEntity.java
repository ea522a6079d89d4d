/*
 * Describes a discount tied to a payment type: a content text, a money amount, the payment type
 * and a first-payment flag stored as text.
 */
package com.ixvetor.rookie.app.bean;

/**支付方式优惠*/
public class PayTypeYouHuiEntity {
	private String content;
	private String isfirst;
	private String money;
	private String paytype;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIsfirst(String isfirst) {
		this.isfirst = isfirst;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	/**
	 * 是否是首次支付的优惠
	 */
	public boolean getIsfirstPay() {
		// Only the exact string "1" counts as true; null, "0" or any other text, including " 1",
		// gives false.
		return "1".equals(isfirst);
	}
}
