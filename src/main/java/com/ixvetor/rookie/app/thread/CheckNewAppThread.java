/*
 * Asks the API for the newest app version. checkNewVersion POSTs a signed version_check request
 * built by getNewAppRequestParams. On code "200" it reads version and downloadurl from the top
 * level of the JSON reply and hands both to the listener's resultOk. Server errors are only
 * toasted, while parse and network failures reach resultErr and httpErr.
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
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckNewAppThread {
	private Context context;
	/**
	 * Off by default, unlike the other request classes shown here; missWaitDialog still runs when
	 * the request completes.
	 */
	private boolean isShowWaitDialog = false;

	public void setShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	public CheckNewAppThread(Context context) {
		this.context = context;
	}

	/**
	 * 应用新版本检测，成功时回调最新版本号和下载地址
	 */
	public void checkNewVersion() {
		RequestParams params = getNewAppRequestParams();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.shop.example/apis/app/?reqfrom=ANDROID", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						if (isShowWaitDialog) {
							ToastUtils.showWaitDialog(context, "检测中...", true);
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
							// A non-"200" code is only toasted. No listener method runs, so a
							// caller waiting on the listener hears nothing in this case.
							if (!"200".equals(json.getString("code"))) {
								String errInfo = json.getString("info");
								ToastUtils.showToast(context, errInfo, 2000);
							} else {

								// Both values are read from the top level, not from a "data"
								// object. If either key is missing, the JSONException path toasts
								// and calls resultErr.
								String version = json.getString("version");
								String downloadUrl = json
										.getString("downloadurl");
								if (httpReqEndListener != null) {
									httpReqEndListener.resultOk(version,
											downloadUrl);
								}
							}
						} catch (JSONException e) {
							ToastUtils.showToast(context,
									"应用新版本检测,服务器数据解析失败", 2000);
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

	private RequestParams getNewAppRequestParams() {
		// key is the Md5Utils.Md5 hash of "job=version_check&time=<time>&version=1.0". The "type"
		// pair is sent but not signed.
		long time = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("version_check");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job",
				"version_check");
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("type", "android");
		params.addQueryStringParameter("version", "1.0");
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

		/**
		 * Gets version and downloadUrl exactly as the server sent them; nothing here compares them
		 * with the installed build.
		 */
		public void resultOk(String version, String downloadUrl);

		public void httpErr();
	}
}
