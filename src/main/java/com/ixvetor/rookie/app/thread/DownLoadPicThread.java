/*
 * Downloads one image from downloadUrl on its own thread, has BitmapUtils decode the stream using
 * reqWidth and reqHeigh, and writes the result as welcome.jpg under the "ixvetor" disk-cache
 * directory. run() opens the connection and calls saveMyBitmap only when decoding returns a
 * bitmap. URL and I/O errors are printed and swallowed, so the caller gets no result or error
 * signal.
 */
package com.ixvetor.rookie.app.thread;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvetor.rookie.app.utils.BitmapUtils;
import com.ixvetor.rookie.app.utils.StorePathUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadPicThread extends Thread {
	private String downloadUrl;
	private Context context;
	private int reqWidth;
	private int reqHeigh;
	private boolean cancelled = false;

	public DownLoadPicThread(String downloadUrl, Context context, int reqWidth, int reqHeigh) {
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
			// The RuntimeException is not caught by either catch below, so after the finally block
			// closes nothing, it escapes run() and ends the thread.
			if (is == null) {
				throw new RuntimeException("stream is null");
			} else {

				Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromResource(is, reqWidth, reqHeigh);
				if (null != bitmap) {
					saveMyBitmap(bitmap, "welcome.jpg");
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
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

	public void saveMyBitmap(Bitmap mBitmap, String bitName) {
		String saveImagePath = StorePathUtils.getDiskCacheDir(context, "ixvetor");
		File ff = new File(saveImagePath);
		// mkdirs creates any missing parent directories, so a fresh install still gets a writable
		// cache folder.
		if (!ff.exists()) {
			ff.mkdirs();
		}
		File f = new File(saveImagePath + bitName);
		FileOutputStream fOut = null;
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			// FileOutputStream without append truncates the file, so each successful download
			// replaces the previous welcome.jpg.
			fOut = new FileOutputStream(f);
			// Quality 100 is the highest JPEG setting, and JPEG keeps no alpha channel.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Flush and close each have their own try, so a failed flush still lets close run and
			// release the file handle.
			if (fOut != null) {
				try {
					fOut.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fOut.close();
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
		// Reads in 2048-byte chunks until read returns -1, so the whole stream ends up in memory.
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}
		output.close();
		return output.toByteArray();
	}
}
