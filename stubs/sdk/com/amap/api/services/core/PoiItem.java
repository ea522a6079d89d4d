// Stand-in for AMap search PoiItem: one place of the stand-in's place list.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {

	private String title;
	private String snippet;
	private String cityName;
	private LatLonPoint latLonPoint;

	public PoiItem(String title, String snippet, String cityName, LatLonPoint latLonPoint) {
		this.title = title;
		this.snippet = snippet;
		this.cityName = cityName;
		this.latLonPoint = latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getCityName() {
		return cityName;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Parcels only these five values, read back in the same order; the real PoiItem parcels many
	 * more fields, such as its id.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(snippet);
		dest.writeString(cityName);
		dest.writeDouble(latLonPoint.getLatitude());
		dest.writeDouble(latLonPoint.getLongitude());
	}

	public static final Parcelable.Creator<PoiItem> CREATOR = new Parcelable.Creator<PoiItem>() {
		public PoiItem createFromParcel(Parcel in) {
			return new PoiItem(in.readString(), in.readString(), in.readString(),
					new LatLonPoint(in.readDouble(), in.readDouble()));
		}

		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};
}
