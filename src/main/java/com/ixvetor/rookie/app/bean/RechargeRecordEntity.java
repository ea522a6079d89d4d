/*
 * Holds one recharge or spending record as six strings: id, money, order name, way, remark and
 * time. Order name and way have setters only; the other four can also be read back through
 * getters.
 */
package com.ixvetor.rookie.app.bean;

/**充值/消费记录*/
public class RechargeRecordEntity {
	private String id;
	private String money;
	private String ordername;
	private String way;
	private String remark;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setOrdername(String ordername) {
		this.ordername = ordername;
	}

	public void setWay(String way) {
		this.way = way;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
