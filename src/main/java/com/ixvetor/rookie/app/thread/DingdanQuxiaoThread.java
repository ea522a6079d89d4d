/*
 * Cancels one food order (job order_food_cancel) by handing signed name-value pairs to a
 * BaseUrlConnThread and starting it. The listener's httpOk parses the JSON reply and calls
 * resultOk on a "200" code. Other codes, parse errors and network errors only show a toast. Each
 * toast is posted through runOnUiThread on the context cast to an Activity. So the constructor's
 * context must be an Activity whose application object is an AppContext.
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

/** 取消订单线程 */
public class DingdanQuxiaoThread {
	private Context context;
	/**
	 * Off by default. When on, quxiaoDingdan shows a short "submitting" toast instead of a wait
	 * dialog, before the request thread starts.
	 */
	private boolean isShowWaitDialog = false;
	private AppContext appContext;

	public DingdanQuxiaoThread(Context ctx) {
		context = ctx;
		appContext = (AppContext) ctx.getApplicationContext();
	}

	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	public void quxiaoDingdan(String orderNo) {
		if (isShowWaitDialog) {
			ToastUtils.showToast(context, "提交中...", 1000);
		}
		BaseUrlConnThread httpThread = new BaseUrlConnThread();
		httpThread.setUrl("https://www.takeout-api.example/apis/app/?reqfrom=ANDROID");
		NameValuePair[] urlData = getRequestParams(orderNo);
		httpThread.setUrlData(urlData);
		// The listener must be attached before start() so that the thread has it when the reply
		// comes back.
		httpThread.setHttpListener(new BaseUrlConnThread.HttpListener() {
			public void httpOk(String result) {
				try {
					JSONObject resultTmp = new JSONObject(result);
					// get returns the raw value, so only the JSON string "200" matches; a numeric
					// 200 arrives as an Integer and falls to the else branch.
					if ("200".equals(resultTmp.get("code"))) {
						if (httpReqEndListener != null) {
							// resultOk runs on whichever thread invokes httpOk, without the
							// runOnUiThread wrapping the toasts get. A listener that touches views
							// must switch threads itself.
							httpReqEndListener.resultOk();
						}
					} else {
						// Declared final so the Runnable below can capture it.
						final String errorInfo = resultTmp.getString("info");
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								ToastUtils.showToast(context, errorInfo, 1000);
							}
						});
					}
				} catch (JSONException e) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							ToastUtils.showToast(context, "取消订单，服务器数据解析错误",1000);
						}
					});
					e.printStackTrace();
				}
			}
			public void httpErr(String errorInfo) {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						ToastUtils.showToast(context, context
										.getResources().getString(
												R.string.net_connect_err), 1000);
					}
				});
			}
		});
		httpThread.start();

	}

	private NameValuePair[] getRequestParams(String orderNo) {
		long time = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("job=").append("order_food_cancel");
		sb.append("&time=").append(time);
		sb.append("&version=").append("1.0");
		// The order number is sent as ordername. Only job, time and version go into the MD5 key,
		// for example "job=order_food_cancel&time=123&version=1.0".
		NameValuePair[] urlData = { new BasicNameValuePair("job",
				"order_food_cancel"),
				new BasicNameValuePair("loginname", appContext.getUserAgentname()),
				new BasicNameValuePair("loginpwd", appContext.userPwd),
				new BasicNameValuePair("ordername", orderNo),
				new BasicNameValuePair("time", time + ""),
				new BasicNameValuePair("version", "1.0"),
				new BasicNameValuePair("key", Md5Utils.Md5(sb.toString())) };
		return urlData;
	}

	private HttpReqEndListener httpReqEndListener;

	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

	public interface HttpReqEndListener {
		void resultOk();

		void resultErr();

		void httpErr();
	}
}
