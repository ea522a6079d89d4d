/*
 * Describes one coupon: id, title, amount, added, start and end times and a minimum order amount,
 * all strings, plus a selected flag. Amounts and times are kept as text, so any comparison of them
 * requires the caller to parse them first.
 */
package com.ixvetor.rookie.app.bean;

/**优惠券*/
public class YouHuiQuanEntity {
	private String id;
	private String title;
	private String money;
	private String time_add;
	private String time_start;
	private String time_end;
	private String min_money;
	/**
	 * The only non-string field; it starts false and changes only through setSelcted.
	 */
	private boolean selcted;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setTime_add(String time_add) {
		this.time_add = time_add;
	}

	public String getTime_start() {
		return time_start;
	}

	public void setTime_start(String time_start) {
		this.time_start = time_start;
	}

	public String getTime_end() {
		return time_end;
	}

	public void setTime_end(String time_end) {
		this.time_end = time_end;
	}

	public String getMin_money() {
		return min_money;
	}

	public void setMin_money(String min_money) {
		this.min_money = min_money;
	}

	public boolean isSelcted() {
		return selcted;
	}

	public void setSelcted(boolean selcted) {
		this.selcted = selcted;
	}
}
