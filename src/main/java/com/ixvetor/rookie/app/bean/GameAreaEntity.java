/*
 * Pairs a game area name with its server names, which are parsed from a JSON string array, and
 * builds display labels that join the two.
 */
package com.ixvetor.rookie.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GameAreaEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private String area;
	private List<String> serverList;
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public List<String> getServerList() {
		return serverList;
	}
	public void setServerList(List<String> serverList) {
		this.serverList = serverList;
	}
	/**
	 * Replaces the list before parsing, so a malformed string leaves only the names read before
	 * the error, or an empty list.
	 */
	public void setServerList(String server){
		serverList = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(server);
			for(int i = 0;i<array.length();i++){
				serverList.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Area "East" with servers ["S1","S2"] gives "East--S1" and "East--S2". serverList must be set
	 * first, since a null list throws NullPointerException.
	 */
	public List<String> getAllAreas(){
		List<String> serverListTmp = new ArrayList<String>();
		for(String item:serverList){
			serverListTmp.add(area + "--" + item);
		}
		return serverListTmp;
	}
}
