/*
 * Asks the server for its current time with a signed asynchronous POST and passes the returned
 * time string to a listener. getServerTime builds its parameters through getRequestParams, and the
 * callback reports resultOk, resultErr or httpErr. No wait dialog is shown when the request
 * starts, and the listener must be set before the reply arrives to be notified.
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

/**
 * 获取服务器时间
 * 
 */
public class GetServerTimeThread {

	private Context context;//上下文
	private HttpReqEndListener httpReqEndListener;//请求结束监听器
	
	public GetServerTimeThread(Context context) {
		this.context = context;
	}
	

	/**
	 * 获取服务器时间 PS:该方法为异步方法，可以监听返回结果
	 */
	public void getServerTime() {
		RequestParams params = getRequestParams();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.takeout.example/apis/app/?reqfrom=ANDROID", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							// Success needs code "200". The time field is handed over as the raw
							// string without conversion, and a missing time key throws and becomes
							// resultErr with the parse-failure toast.
							if ("200".equals(json.getString("code"))) {
								String time = json.getString("time");
								if (httpReqEndListener != null) {
									httpReqEndListener.resultOk(time);
								}
							} else {
								// 获取失败
								String errInfo = json.getString("info");
								// If info is missing, getString throws before this toast, and the
								// catch block shows its own message instead.
								ToastUtils.showToast(context, errInfo,
										2000);
								if (httpReqEndListener != null)
									httpReqEndListener.resultErr();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils
									.showToast(context, "获取服务器时间" + "," + "服务器数据解析失败",
											2000);
							if (httpReqEndListener != null)
								httpReqEndListener.resultErr();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failures show the generic connection error and report httpErr,
						// so callers can tell transport problems from bad replies.
						ToastUtils.missWaitDialog();// 隐藏等待框
						ToastUtils.showToast(context, context.getResources()
								.getString(R.string.net_connect_err),
								2000);
						if (httpReqEndListener != null)
							httpReqEndListener.httpErr();
					}
				});
	}


	private RequestParams getRequestParams() {
		// The client clock in milliseconds is used both as the time parameter and inside the
		// signed text "job=get_server_time&time=<ms>&version=1.0", so the two values always match.
		long time = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("get_server_time");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "get_server_time");
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version", "1.0");
		params.addQueryStringParameter("key",
				Md5Utils.Md5(sb.toString()));// 请求签名
		return params;
	}

	// 获取服务器时间请求结束的监听器
	public interface HttpReqEndListener {
		public void resultOk(String time);

		// 连接异常
		public void httpErr();

		// 返回错误或解析结果错误
		public void resultErr();
	}

	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

}
