/*
 * Resets a forgotten password. changePwd builds signed parameters with getRequestParams and POSTs
 * them through xUtils HttpUtils. On code "200" it toasts success and finishes the hosting
 * Activity, so the context must be an Activity. Server-reported errors are only toasted; the
 * optional listener hears about parse failures through resultErr and network failures through
 * httpErr.
 */
package com.ixvetor.rookie.app.thread;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.rallevel.takeout.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.AllOrderEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeFrogetPwdThread {
	private Context context;
	private boolean isShowWaitDialog = true;
	private AppContext appContext;

	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	public ChangeFrogetPwdThread(Context context) {
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
	}

	/**
	 * 忘记密码时修改密码，成功后关闭当前页面
	 * 
	 * @param loginname
	 * @param newpwd
	 * @param verifycode
	 */
	public void changePwd(String loginname, String newpwd, String verifycode) {
		// Built fresh on each call, so time and key reflect the moment changePwd runs.
		RequestParams params = getRequestParams(loginname, newpwd,
				verifycode);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/apis/app/?reqfrom=ANDROID", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// When this flag is false, onSuccess and onFailure still call
						// missWaitDialog.
						if (isShowWaitDialog) {
							ToastUtils.showWaitDialog(context, "提交中...", true);
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ToastUtils.missWaitDialog();

						final String result = responseInfo.result;
						JSONObject json;
						try {
							json = new JSONObject(result);
							// The server's info text shows as a long toast and the page stays
							// open; the listener is not called on this path.
							if (!"200".equals(json.getString("code"))) {
								String info = json.getString("info");
								Toast.makeText(context, info,
										Toast.LENGTH_LONG).show();
							} else {
								ToastUtils.showToast(context, "密码修改成功", 1000);
								((Activity) context).finish();
							}
						} catch (JSONException e) {
							ToastUtils.showToast(context,
									"密码修改接口,数据解析失败", 2000);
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

	private RequestParams getRequestParams(String loginname,
			String newpwd, String verifycode) {
		// The signed text is "job=password_forget&time=<time>&version=1.0". loginname, newpassword
		// and verifycode go as body parameters outside the hash, and the new password is sent as
		// given, not hashed here.
		long time = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("password_forget");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job",
				"password_forget");
		params.addBodyParameter("loginname", loginname);
		params.addBodyParameter("newpassword", newpwd);
		params.addBodyParameter("verifycode", verifycode);
		params.addQueryStringParameter("time", "" + time);
		params.addQueryStringParameter("version",
				"1.0");
		params.addQueryStringParameter("key", Md5Utils.Md5(sb
				.toString()));

		return params;
	}

	// 事件监听部分开始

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
