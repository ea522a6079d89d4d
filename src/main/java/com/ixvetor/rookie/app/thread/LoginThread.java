/*
 * Logs a user in through the xUtils HttpUtils client. On success it fills the shared AppContext
 * with the returned profile, the password and the logged-in flag that the other request classes
 * read. login builds RequestParams in getRequestParams and sends a POST. Its RequestCallBack then
 * drives the wait dialog, parses the reply and notifies the optional HttpReqEndListener. xUtils
 * delivers these callbacks on the main thread, so toasts are shown directly, without
 * runOnUiThread.
 */
package com.ixvetor.rookie.app.thread;

import android.content.Context;

import com.rallevel.takeout.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.UserEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginThread {

	private Context context;
	private AppContext appContext;
	private boolean isShowWaitDialog = false;
	private HttpReqEndListener httpReqEndListener;

	public LoginThread(Context context) {
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
	}

	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	public void login(final String name, final String pwd) {
		RequestParams params = getRequestParams(name, pwd);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.shop-api.example/apis/app/?reqfrom=ANDROID", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

						// The dialog opens only if the flag was set before login was called; the
						// flag is false by default.
						if (isShowWaitDialog) {
							ToastUtils.showWaitDialog(context, "登录中...", true);
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Closed first so it disappears whatever the reply holds.
						ToastUtils.missWaitDialog();
						try {
							JSONObject json = new JSONObject(result);
							String code = json.getString("code");

							// A server refusal, such as a wrong password, only shows the info
							// text; no listener method runs in this branch.
							if (!"200".equals(code)) {
								String errInfo = json.getString("info");
								ToastUtils.showToast(context, errInfo, 2000);
							} else {
								// Each field is read with getString, which throws if its key is
								// absent. AppContext is written only after all the reads, so a
								// reply missing any field leaves the earlier login state as it was
								// and goes to the parse-failure branch.
								UserEntity userInfo = new UserEntity();
								userInfo.setAgentname(json
										.getString("agentname"));
								userInfo.setUsername(json.getString("username"));
								userInfo.setLevel(json.getString("level"));
								userInfo.setBalance(json.getString("balance"));
								userInfo.setTotalspending(json
										.getString("totalspending"));
								userInfo.setScore(json.getString("score"));
								userInfo.setMobile(json.getString("mobile"));
								userInfo.setCouponnum(json
										.getString("coupon_num"));
								userInfo.setContactInfo(json
										.getString("common"));
								userInfo.setHeaderimages(json
										.getString("headerimages"));

								appContext.setUserInfo(userInfo);
								// The password is kept because later requests send it as loginpwd
								// alongside the agent name.
								appContext.userPwd = pwd;
								appContext.setIsLogin(true);
								if (httpReqEndListener != null) {
									httpReqEndListener.resultOk();
								}
							}
						} catch (JSONException e) {
							ToastUtils.showToast(context, "用户登录,服务器数据解析失败", 2000);
							if (httpReqEndListener != null) {
								httpReqEndListener.resultErr();
							}
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.missWaitDialog();
						ToastUtils.showToast(context, context.getResources()
								.getString(R.string.net_connect_err), 2000);
						if (httpReqEndListener != null) {
							httpReqEndListener.httpErr();
						}
					}
				});
	}

	/**
	 * @param name
	 *            用户名
	 * @param pwd
	 *            密码
	 * @return
	 */
	private RequestParams getRequestParams(String name, String pwd) {

		long time = System.currentTimeMillis();
		// key hashes only job, time and version; with time 12345 the input is
		// job=login&time=12345&version=1.0. The same time is also sent as a query parameter.
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("login");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "login");
		// The credentials travel in the POST body, while job, device fields, time, version and key
		// go into the query string.
		params.addBodyParameter("loginname", name);
		params.addBodyParameter("loginpwd", pwd);
		params.addQueryStringParameter("deivcename", "android");
		params.addQueryStringParameter("deviceversion", "1.0");
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version", "1.0");
		params.addQueryStringParameter("key", Md5Utils.Md5(sb.toString()));
		return params;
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
