/*
 * Represents one category of orderable items and builds its OrderEntity list from a JSON array
 * text, reading each item's fields and, for items flagged with is_spec "1", their specification
 * groups.
 */
package com.ixvetor.rookie.app.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTypeEntity {
	private String id;
	private String name;
	private String count;
	private String clsid;

	private boolean isSelecter = false;
	private List<OrderEntity> orderList;

	public boolean isSelecter() {
		return isSelecter;
	}

	public void setSelecter(boolean isSelecter) {
		this.isSelecter = isSelecter;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the count
	 */
	public String getCount() {
		return count;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(String count) {
		this.count = count;
	}

	public void setClsid(String clsid) {
		this.clsid = clsid;
	}

	public String getClsid() {
		return clsid;
	}

	public List<OrderEntity> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<OrderEntity> orderList) {
		this.orderList = orderList;
	}

	/**
	 * Overloads the list setter: parses data into a new list and always replaces orderList with
	 * it, even after a failure. Each item needs id, name, unit, defaultprice, saleprice, content,
	 * score, stock, scorenum, size, is_spec, clsid, images and imagess; a missing key stops the
	 * loop, so items parsed before it are kept and the failing item and all later ones are
	 * dropped.
	 */
	public void setOrderList(String data) {
        List<OrderEntity> orderList_ = new ArrayList<OrderEntity>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonItem = (JSONObject) jsonArray.get(i);

                OrderEntity advInfo = new OrderEntity();

                advInfo.setId(jsonItem.getString("id"));
                advInfo.setName(jsonItem.getString("name"));
                advInfo.setUnit(jsonItem.getString("unit"));
                advInfo.setDefaultprice(jsonItem.getString("defaultprice"));
                advInfo.setSaleprice(jsonItem.getString("saleprice"));
                advInfo.setContent(jsonItem.getString("content"));
                advInfo.setScore(jsonItem.getString("score"));
                advInfo.setStock(jsonItem.getString("stock"));
                advInfo.setScorenum(jsonItem.getString("scorenum"));
                advInfo.setSize(jsonItem.getString("size"));
                if (jsonItem.has("clsname")) {
                    advInfo.setClsname(jsonItem.getString("clsname"));
                }
                String is_spec = jsonItem.getString("is_spec");
                advInfo.setIs_spec(is_spec);
                // specs is read only for items flagged "1", so other items need no specs key;
                // setSpecInfo catches its own parse errors, so a bad specs text empties that
                // item's specification list without stopping this loop.
                if ("1".equals(is_spec)) {
                    advInfo.setSpecInfo(jsonItem.getString("specs"));
                }

                advInfo.setClsid(jsonItem.getString("clsid"));
                advInfo.setImages(jsonItem.getString("images"));

                // imagess holds a JSON array in string form; only its first entry is kept as the
                // detail picture, and an empty array throws here, ending the loop at this item.
                JSONArray imgArray = new JSONArray(jsonItem.getString("imagess"));
                String mDetailPicUrl = imgArray.getString(0);
                advInfo.setDetailPicUrl(mDetailPicUrl);

                orderList_.add(advInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        orderList = orderList_;
    }
}
