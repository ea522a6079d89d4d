// Stand-in for xUtils 2 BitmapDisplayConfig: the loading and failed images of a BitmapUtils.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {

	private int loadingImage;
	private int loadFailedImage;

	public int getLoadingImage() {
		return loadingImage;
	}

	public void setLoadingImage(int loadingImage) {
		this.loadingImage = loadingImage;
	}

	public int getLoadFailedImage() {
		return loadFailedImage;
	}

	public void setLoadFailedImage(int loadFailedImage) {
		this.loadFailedImage = loadFailedImage;
	}
}
