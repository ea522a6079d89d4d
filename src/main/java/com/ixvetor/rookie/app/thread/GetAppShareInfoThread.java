/*
 * Fetches the app's share text, image, title and URL with a signed POST and passes them to
 * HttpReqEndListener.resultOk as an AppShareEntity. getAppShareInfo builds the parameters with
 * getRequestParams and sends asynchronously through xUtils HttpUtils. Its callbacks handle the
 * wait dialog and the outcome. A parse failure calls resultErr and a transport failure calls
 * httpErr. A non-200 code only toasts the server's info and calls no listener method, so callers
 * must not wait for a callback in that case.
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
import com.ixvetor.rookie.app.bean.AppShareEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppShareInfoThread {
	private Context context;
	private HttpReqEndListener httpReqEndListener;
	/**
	 * Defaults to false, so this request runs without a loading dialog unless the caller asks for
	 * one.
	 */
	private boolean isShowWaitDialog = false;

	public GetAppShareInfoThread(Context context) {
		super();
		this.context = context;
	}

	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	public void getAppShareInfo() {
		RequestParams params = getRequestParams();
		final HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://www.takeout.example/apis/app/?reqfrom=ANDROID", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (isShowWaitDialog) {
					ToastUtils.showWaitDialog(context, "加载中...", true);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissing first means the dialog closes on every success path, whether or not
				// it was shown.
				ToastUtils.missWaitDialog();
				String result = responseInfo.result;
				try {
					JSONObject json = new JSONObject(result);
					if (!"200".equals(json.getString("code"))) {
						// If the error reply lacks "info", getString throws. The generic
						// parse-failure toast and resultErr then replace the server message.
						String errInfo = json.getString("info");
						ToastUtils.showToast(context, errInfo, 2000);
					} else {
						AppShareEntity entity = new AppShareEntity();
						// All four share fields are required; any missing key aborts into the
						// JSONException branch and no entity is delivered.
						entity.setShare_content(json.getString("share_content"));
						entity.setShare_images(json.getString("share_images"));
						entity.setShare_title(json.getString("share_title"));
						entity.setShare_url(json.getString("share_url"));
						if (httpReqEndListener != null) {
							httpReqEndListener.resultOk(entity);
						}
					}
				} catch (JSONException e) {
					ToastUtils.showToast(context, "获取应用分享的展示信息,服务器数据解析失败", 2000);
					if (httpReqEndListener != null) {
						httpReqEndListener.resultErr();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.missWaitDialog();
				// The network-error text comes from string resources, so the context must still
				// have valid resources when the callback fires.
				ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err), 2000);
				if (httpReqEndListener != null) {
					httpReqEndListener.httpErr();
				}
			}
		});
	}

	private RequestParams getRequestParams() {
		long time = System.currentTimeMillis();
		// request signature: MD5 over job, time and version
		StringBuffer sb = new StringBuffer();
		// With time 1000 the signed text is "job=get_share&time=1000&version=1.0". The MD5 of that
		// text is sent as key.
		sb.append("job=").append("get_share");
		sb.append("&time=").append(time);
		sb.append("&version=").append("1.0");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "get_share");
		// The time value that went into the signature is sent here, so the server can rebuild and
		// check the same text.
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version", "1.0");
		params.addQueryStringParameter("key", Md5Utils.Md5(sb.toString()));
		return params;

	}

	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

	public interface HttpReqEndListener {
		public void resultOk(AppShareEntity shareEntity);

		public void resultErr();

		public void httpErr();
	}

}
