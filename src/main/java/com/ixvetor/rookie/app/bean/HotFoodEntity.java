/*
 * Holds one typed group of products and builds an OrderEntity for each object in a JSON array
 * string. setOrderList(String) copies the required fields and sets showurl and clsname only when
 * they are present. It also takes the first URL of the nested imagess array as the detail picture.
 */
package com.ixvetor.rookie.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotFoodEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private List<OrderEntity> orderList;
	private String type;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public List<OrderEntity> getOrderList() {
		return orderList;
	}
	public void setOrderList(List<OrderEntity> orderList) {
		this.orderList = orderList;
	}
	public void setOrderList(String datas){
		List<OrderEntity> infoList = new ArrayList<OrderEntity>();
		try {
			JSONArray arr = new JSONArray(datas);
			for(int i = 0;i<arr.length();i++){
				JSONObject obj = arr.getJSONObject(i);
				OrderEntity info = new OrderEntity();
				info.setId(obj.getString("id"));
				info.setName(obj.getString("name"));
				info.setUnit(obj.getString("unit"));
				info.setDefaultprice(obj.getString("defaultprice"));
				info.setSaleprice(obj.getString("saleprice"));
				info.setStock(obj.getString("stock"));
				info.setScore(obj.getString("score"));
				// showurl and clsname are optional. Every other key read here must exist, or the
				// whole parse fails.
				if(obj.has("showurl")){
					info.setShowurl(obj.getString("showurl"));
				}
				info.setSize(obj.getString("size"));
				if(obj.has("clsname")){
					info.setClsname(obj.getString("clsname"));
				}
				info.setClsid(obj.getString("clsid"));
				info.setScorenum(obj.getString("scorenum"));
				info.setImages(obj.getString("images"));
				// imagess holds a JSON array encoded as a string. An empty array makes
				// getString(0) throw, so one product without detail images discards the whole
				// list.
				String detailImage = new JSONArray(obj.getString("imagess")).getString(0);
				info.setDetailPicUrl(detailImage);
				infoList.add(info);
			}
			// the list is replaced only when the whole array parsed
			this.orderList = infoList;
		} catch (JSONException e) {
			// orderList stays as it was, which is null if no list was set before.
			e.printStackTrace();
		}
	}
}
