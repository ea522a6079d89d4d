// Stand-in for xUtils 2 AsyncDrawable: the loading image shown while a picture loads.
package com.lidroid.xutils.bitmap.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class AsyncDrawable extends DrawableWrapper {

	private final String uri;

	public AsyncDrawable(Drawable loadingDrawable, String uri) {
		super(loadingDrawable);
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}
}
