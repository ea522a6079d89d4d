package com.ixvetor.rookie.app.thread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.NameValuePair;

/**
 * 以multipart/form-data方式POST数据和一个文件的线程,结果在本线程回调
 */
public class BaseFileUrlConnThread extends Thread {
	private static final String LINE_END = "\r\n";
	private String url;
	private File file;
	private NameValuePair[] urlData;
	private HttpListener httpListener;

	@Override
	public void run() {
		HttpURLConnection conn = null;
		String boundary = "----" + System.currentTimeMillis();
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			if (urlData != null) {
				for (NameValuePair pair : urlData) {
					StringBuffer sb = new StringBuffer();
					sb.append("--").append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(pair.getName()).append("\"").append(LINE_END);
					sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END).append(LINE_END);
					sb.append(pair.getValue() == null ? "" : pair.getValue()).append(LINE_END);
					os.write(sb.toString().getBytes("UTF-8"));
				}
			}
			if (file != null) {
				StringBuffer sb = new StringBuffer();
				sb.append("--").append(boundary).append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
				sb.append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
				os.write(sb.toString().getBytes("UTF-8"));
				InputStream is = new FileInputStream(file);
				try {
					byte[] buffer = new byte[2048];
					int n;
					while ((n = is.read(buffer)) != -1) {
						os.write(buffer, 0, n);
					}
				} finally {
					is.close();
				}
				os.write(LINE_END.getBytes("UTF-8"));
			}
			os.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			byte[] body = os.toByteArray();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				if (httpListener != null) {
					httpListener.httpErr("http " + code);
				}
				return;
			}
			String result = BaseUrlConnThread.readAll(conn.getInputStream());
			if (httpListener != null) {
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

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFile(File file) {
		this.file = file;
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
