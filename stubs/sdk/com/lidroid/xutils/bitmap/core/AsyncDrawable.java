// Stand-in for xUtils 2 AsyncDrawable: the loading image shown while a picture loads.
package com.lidroid.xutils.bitmap.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class AsyncDrawable extends DrawableWrapper {

	public AsyncDrawable(Drawable loadingDrawable) {
		super(loadingDrawable);
	}
}
