// Stand-in for AMap location AMapLocation: a position with its city and outcome.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	private String city;
	private AMapLocException exception;

	public AMapLocation(String provider, String city, AMapLocException exception) {
		super(provider);
		this.city = city;
		this.exception = exception;
	}

	public String getCity() {
		return city;
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
