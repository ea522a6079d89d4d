/*
 * Holds one user's profile and account figures as strings, plus a nested ContactEntity, and is
 * Serializable so an instance can be stored or passed whole. Nearly every member is a plain getter
 * or setter. Two add logic: getScore drops any fractional part when read, and the String overload
 * of setContactInfo parses JSON into a fresh ContactEntity.
 */
package com.ixvetor.rookie.app.bean;

import com.ixvetor.rookie.app.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEntity implements Serializable{
	/**
	 * An explicit serialVersionUID keeps Java serialization from computing one from the class
	 * shape, so saved instances stay readable while this value is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String score;
	private String username;
	private String agentname;
	private String totalspending;
	private String couponnum;
	private String balance;
	private String mobile;
	private String info;
	private String headerimages;
	private String level;
	private String contact_num;
	private String order_num;
	private String order_pingjia_num;

	/**
	 * Starts as an empty ContactEntity, so getContactInfo is non-null until a setter replaces it;
	 * the ContactEntity overload can still store null.
	 */
	private ContactEntity contactInfo = new ContactEntity();

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getHeaderimages() {
		return headerimages;
	}

	public void setHeaderimages(String headerimages) {
		this.headerimages = headerimages;
	}
	
	public String getContact_num() {
		return contact_num;
	}

	public void setContact_num(String contact_num) {
		this.contact_num = contact_num;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getOrder_pingjia_num() {
		return order_pingjia_num;
	}

	public void setOrder_pingjia_num(String order_pingjia_num) {
		this.order_pingjia_num = order_pingjia_num;
	}



	public ContactEntity getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(ContactEntity contactInfo) {
		this.contactInfo = contactInfo;
	}

	/**
	 * Does nothing when StringUtils.isEmpty reports info as empty; otherwise copies the keys id,
	 * username, address, mobile, lon, lat and sendtime into a new ContactEntity.
	 */
	public void setContactInfo(String info) {
		if(!StringUtils.isEmpty(info))
		{
			try {
				JSONObject item = new JSONObject(info);
				ContactEntity contactTmp = new ContactEntity();
				contactTmp.setId(item.getString("id"));
				contactTmp.setUsername(item.getString("username"));
				contactTmp.setAddress(item.getString("address"));
				contactTmp.setMobile(item.getString("mobile"));
				contactTmp.setLon(item.getString("lon"));
				contactTmp.setLat(item.getString("lat"));
				contactTmp.setSendtime(item.getString("sendtime"));

				// Reached only if all seven getString calls succeed. Malformed JSON or any missing
				// key throws first and keeps the previous contactInfo, and the error is only
				// printed, never returned to the caller.
				this.contactInfo = contactTmp;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public String getCouponnum() {
		return couponnum;
	}

	public void setCouponnum(String couponnum) {
		this.couponnum = couponnum;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAgentname() {
		return agentname;
	}

	public void setAgentname(String agentname) {
		this.agentname = agentname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getTotalspending() {
		return totalspending;
	}

	public void setTotalspending(String totalspending) {
		this.totalspending = totalspending;
	}

	public String getScore() {
		// Truncates rather than rounds: "12.9" gives "12", "0.5" gives "0" and ".5" gives "".
		// Null, or text with no dot, comes back unchanged, and the stored field keeps the full
		// text.
		if(score!=null && score.contains("."))
		{
			return score.substring(0,score.indexOf("."));
		}
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}


	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
