// Stand-in for xUtils 2 BitmapUtils: shows the loading image, then loads the picture at a URL or file path off the main thread.
package com.lidroid.xutils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.AsyncDrawable;

public class BitmapUtils {

	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private Context context;
	private BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this(context, null);
	}

	/**
	 * diskCachePath is ignored and nothing is cached, so each display loads the picture again,
	 * unlike xUtils, which keeps a memory and a disk cache.
	 */
	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		displayConfig.setLoadingImage(resId);
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		displayConfig.setLoadFailedImage(resId);
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, new DefaultBitmapLoadCallBack<T>());
	}

	public <T extends View> void display(final T container, final String uri,
			final DefaultBitmapLoadCallBack<T> callBack) {
		final AsyncDrawable loading = new AsyncDrawable(drawable(displayConfig.getLoadingImage()));
		DefaultBitmapLoadCallBack.setDrawable(container, loading);
		LOADERS.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(uri);
				mainHandler.post(new Runnable() {
					public void run() {
						Drawable now = container instanceof ImageView ? ((ImageView) container).getDrawable()
								: container.getBackground();
						if (now != loading) {
							return;
						}
						if (bitmap != null) {
							// The source is always reported as URI, since no cache exists to
							// answer from.
							callBack.onLoadCompleted(container, uri, bitmap, displayConfig, BitmapLoadFrom.URI);
						} else {
							callBack.onLoadFailed(container, uri, drawable(displayConfig.getLoadFailedImage()));
						}
					}
				});
			}
		});
	}

	private Drawable drawable(int resId) {
		return resId == 0 ? null : context.getResources().getDrawable(resId);
	}

	private static Bitmap load(String uri) {
		if (uri == null || uri.length() == 0) {
			return null;
		}
		try {
			InputStream in;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (conn.getResponseCode() >= 300) {
					return null;
				}
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
