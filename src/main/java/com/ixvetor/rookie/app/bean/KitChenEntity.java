/*
 * Carries one kitchen or shop's location data as strings: province, city, area, name, latitude,
 * longitude, a range and an open-area value. Every field has only a setter, so this class stores
 * the data but offers no way to read it back.
 */
package com.ixvetor.rookie.app.bean;

/**厨房(店铺)*/
public class KitChenEntity {
	private String province;
	private String city;
	private String area;
	private String name;
	private String lat;
	private String longi;
	private String range;
	private String open_area;

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLongi(String longi) {
		this.longi = longi;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public void setOpen_area(String open_area) {
		this.open_area = open_area;
	}
}
