/*
 * Holds a combined-discount group parsed from server fields and turns its JSON item array into
 * CompoundItem objects that carry the group's id, minimum amount and maximum count.
 * setCompoundList(String) reads id, min_amount and max_num, so setId, setMin_amount and setMax_num
 * must run before it. A null min_amount throws NullPointerException inside its loop.
 */
package com.ixvetor.rookie.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompoundEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String min_amount;
	private String name;
	private String count;
	private String id;
	private List<CompoundItem> compoundList;
	private String max_num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		// Stores the id with a "com" prefix, so "12" becomes "com12". getId returns the prefixed
		// form, and items copy it as parentId and youhuiTypeId.
		this.id = "com"+id;
	}

	public String getMin_amount() {
		return min_amount;
	}

	public void setMin_amount(String min_amount) {
		this.min_amount = min_amount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<CompoundItem> getCompoundList() {
		return compoundList;
	}

	public void setCompoundList(List<CompoundItem> compoundList) {
		this.compoundList = compoundList;
	}
	/**
	 * Builds a fresh list from a JSON array of objects that need id, name, defaultprice and
	 * saleprice. A missing key throws JSONException. The items parsed before that point are still
	 * assigned, because the assignment sits after the catch.
	 */
	public void setCompoundList(String val){
		List<CompoundItem> compoundListTmp = new ArrayList<CompoundEntity.CompoundItem>();
		try {
			JSONArray arr = new JSONArray(val);
			for(int i = 0;i<arr.length();i++){
				CompoundItem itemInfo = new CompoundItem();
				JSONObject obj = arr.getJSONObject(i);
				itemInfo.id = obj.getString("id");
				itemInfo.name = obj.getString("name");
				itemInfo.defaultprice = obj.getString("defaultprice");
				itemInfo.saleprice = obj.getString("saleprice");
				// Only a minimum of exactly "0" leaves isNeedAddJiner at its default true; "0.0"
				// or "10" both clear it.
				if(!min_amount.equals("0")){
					itemInfo.isNeedAddJiner = false;
				}
				itemInfo.youHuiMaxCount = max_num;
				itemInfo.minMoney = min_amount;
				// Both ids get the prefixed group id, which replaces the item's "-1" default.
				itemInfo.parentId = id;
				itemInfo.youhuiTypeId = id;
				compoundListTmp.add(itemInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.compoundList = compoundListTmp;
	}

	public String getMax_num() {
		return max_num;
	}

	public void setMax_num(String max_num) {
		this.max_num = max_num;
	}

	/**组合优惠中的详细-组合*/
	public class CompoundItem implements Serializable {
		/**
		 * Defaults to true, and setCompoundList clears it when the group minimum is not "0". As a
		 * non-static inner class, each item also holds a reference to its CompoundEntity, which
		 * Java serialization writes along with the item.
		 */
		private boolean isNeedAddJiner = true;
		private String id;
		private String name;
		private String defaultprice;
		private String saleprice;
		private String images;
		private String minMoney;
		private String youHuiMaxCount;
		private String parentId;
		/**
		 * Stays "-1" for items not built by setCompoundList, or until setYouhuiTypeId is called.
		 */
		private String youhuiTypeId = "-1";
		public String getYouhuiTypeId() {
			return youhuiTypeId;
		}
		public void setYouhuiTypeId(String youhuiTypeId) {
			this.youhuiTypeId = youhuiTypeId;
		}
		public String getParentId() {
			return parentId;
		}
		public void setParentId(String parentId) {
			this.parentId = parentId;
		}
		public String getYouHuiMaxCount() {
			return youHuiMaxCount;
		}
		public void setYouHuiMaxCount(String youHuiMaxCount) {
			this.youHuiMaxCount = youHuiMaxCount;
		}
		public String getMinMoney() {
			return minMoney;
		}
		public void setMinMoney(String minMoney) {
			this.minMoney = minMoney;
		}
		public boolean isNeedAddJiner() {
			return isNeedAddJiner;
		}
		public void setNeedAddJiner(boolean isNeedAddJiner) {
			this.isNeedAddJiner = isNeedAddJiner;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getDefaultprice() {
			return defaultprice;
		}
		public void setDefaultprice(String defaultprice) {
			this.defaultprice = defaultprice;
		}
		public String getSaleprice() {
			return saleprice;
		}
		public void setSaleprice(String saleprice) {
			this.saleprice = saleprice;
		}
		public String getImages() {
			return images;
		}
		public void setImages(String images) {
			this.images = images;
		}
	}
}
