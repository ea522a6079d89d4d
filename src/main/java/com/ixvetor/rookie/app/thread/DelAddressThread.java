/*
 * Deletes one saved address (server job common_contact_del) by POSTing signed parameters through
 * xUtils, and reports back through an optional listener. delAddressInfo shows a wait dialog in
 * onStart unless setIsShowWaitDialog(false) was called first, and closes it on success or failure.
 * It then branches on the JSON code: "200" shows a success toast and calls resultOk, and any other
 * code only toasts the server's info text. A parse error shows a toast and calls resultErr, and a
 * network failure shows a toast and calls httpErr.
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
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除地址线程
 */
public class DelAddressThread {
	private Context context;
	/**
	 * Defaults to true, so the deleting dialog appears unless the caller turns it off before
	 * calling delAddressInfo.
	 */
	private boolean isShowWaitDialog = true;
	private AppContext appContext;

	public DelAddressThread(Context ctx) {
		context = ctx;
		appContext = (AppContext) ctx.getApplicationContext();
	}

	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	/** 删除地址 */
	public void delAddressInfo(String id) {
		RequestParams params = getRequestParams(id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.takeout-api.example/apis/app/?reqfrom=ANDROID", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						if (isShowWaitDialog) {
							ToastUtils.showWaitDialog(context, "删除中...", true);
						}
					}

					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ToastUtils.missWaitDialog();
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							if ("200".equals(json.getString("code"))) {
								// The success toast sits inside the null check, so with no
								// listener set a successful delete shows no message at all.
								if (httpReqEndListener != null) {
									ToastUtils.showToast(context, "地址删除成功",
											2000);
									httpReqEndListener.resultOk();
								}
							} else {
								// A non-200 code only shows a toast; no listener method runs, so a
								// caller waiting on the listener gets no signal for this case.
								String errInfo = json.getString("info");
								ToastUtils.showToast(context, errInfo, 2000);
							}
						} catch (JSONException e) {
							ToastUtils.showToast(context, "删除送货地址,服务器数据解析失败",
									2000);
							e.printStackTrace();
							if (httpReqEndListener != null) {
								httpReqEndListener.resultErr();
							}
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

	private RequestParams getRequestParams(String id) {
		long time = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("job=").append("common_contact_del");
		sb.append("&time=").append(time);
		sb.append("&version=").append("1.0");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "common_contact_del");
		// The login name is read through getUserInfo(), so the user info object on AppContext must
		// already be loaded when an address is deleted.
		params.addBodyParameter("loginname", appContext
				.getUserInfo().getAgentname());
		params.addBodyParameter("loginpwd", appContext.userPwd);
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version", "1.0");
		// For time 123 the key is the MD5 of "job=common_contact_del&time=123&version=1.0". The
		// address id is not part of it.
		params.addQueryStringParameter("key", Md5Utils.Md5(sb.toString()));
		return params;
	}

	/**
	 * The callback reads this field only when the reply arrives, not when the request is sent.
	 */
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
