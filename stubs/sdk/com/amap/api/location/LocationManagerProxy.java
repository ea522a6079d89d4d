// Stand-in for AMap location LocationManagerProxy (a device): reports once the position of -Dstub.location="lat,lon,city,address", a failure without it.
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

public class LocationManagerProxy {

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void setGpsEnable(boolean enable) {
	}

	/**
	 * minTime and minDistance are ignored and the listener is answered once, whereas AMap keeps
	 * sending positions at the given interval until removeUpdates.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		String setting = System.getProperty("stub.location");
		String[] f = setting == null ? new String[0] : setting.split(",", 4);
		final AMapLocation location;
		if (f.length == 4) {
			location = new AMapLocation(provider, f[2].trim(), new AMapLocException(0, "success"));
			location.setLatitude(Double.parseDouble(f[0].trim()));
			location.setLongitude(Double.parseDouble(f[1].trim()));
			Bundle extras = new Bundle();
			extras.putString("desc", f[3].trim());
			location.setExtras(extras);
		} else {
			location = new AMapLocation(provider, null, new AMapLocException(12, "no position (stub.location not set)"));
		}
		mainHandler.postAtTime(new Runnable() {
			public void run() {
				listener.onLocationChanged(location);
			}
		}, listener, SystemClock.uptimeMillis());
	}

	public void removeUpdates(AMapLocationListener listener) {
		mainHandler.removeCallbacksAndMessages(listener);
	}

	public void destroy() {
		mainHandler.removeCallbacksAndMessages(null);
	}

	public void destory() {
		destroy();
	}
}
