/*
 * Builds a multipart form body for the POST that the parent thread sends: one text part per
 * name-value pair, then an optional file part under the field name "file", then the closing
 * boundary. Only the content type and the body differ from the parent; connecting, sending and
 * callbacks are inherited. Call setFile together with the parent's setters before start().
 */
package com.ixvetor.rookie.app.thread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.NameValuePair;

import com.ixvetor.rookie.app.utils.FileUtils;

/**
 * 以multipart/form-data方式POST数据和一个文件的线程,结果在本线程回调
 */
public class BaseFileUrlConnThread extends BaseUrlConnThread {
	private static final String LINE_END = "\r\n";
	/**
	 * Taken from the time at construction and used both in the Content-Type header and before
	 * every part, so the header and the body agree.
	 */
	private final String boundary = "----" + System.currentTimeMillis();
	private File file;

	@Override
	protected String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	protected byte[] getBody() throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if (urlData != null) {
			for (NameValuePair pair : urlData) {
				StringBuffer sb = new StringBuffer();
				sb.append("--").append(boundary).append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"").append(pair.getName()).append("\"").append(LINE_END);
				sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END).append(LINE_END);
				// A null value is sent as an empty part, and every part ends with CRLF before the
				// next boundary line.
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
			// The whole file is read into memory and its stream closed by readAll; a read failure
			// reaches run and is reported through httpErr.
			os.write(FileUtils.readAll(new FileInputStream(file)));
			os.write(LINE_END.getBytes("UTF-8"));
		}
		// Written even with no pairs and no file, in which case the body is only the closing
		// boundary.
		os.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
		return os.toByteArray();
	}

	public void setFile(File file) {
		this.file = file;
	}
}
