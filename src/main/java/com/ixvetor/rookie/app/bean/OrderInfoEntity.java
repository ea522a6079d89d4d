/*
 * Holds one order's details as strings, plus two lists parsed from JSON text: the bought items and
 * the tracking steps. Each list setter takes a JSON array string, builds a fresh list and then
 * replaces the field, so every call discards what was stored before. Both lists start empty, so
 * their getters never return null before the setters run.
 */
package com.ixvetor.rookie.app.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**订单详情(也用作最新提交的订单)*/
public class OrderInfoEntity {
	private String orderId;
	private String orderName;
	private String alltotal;
	private String username;
	private String mobile;
	private String address;
	private String time;
	private String paytype;
	private String paytime;
	private String state;
	private String remark;
	private String arrivetime;
	private String sendtime;
	/**支付方式,见DingdanZhifuThread.ZHIFU_FLAG*/
	private int payTypeFlag;
	private String payTypeRequestParam;
	private List<Order> orderList = new ArrayList<Order>();
	private List<GenzongItem> genZongList = new ArrayList<GenzongItem>();

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getAlltotal() {
		return alltotal;
	}

	public void setAlltotal(String alltotal) {
		this.alltotal = alltotal;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getArrivetime() {
		return arrivetime;
	}

	public void setArrivetime(String arrivetime) {
		this.arrivetime = arrivetime;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public int getPayTypeFlag() {
		return payTypeFlag;
	}

	public void setPayTypeFlag(int payTypeFlag) {
		this.payTypeFlag = payTypeFlag;
	}

	public void setPayTypeRequestParam(String payTypeRequestParam) {
		this.payTypeRequestParam = payTypeRequestParam;
	}

	/**
	 * Returns the list held in the field, not a copy, so changes made by the caller show up here
	 * too.
	 */
	public List<Order> getOrderList() {
		return orderList;
	}

	/**
	 * 解析购买的商品列表(JSON数组)
	 */
	public void setOrderList(String val) {
		// The new list is filled completely before it replaces the field; for example
		// [{"name":"rice","num":"2","saleprice":"12"}] yields one Order holding those three
		// strings.
		List<Order> list = new ArrayList<Order>();
		try {
			JSONArray arr = new JSONArray(val);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				Order item = new Order();
				item.name = obj.getString("name");
				item.num = obj.getString("num");
				item.saleprice = obj.getString("saleprice");
				list.add(item);
			}
		} catch (JSONException e) {
			// A malformed array, or an element missing any of the three keys, ends the loop; items
			// parsed before the failure are still stored below, and the error is only printed.
			e.printStackTrace();
		}
		this.orderList = list;
	}

	public List<GenzongItem> getGenZongList() {
		return genZongList;
	}

	/**
	 * 解析订单跟踪列表(JSON数组,最新的在前)
	 */
	public void setGenZongList(String val) {
		// Keeps the array's order; every element needs both a title and a time, and a missing key
		// ends parsing with the earlier items kept.
		List<GenzongItem> list = new ArrayList<GenzongItem>();
		try {
			JSONArray arr = new JSONArray(val);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				GenzongItem item = new GenzongItem();
				item.title = obj.getString("title");
				item.time = obj.getString("time");
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.genZongList = list;
	}

	/**购买的商品*/
	public static class Order {
		/**
		 * Quantity and price stay strings exactly as they appear in the JSON; no numeric check is
		 * made.
		 */
		public String name;
		public String num;
		public String saleprice;
	}

	/**订单跟踪*/
	public static class GenzongItem {
		public String title;
		public String time;
	}
}
