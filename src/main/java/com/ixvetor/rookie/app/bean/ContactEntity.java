/*
 * Data holder for one delivery address: id, user name, address, phone, coordinates, send time,
 * added time and a selected flag. It is Serializable, so it can be put in a Bundle or an Intent
 * extra; AppContext reaches the default address through the user info.
 */
package com.ixvetor.rookie.app.bean;

import java.io.Serializable;

/**收货地址*/
public class ContactEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String username;
	private String address;
	private String mobile;
	/**
	 * Longitude and latitude are kept as strings, so callers must parse them before any numeric
	 * use.
	 */
	private String lon;
	private String lat;
	private String sendtime;
	private String addtime;
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
