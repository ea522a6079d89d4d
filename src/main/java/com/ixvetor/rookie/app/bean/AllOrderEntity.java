/*
 * Data holder for one order in the order list, with every field kept as a server string;
 * getStateString turns the state code into display text.
 */
package com.ixvetor.rookie.app.bean;

/**订单列表中的一条订单*/
public class AllOrderEntity {
	private String address;
	private String alltotal;
	private String mobile;
	private String ordername;
	private String paytime;
	private String paytype;
	private String state;
	private String time;
	private String username;

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAlltotal() {
		return alltotal;
	}

	public void setAlltotal(String alltotal) {
		this.alltotal = alltotal;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * This order number is the key that AppContext.removeOrderListById matches on.
	 */
	public String getOrdername() {
		return ordername;
	}

	public void setOrdername(String ordername) {
		this.ordername = ordername;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * 订单状态的文字
	 */
	public String getStateString() {
		// Known codes are "0" to "4" and "7" to "10"; for example, "2" gives 配送中. "5", "6", any
		// other code or a null state give "", since equals on a literal is null-safe.
		if ("0".equals(state)) {
			return "已支付";
		} else if ("1".equals(state)) {
			return "配餐中";
		} else if ("2".equals(state)) {
			return "配送中";
		} else if ("3".equals(state)) {
			return "配餐完成";
		} else if ("4".equals(state)) {
			return "已取消";
		} else if ("7".equals(state)) {
			return "已退货";
		} else if ("8".equals(state)) {
			return "已退款";
		} else if ("9".equals(state)) {
			return "未支付";
		} else if ("10".equals(state)) {
			return "已关闭";
		}
		return "";
	}
}
