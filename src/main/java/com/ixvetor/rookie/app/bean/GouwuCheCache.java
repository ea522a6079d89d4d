/*
 * Holds one cart line: a product's OrderEntity, a quantity, and stock, sale and combined-discount
 * flags. The quantity can be changed by synchronized add and subtract calls. The line total is
 * derived from the product's sale price and that quantity.
 */
package com.ixvetor.rookie.app.bean;

import com.ixvetor.rookie.app.utils.ValueUtils;

import java.math.BigDecimal;

/**购物车缓存bean*/
public class GouwuCheCache{
	private String id;
	private OrderEntity info;
	/**数量*/
	private int count;
	/**状态--默认没有断货*/
	private boolean isNoStock = false;
	private boolean isNoSale = false;
	//状态--默认不是组合优惠
	private boolean isCompound = false;
	private String compoundId = "-1";
	private String mimMoney;//最小金额
	
	public boolean isNoStock() {
		return isNoStock;
	}
	public void setNoStock(boolean isNoStock) {
		this.isNoStock = isNoStock;
	}
	public boolean isNoSale() {
		return isNoSale;
	}
	public void setNoSale(boolean isNoSale) {
		this.isNoSale = isNoSale;
	}
	public String getCompoundId() {
		return compoundId;
	}
	public void setCompoundId(String compoundId) {
		this.compoundId = compoundId;
	}
	public boolean isCompound() {
		return isCompound;
	}
	public void setCompound(boolean isCompound) {
		this.isCompound = isCompound;
	}
	public String getMimMoney() {
		return mimMoney;
	}
	public void setMimMoney(String mimMoney) {
		this.mimMoney = mimMoney;
	}
	public String getId() {
		// Once info is set, returns the product's id and ignores the id stored by setId.
		return info!=null?info.getId():id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public OrderEntity getInfo() {
		return info;
	}
	public void setInfo(OrderEntity info) {
		this.info = info;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public synchronized void setCountAdd(int count){
		this.count+=count;
	}
	/**
	 * Clamps at zero, so a count of 2 minus 5 gives 0, not -3.
	 */
	public synchronized void setCountDel(int count){
		int result = this.count-count;
		if(result<0){
			result = 0;
		}
		this.count = result;
	}
	/**
	 * Needs info to be set, since a null info throws NullPointerException. The sale price string
	 * and the count are passed to ValueUtils.getMultiplayVal.
	 */
	public synchronized BigDecimal getAllprice(){
		return ValueUtils.getMultiplayVal(info.getSaleprice(), count);
	}
}
