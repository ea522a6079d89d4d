// Stand-in for AMap search AMapException.
package com.amap.api.services.core;

public class AMapException extends Exception {

	public AMapException(String msg) {
		super(msg);
	}
}
