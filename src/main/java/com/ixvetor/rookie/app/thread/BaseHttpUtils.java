/*
 * Shared helper for signed POST requests to the app API. A caller runs doPost(job, keys, values),
 * or runs setRequestParams and then doPost(); setRequestParams leaves the built request in the
 * params field that doPost sends. The xUtils callback shows and dismisses an optional wait dialog,
 * toasts server or network errors, and reports each outcome to the optional HttpReqEndListener.
 * waitDialogStr and serverApiStr are only message text, so set them before posting.
 */
package com.ixvetor.rookie.app.thread;

import android.content.Context;
import android.util.Log;

import com.rallevel.takeout.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpUtils {
	private boolean isShowWaitDialog = true;
	private HttpHandler httpHandler;
	private Context context;
	private String waitDialogStr;
	/**
	 * Passed to ToastUtils.showWaitDialog as its cancelable flag when onStart shows the dialog.
	 */
	private boolean isWaitDialogCanCalcel = true;
	private String serverApiStr;
	protected AppContext appContext;

	public void setServerApiStr(String serverApiStr) {
		this.serverApiStr = serverApiStr;
	}

	public boolean isWaitDialogCanCalcel() {
		return isWaitDialogCanCalcel;
	}

	public void setWaitDialogCanCalcel(boolean isWaitDialogCanCalcel) {
		this.isWaitDialogCanCalcel = isWaitDialogCanCalcel;
	}

	public void setWaitDialogStr(String waitDialogStr) {
		this.waitDialogStr = waitDialogStr;
	}

	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	public BaseHttpUtils(Context context) {
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
	}

	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

	public void doPost(String job, String[] paramKey, String[] paramVal) {
		setRequestParams(job, paramKey, paramVal);
		doPost();
	}

	/**
	 * Written by setRequestParams and read by doPost, so the no-argument doPost needs
	 * setRequestParams to have run first.
	 */
	protected RequestParams params;

	public void setRequestParams(String job, String[] paramKey,
			String[] paramVal) {
		long time = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		// Only job, time and version are signed, as "job=<job>&time=<time>&version=1.0". The
		// "from" pair and every body pair are left out of the hash.
		sb.append("job");
		sb.append("=");
		sb.append(job);
		sb.append("&");
		sb.append("time");
		sb.append("=");
		sb.append(time + "");
		sb.append("&");
		sb.append("version");
		sb.append("=");
		sb.append("1.0");

		// This local shadows the field until the last line, so the field is replaced only once the
		// request is fully built.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", job);
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("from", "android");
		params.addQueryStringParameter("version", "1.0");
		params.addQueryStringParameter("key", Md5Utils.Md5(sb.toString()));
		// Body pairs are matched by index. Extra values are ignored; a null array or fewer values
		// than keys drops every body pair, so three keys with two values send none.
		if (paramKey != null && paramVal != null
				&& paramVal.length >= paramKey.length) {
			for (int i = 0; i < paramKey.length; i++) {
				params.addBodyParameter(paramKey[i], paramVal[i]);
			}
		}
		this.params = params;
	}

	public void doPost() {
		HttpUtils http = new HttpUtils();

		// The handler is kept for cancelPost. Each doPost overwrites it, so only the latest
		// request can be cancelled.
		httpHandler = http.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/apis/app/?reqfrom=ANDROID", params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						if (isShowWaitDialog) {
							ToastUtils.showWaitDialog(context, waitDialogStr,
									isWaitDialogCanCalcel);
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
							// A non-"200" code gives a toast and then resultErr with the server's
							// info text.
							if (!"200".equals(json.getString("code"))) {
								String errInfo = json.getString("info");
								ToastUtils.showToast(context, errInfo, 2000);
								if (httpReqEndListener != null) {
									httpReqEndListener.resultErr(errInfo);
								}
							} else {
								// On "200" resultOk always gets the whole body first.
								// resultOkDataStr follows only when a "data" key exists, so a
								// listener may get two calls for one reply.
								if (httpReqEndListener != null) {
									httpReqEndListener.resultOk(result);
								}
								if (json.has("data")) {
									Log.e("rookPostRes", json.getString("data"));
									if (httpReqEndListener != null) {
										httpReqEndListener
												.resultOkDataStr(json
														.getString("data"));
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// If serverApiStr was never set, Java string concatenation makes this
							// message start with "null".
							ToastUtils.showToast(context, serverApiStr
									+ ",服务器数据解析失败", 2000);
							if (httpReqEndListener != null) {
								httpReqEndListener.resultErr(serverApiStr
										+ ",服务器数据解析失败");
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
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
	 * httpHandler is assigned only in doPost, so call this only after a doPost.
	 */
	public void cancelPost() {
		httpHandler.cancel();
	}

	// 事件监听部分开始

	private HttpReqEndListener httpReqEndListener;

	public interface HttpReqEndListener {
		public void resultErr(String errInfo);

		public void resultOk(String resultStr);

		public void resultOkDataStr(String dataStr);

		public void httpErr();
	}

}
