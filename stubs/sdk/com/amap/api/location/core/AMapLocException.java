// Stand-in for AMap location AMapLocException: the outcome of a location request (code 0 = located).
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	private int errorCode;

	public AMapLocException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
