// Stand-in for xUtils 2 HttpHandler: a running request; cancel() drops the callbacks still to come.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

public class HttpHandler<T> {

	private volatile boolean cancelled;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void post(final Runnable r) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (!cancelled) {
					r.run();
				}
			}
		});
	}
}
