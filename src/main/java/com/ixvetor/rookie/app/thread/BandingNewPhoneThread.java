/*
 * Changes the phone number bound to the logged-in account. bandNewPhone shows a wait dialog,
 * builds signed form pairs with getRequestParams and starts a BaseUrlConnThread. Its listener
 * parses the JSON reply. On code "200" it updates the cached user's agentname and the "loginUse"
 * preference. Every toast and dialog is posted through runOnUiThread, so the context given to the
 * constructor must be an Activity or the casts fail.
 */
package com.ixvetor.rookie.app.thread;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.AllOrderEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BandingNewPhoneThread {
	private Context context;
	private boolean isShowWaitDialog = true;
	private AppContext appContext;

	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	public BandingNewPhoneThread(Context context) {
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
	}

	public void bandNewPhone(final String oldPhone, final String newPhone,
			String verifycode, String pwd) {
		// Shown every time as a cancelable dialog, whatever isShowWaitDialog holds; both listener
		// callbacks dismiss it before doing anything else.
		ToastUtils.showWaitDialog(context, "绑定中...", true);

		BaseUrlConnThread bindThread = new BaseUrlConnThread();
		bindThread.setUrl("https://www.shop.example/apis/app/?reqfrom=ANDROID");
		NameValuePair[] urlData = getRequestParams(oldPhone, newPhone,
				verifycode, pwd);
		bindThread.setUrlData(urlData);
		bindThread.setHttpListener(new BaseUrlConnThread.HttpListener() {

			@Override
			public void httpOk(String result) {
				ToastUtils.missWaitDialog();
				JSONObject json;
				try {
					json = new JSONObject(result);
					// Any code other than "200" shows the server's info text as a long toast. A
					// reply missing code or info throws JSONException and ends in the
					// parse-failure toast.
					if (!"200".equals(json.getString("code"))) {
						final String info = json.getString("info");
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, info, Toast.LENGTH_LONG)
										.show();
							}
						});
					} else {
						// The new number replaces the cached agentname and the saved login name
						// before the success dialog appears. commit writes the preference
						// synchronously, so both agree by then.
						appContext.getUserInfo().setAgentname(newPhone);
						context.getSharedPreferences("loginUse", Context.MODE_PRIVATE).edit().putString("userName", newPhone).commit();
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {

								ToastUtils.showAlertDialog(context, "修改绑定手机号码成功");
							}
						});
					}
				} catch (JSONException e) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(context, "修改绑定手机号码,服务器数据解析失败", 1000);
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
			}
		});
		bindThread.start();
	}
	private NameValuePair[] getRequestParams(String oldPhone, String newPhone,
			String verifycode, String pwd) {
		// One time value feeds both the signed text and the time pair, so they always match. The
		// signed text is "job=change_mobile&time=<time>&version=1.0", and its Md5Utils.Md5 hash
		// becomes the key pair.
		long time = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("change_mobile");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");
		// job=change_mobile&loginname=loginname&loginpwd=loginpwd&mobile_old=旧手机号码&mobile_new=新手机号码&verifycode=验证码&time=时间戳&version=版本号&key=签名 

		NameValuePair[] urlData = {
				new BasicNameValuePair("job",
						"change_mobile"),
				new BasicNameValuePair("loginname",
						appContext.getUserAgentname()),
				new BasicNameValuePair("loginpwd", Md5Utils.Md5(pwd)),
				new BasicNameValuePair("mobile_old", oldPhone),
				new BasicNameValuePair("mobile_new", newPhone),
				new BasicNameValuePair("verifycode", verifycode),
				new BasicNameValuePair("time", "" + time),
				new BasicNameValuePair("version",
						"1.0"),
				new BasicNameValuePair("key", Md5Utils
						.Md5(sb.toString())) };

		return urlData;
	}


	//事件监听部分开始

	private HttpReqEndListener httpReqEndListener;

	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

	public interface HttpReqEndListener {
		public void resultErr();
		public void resultOk(List<AllOrderEntity> orderList);
		public void httpErr();
	}
}
