/*
 * Reports debug text to the shop API, and the reply decides whether the process keeps running.
 * sendErrorInfo signs a debug request with getReqParam and starts it on a BaseUrlConnThread. The
 * callback kills the process unless the reply parses with code 200. No Context is held, so nothing
 * is shown to the user.
 */
package com.ixvetor.rookie.app.thread;

import com.ixvetor.rookie.app.utils.Md5Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送错误调试信息给API
 * 
 */
public class SendErrInfoThread {

	private HttpReqEndListener httpReqEndListener;

	/**
	 * 发送错误调试信息给API
	 * 
	 * @param errInfo
	 *            错误调试信息
	 */
	public void sendErrorInfo(String errInfo) {

		BaseUrlConnThread urlThread = new BaseUrlConnThread();
		urlThread.setUrl("http://www.shop-api.example/apis/app/?reqfrom=ANDROID");

		NameValuePair[] urlData = getReqParam(errInfo);
		urlThread.setUrlData(urlData);
		urlThread.setHttpListener(new BaseUrlConnThread.HttpListener() {

			@Override
			public void httpOk(String result) {

				try {
					JSONObject json = new JSONObject(result);

					String code = json.getString("code");
					// A refusal, an unparsable reply and a network failure all end the process the
					// same way; only a reply with code 200 lets it continue.
					if (!"200".equals(code)) {
						// killProcess is followed by System.exit as a second way to stop, so
						// nothing after these calls is relied on to run.
						android.os.Process.killProcess(android.os.Process
								.myPid());
						System.exit(1);
					}
				} catch (JSONException e) {

					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
					e.printStackTrace();
				}
			}

			@Override
			public void httpErr(String errorInfo) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		});
		urlThread.start();
	}

	private NameValuePair[] getReqParam(String errInfo) {
		long time = System.currentTimeMillis();
		// With time 12345 the hashed input is job=debug&time=12345&version=1.0; content is sent
		// but plays no part in key.
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("debug");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");
		NameValuePair[] urlData = {

		new BasicNameValuePair("job", "debug"),

		new BasicNameValuePair("content", errInfo),

		new BasicNameValuePair("time", time + ""),

		new BasicNameValuePair("version", "1.0"),

		new BasicNameValuePair("key", Md5Utils.Md5(sb.toString())) };

		return urlData;
	}

	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

	public interface HttpReqEndListener {
		public abstract void resultOk(String url);

		public abstract void resultErr();

		public abstract void httpErr();
	}
}
