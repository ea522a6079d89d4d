package com.ixvetor.rookie.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of reviews, with the overall score, the count, and lastid for loading the next page.
 */
public class PinjiaNeirongEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<PinjiaData> pinjiaList = new ArrayList<PinjiaNeirongEntity.PinjiaData>();
	private String score;
	private String scorenum;
	private String lastid;
	
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getScorenum() {
		return scorenum;
	}
	public void setScorenum(String scorenum) {
		this.scorenum = scorenum;
	}
	public String getLastid() {
		return lastid;
	}
	public void setLastid(String lastid) {
		this.lastid = lastid;
	}
	public List<PinjiaData> getPinjiaList() {
		return pinjiaList;
	}
	public void setPinjiaList(List<PinjiaData> pinjiaList) {
		this.pinjiaList = pinjiaList;
	}
	/**
	 * Appends parsed reviews to the existing list instead of replacing it, so calling this again
	 * adds to the entries already held. A failure keeps whatever was added before it. Each entry
	 * needs id, score, content, username and time.
	 */
	public void setPinjiaList(String val){
		try {
			JSONArray arr = new JSONArray(val);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject object = arr.getJSONObject(i);
				PinjiaData data = new PinjiaData();
				data.id = object.getString("id");
				data.score = object.getString("score");
				data.content = object.getString("content");
				data.username = object.getString("username");
				data.time = object.getString("time");
				pinjiaList.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public class PinjiaData implements Serializable {
		public String id;
		public String score;
		public String content;
		public String username;
		public String time;
	}
}
