/*
 * Submits a score and a written review for an order to the shop API. gotoPingjia builds a signed
 * parameter set with getRequestParams, hands it to a BaseUrlConnThread and starts it. The reply
 * comes back through the anonymous HttpListener, which posts error toasts onto the UI thread and
 * notifies the optional HttpReqEndListener only on success. Every request also carries the agent
 * name and the password held in the shared AppContext, so a login must have stored them first.
 */
package com.ixvetor.rookie.app.thread;

import android.app.Activity;
import android.content.Context;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GotoPingjiaThread {

	private Context context;
	private AppContext appContext;
	private boolean isShowWaitDialog = false;
	private HttpReqEndListener httpReqEndListener;

	public GotoPingjiaThread(Context context) {
		this.context = context;
		// The raw context is kept for toasts and must be an Activity, because every callback casts
		// it to reach runOnUiThread.
		appContext = (AppContext) context.getApplicationContext();
	}

	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	public void gotoPingjia(String id, String orderNo, String score,
			String content) {
		// When the flag is set, a one-second toast is shown rather than a dialog, and nothing
		// dismisses it later. The flag is false by default.
		if (isShowWaitDialog) {
			ToastUtils.showToast(context, "加载中...", 1000);
		}

		BaseUrlConnThread httpThread = new BaseUrlConnThread();
		httpThread.setUrl("https://www.shop-api.example/apis/app/?reqfrom=ANDROID");
		NameValuePair[] urlData = getRequestParams(id, orderNo, score,
				content);
		httpThread.setUrlData(urlData);
		httpThread.setHttpListener(new BaseUrlConnThread.HttpListener() {

			@Override
			public void httpOk(String result) {
				try {
					JSONObject resultTmp = new JSONObject(result);
					// get returns the raw JSON value, so only the string "200" matches below; a
					// numeric 200 arrives as an Integer and takes the error branch.
					Object code = resultTmp.get("code");
					if (!"200".equals(code)) {
						final String errorInfo = resultTmp.getString("info");

						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtils.showToast(context, errorInfo, 1000);
							}
						});

					} else {
						// Only a success reaches the listener; server errors, parse failures and
						// network errors are shown as toasts alone.
						if (httpReqEndListener != null) {
							httpReqEndListener.resultOk();
						}
					}
				} catch (JSONException e) {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtils.showToast(context, "产品评价，服务器数据解析错误",
									1000);
						}
					});
					e.printStackTrace();
				}
			}

			@Override
			public void httpErr(String errorInfo) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtils.showToast(context, context.getResources()
								.getString(R.string.net_connect_err), 1000);
					}
				});
			}
		});
		httpThread.start();
	}

	private NameValuePair[] getRequestParams(String id, String ordername,
			String score, String content) {
		long time = System.currentTimeMillis();

		// key hashes only job, time and version; with time 12345 the input is
		// job=food_score&time=12345&version=1.0. The same time value is sent as its own parameter,
		// so both must come from this single reading.
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("food_score");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");
		NameValuePair[] urlData = {
				new BasicNameValuePair("job", "food_score"),
				new BasicNameValuePair("loginname",
						appContext.getUserAgentname()),
				new BasicNameValuePair("loginpwd", appContext.userPwd),
				new BasicNameValuePair("ordername", ordername),
				new BasicNameValuePair("id", id),
				new BasicNameValuePair("score", score),
				new BasicNameValuePair("content", content),
				new BasicNameValuePair("time", time + ""),
				new BasicNameValuePair("version", "1.0"),
				new BasicNameValuePair("key", Md5Utils.Md5(sb.toString())) };
		return urlData;
	}

	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

	public interface HttpReqEndListener {
		public abstract void resultOk();

		public abstract void resultErr();

		public abstract void httpErr();
	}
}
