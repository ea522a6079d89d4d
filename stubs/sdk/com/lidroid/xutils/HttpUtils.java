// Stand-in for xUtils 2 HttpUtils: sends the request with HttpURLConnection on a worker thread, callbacks on the main looper.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

	private static final int TIMEOUT = 15000;

	public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		String query = params == null ? "" : params.toQueryString();
		final String fullUrl = query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		final String form = params == null ? "" : params.toBodyString();
		return start(callBack, new Work<T>() {
			public T run(HttpURLConnection conn, HttpHandler<T> handler) throws IOException {
				@SuppressWarnings("unchecked")
				T body = (T) new String(readAll(conn.getInputStream()), "UTF-8");
				return body;
			}
		}, fullUrl, method.name(), form);
	}

	/**
	 * autoResume is ignored and the file is always written from its start, whereas xUtils with
	 * autoResume continues an existing file with a Range request.
	 */
	public HttpHandler<File> download(String url, final String target, boolean autoResume, final boolean autoRename,
			final RequestCallBack<File> callBack) {
		return start(callBack, new Work<File>() {
			public File run(HttpURLConnection conn, HttpHandler<File> handler) throws IOException {
				final long total = conn.getContentLengthLong();
				File file = new File(target);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					long current = 0, reported = 0;
					int n;
					while ((n = in.read(buf)) > 0 && !handler.isCancelled()) {
						out.write(buf, 0, n);
						current += n;
						if (total > 0 && ((current - reported) * 100 >= total || current == total)) {
							reported = current;
							final long now = current;
							handler.post(new Runnable() {
								public void run() {
									callBack.onLoading(total, now, false);
								}
							});
						}
					}
				} finally {
					out.close();
					in.close();
				}
				String name = conn.getHeaderField("Content-Disposition");
				if (autoRename && name != null && name.contains("filename=")) {
					// as xUtils: the file takes the name the answer gives, a name already taken gets the time before it
					name = name.replaceAll(".*filename=\"?([^\";]*).*", "$1");
					File renamed = new File(file.getParentFile(), name);
					while (renamed.exists()) renamed = new File(file.getParentFile(), System.currentTimeMillis() + name);
					if (file.renameTo(renamed)) file = renamed;
				}
				return file;
			}
		}, url, "GET", "");
	}

	private interface Work<T> {
		T run(HttpURLConnection conn, HttpHandler<T> handler) throws IOException;
	}

	private <T> HttpHandler<T> start(final RequestCallBack<T> callBack, final Work<T> work, final String url,
			final String method, final String body) {
		final HttpHandler<T> handler = new HttpHandler<T>();
		handler.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		// Each request gets its own thread, and a cancelled request never reaches onCancelled,
		// unlike xUtils; HttpHandler.post only drops the callbacks still to come.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method);
					if ("POST".equals(method)) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream os = conn.getOutputStream();
						os.write(body.getBytes("UTF-8"));
						os.close();
					}
					int status = conn.getResponseCode();
					if (status >= 300) {
						// The HttpException holds only the status message, not the status code
						// that the xUtils exception carries.
						fail(handler, callBack, new HttpException(conn.getResponseMessage()), conn.getResponseMessage());
						return;
					}
					final T result = work.run(conn, handler);
					handler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>(result));
						}
					});
				} catch (IOException e) {
					fail(handler, callBack, new HttpException(e), e.toString());
				}
			}
		}, "HttpUtils");
		thread.setDaemon(true);
		thread.start();
		return handler;
	}

	private static <T> void fail(HttpHandler<T> handler, final RequestCallBack<T> callBack, final HttpException error,
			final String msg) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
