/*
 * Downloads a user picture on a background thread, buffers the whole response, decodes it in two
 * passes and scales it to exactly reqWidth by reqHeigh. The bitmap goes to HttpListener.httpOk on
 * this worker thread, not the UI thread. The listener field is read inside run, so setHttpListener
 * must be called before start(). URL and I/O failures call httpErr with the exception name. An
 * empty body or undecodable data ends with no callback at all.
 */
package com.ixvetor.rookie.app.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvetor.rookie.app.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadUserPicThread extends Thread {
	private String downloadUrl;
	private Context context;
	private int reqWidth;
	private int reqHeigh;
	private HttpListener httpListener;

	public DownLoadUserPicThread(String downloadUrl, Context context, int reqWidth, int reqHeigh) {
		super();
		this.downloadUrl = downloadUrl;
		this.context = context;
		this.reqWidth = reqWidth;
		this.reqHeigh = reqHeigh;
	}

	@Override
	public void run() {
		InputStream is = null;
		try {
			URL url;
			url = new URL(this.downloadUrl);
			URLConnection conn = url.openConnection();
			conn.connect();
			is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			} else {
				// The stream can be read only once but is decoded twice below, so it is copied
				// into a byte array first.
				byte[] inByte = toByteArray(is);
				long dataLength = inByte.length;
				if (dataLength <= 0) {
					return;
				}
				Bitmap bitmap = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeByteArray allocates no pixels and only fills
				// outWidth and outHeight in options.
				options.inJustDecodeBounds = true;
				Bitmap bmpTmp = BitmapFactory.decodeByteArray(inByte, 0, inByte.length, options);
				// The sample factor is chosen from the bounds just read and the requested size.
				// inJustDecodeBounds is then cleared so the second decode produces real pixels.
				options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeigh);
				options.inJustDecodeBounds = false;
				bmpTmp = BitmapFactory.decodeByteArray(inByte, 0, inByte.length, options);
				if (bmpTmp != null) {
					// createScaledBitmap forces the exact target size whatever the aspect ratio.
					// For example, a 400x300 decode with a 100x100 request becomes a stretched
					// 100x100 bitmap. Passing true enables filtering while scaling.
					bitmap = Bitmap.createScaledBitmap(bmpTmp, reqWidth, reqHeigh, true);
					if (httpListener != null) {
						httpListener.httpOk(bitmap);
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (httpListener != null) {
				httpListener.httpErr("MalformedURLException");
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (httpListener != null) {
				httpListener.httpErr("IOException");
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}
		output.close();
		return output.toByteArray();
	}

	public void setHttpListener(HttpListener httpListener) {
		this.httpListener = httpListener;
	}

	public interface HttpListener {
		public void httpOk(Bitmap userheader);

		public void httpErr(String msg);
	}
}
