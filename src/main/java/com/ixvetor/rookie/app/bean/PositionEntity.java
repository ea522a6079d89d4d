/*
 * Holds a located or chosen position: a city name, latitude and longitude as doubles, and a detail
 * text.
 */
package com.ixvetor.rookie.app.bean;

/**定位或选择的位置*/
public class PositionEntity {
	/**
	 * Starts as "" so getCity returns a non-null value until null is set explicitly; lat and lon
	 * start at 0.0.
	 */
	private String city = "";
	private double lat;
	private double lon;
	private String detailInfo;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getDetailInfo() {
		return detailInfo;
	}

	public void setDetailInfo(String detailInfo) {
		this.detailInfo = detailInfo;
	}
}
