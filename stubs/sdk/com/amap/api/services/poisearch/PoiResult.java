// Stand-in for AMap search PoiResult.
package com.amap.api.services.poisearch;

import java.util.ArrayList;

import com.amap.api.services.core.PoiItem;

public class PoiResult {

	private PoiSearch.Query query;
	private ArrayList<PoiItem> pois;

	public PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois) {
		this.query = query;
		this.pois = pois;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}
}
