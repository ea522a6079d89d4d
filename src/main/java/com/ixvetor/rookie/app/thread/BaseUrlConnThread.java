/*
 * Sends one POST on its own thread and reports the response text or an error to a listener. Set
 * the url, the name-value data and the listener, then call start(); run asks getBody and
 * getContentType for the payload, so subclasses change the encoding by overriding those two
 * methods.
 */
package com.ixvetor.rookie.app.thread;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

import com.ixvetor.rookie.app.utils.FileUtils;

/**
 * 以表单方式POST数据的线程,结果在本线程回调
 */
public class BaseUrlConnThread extends Thread {
	private String url;
	protected NameValuePair[] urlData;
	private HttpListener httpListener;

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			// The body is built before connecting, so its exact length is known for fixed-length
			// streaming and a failure while building it never opens a connection.
			byte[] body = getBody();
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may take up to 15 s and each read may wait up to 30 s; a timeout raises
			// an IOException that ends up in httpErr.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", getContentType());
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			int code = conn.getResponseCode();
			// Any status other than 200, other 2xx codes included, gives httpErr with text such as
			// "http 404" and no body is read; the finally block still disconnects.
			if (code != HttpURLConnection.HTTP_OK) {
				if (httpListener != null) {
					httpListener.httpErr("http " + code);
				}
				return;
			}
			String result = new String(FileUtils.readAll(conn.getInputStream()), "UTF-8");
			if (httpListener != null) {
				// A listener that updates views must pass the result on to the main thread itself.
				httpListener.httpOk(result);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (httpListener != null) {
				httpListener.httpErr(e.toString());
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	protected String getContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	protected byte[] getBody() throws IOException {
		StringBuffer sb = new StringBuffer();
		if (urlData != null) {
			for (NameValuePair pair : urlData) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				String value = pair.getValue() == null ? "" : pair.getValue();
				// Names and values are URL-encoded as UTF-8: the pairs (a, "x y") and (b, null)
				// become "a=x+y&b=".
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=")
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString().getBytes("UTF-8");
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrlData(NameValuePair[] urlData) {
		this.urlData = urlData;
	}

	public void setHttpListener(HttpListener httpListener) {
		this.httpListener = httpListener;
	}

	public interface HttpListener {
		public void httpOk(String result);

		public void httpErr(String errorInfo);
	}
}
