/*
 * Redeems points for an item, sending the item id, a mobile number and game account fields
 * together with the stored login name and password. jifenDuihuan shows a wait dialog, builds the
 * signed parameters with getRequestParams and starts a BaseUrlConnThread. The listener closes the
 * dialog on every reply path and then toasts the outcome on the UI thread. Server refusals,
 * successes and network failures are each forwarded to the matching HttpReqEndListener method.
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

/**
 * 积分兑换
 * 
 */
public class JifenDuihuanThread {

	private Context context;
	private AppContext appContext;
	/**
	 * Defaults to true, so the wait dialog appears unless the caller turns it off before calling
	 * jifenDuihuan.
	 */
	private boolean isShowWaitDialog = true;
	private HttpReqEndListener httpReqEndListener;

	public JifenDuihuanThread(Context context) {
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
	}

	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	public void jifenDuihuan(String tid, String moblie, String game_userid,
			String game_area, String game_server) {
		if (isShowWaitDialog) {
			ToastUtils.showWaitDialog(context, "兑换中...", true);
		}

		BaseUrlConnThread urlThread = new BaseUrlConnThread();
		urlThread.setUrl("https://www.shop-api.example/apis/app/?reqfrom=ANDROID");

		NameValuePair[] urlData = getRequestParams(tid, moblie, game_userid,
				game_area, game_server);
		urlThread.setUrlData(urlData);
		urlThread.setHttpListener(new BaseUrlConnThread.HttpListener() {

			@Override
			public void httpOk(String result) {

				// Closed before parsing, so the dialog goes away whatever the reply holds, even
				// unparsable text.
				ToastUtils.missWaitDialog();

				try {
					final JSONObject json = new JSONObject(result);
					// getString turns a numeric code into text, so both 200 and "200" count as
					// success.
					String code = json.getString("code");
					if (!"200".equals(code)) {
						final String info = json.getString("info");
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtils.showToast(context, info, 1000);
							}
						});
						// The listener is called from the request thread, not posted to the UI
						// thread, so implementations that touch views must post to it themselves.
						if (httpReqEndListener != null) {
							httpReqEndListener.resultErr();
						}
					} else {
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtils.showToast(context, "兑换成功", 1000);
							}
						});
						if (httpReqEndListener != null) {
							httpReqEndListener.resultOk();
						}
					}

				} catch (JSONException e) {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtils.showToast(context, "积分兑换时候，服务器数据解析错误",
									1000);
						}
					});
					e.printStackTrace();
				}
			}

			@Override
			public void httpErr(String errorInfo) {
				ToastUtils.missWaitDialog();
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtils.showToast(context, context.getResources()
								.getString(R.string.net_connect_err), 1000);
					}
				});
				// On a network failure the dialog is closed and the error toast is queued before
				// the listener hears httpErr.
				if (httpReqEndListener != null) {
					httpReqEndListener.httpErr();
				}
			}
		});
		urlThread.start();
	}

	private NameValuePair[] getRequestParams(String tid, String moblie,
			String game_userid, String game_area, String game_server) {
		long time = System.currentTimeMillis();

		// Only job, time and version go into key; for time 12345 the hashed input is
		// job=exchange&time=12345&version=1.0.
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("exchange");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");

		// getUserInfo must already hold a user, or the chained getAgentname call throws. loginpwd
		// is the password that LoginThread saved into AppContext.
		NameValuePair[] urlData = {
				new BasicNameValuePair("job", "exchange"),

				new BasicNameValuePair("tid", tid),

				new BasicNameValuePair("moblie", moblie),

				new BasicNameValuePair("game_userid", game_userid),

				new BasicNameValuePair("game_area", game_area),

				new BasicNameValuePair("game_server", game_server),

				new BasicNameValuePair("loginname", appContext.getUserInfo()
						.getAgentname()),

				new BasicNameValuePair("loginpwd", appContext.userPwd),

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
