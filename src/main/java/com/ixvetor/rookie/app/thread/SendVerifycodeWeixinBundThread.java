/*
 * Requests a verification code for the job login_weixin_verifycode. sendCode POSTs the request
 * with xUtils HttpUtils, and every parameter, the mobile number included, goes in the query
 * string. onStart may show the wait dialog, and onSuccess and onFailure both close it. The
 * optional HttpReqEndListener gets resultOk for code "200", resultErr for an unparseable reply and
 * httpErr for a transport failure. Any other code only shows the server's info.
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

public class SendVerifycodeWeixinBundThread {

	/**
	 * Consulted in onStart, so its value at the moment the request starts decides whether the
	 * dialog appears.
	 */
	private boolean isShowWaitDialog = true;

	private Context context;
	private AppContext appContext;

	private HttpReqEndListener httpReqEndListener;

	public SendVerifycodeWeixinBundThread(Context context) {
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
	}

	/**
	 * 设置是否显示圆形等待框
	 * @param isShowWaitDialog
	 */
	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	public void sendCode(String phone) {
		// Built before send, so the signing time is the moment sendCode is called.
		RequestParams params = getRequestParamsForGetCode(phone);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.takeout.example/apis/app/?reqfrom=ANDROID", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
                // The dialog shown here is closed in both onSuccess and onFailure.
                if (isShowWaitDialog) {
                    ToastUtils.showWaitDialog(context, "发送中...", true);
                }
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ToastUtils.missWaitDialog();

				String result = responseInfo.result;

				try {
					final JSONObject json = new JSONObject(result);
					// A reply without "code" throws here and is handled as a parse failure with
					// resultErr.
					if (!"200".equals(json.getString("code"))) {
						final String info = json.getString("info");
						ToastUtils.showToast(context, info, 1000);
					} else {
						// The toast is shown before resultOk, so a listener that opens a new
						// screen does so after the toast is queued.
						ToastUtils.showToast(context, "验证码发送成功", 1000);
						if(httpReqEndListener != null) {
							httpReqEndListener.resultOk();
						}
					}
				} catch (JSONException e) {
					// Covers a body that is not JSON and a missing "code" or "info" key alike.
					e.printStackTrace();
					ToastUtils.showToast(context, "发送验证码, 服务器数据解析失败", 2000);
					if(httpReqEndListener != null) {
						httpReqEndListener.resultErr();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The dialog is closed before the toast, matching onSuccess, so no wait state
				// remains after a failure.
				ToastUtils.missWaitDialog();
				ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err), 2000);
				if(httpReqEndListener != null) {
					httpReqEndListener.httpErr();
				}
			}
		});
	}

	/**
	 * 获取发送短信的请求信息
	 * @param mobile 电话号码
	 * @return
	 */
	private RequestParams getRequestParamsForGetCode (String mobile) {
		long time = System.currentTimeMillis();
		// key=md5(job={操作名}&time={时间戳}&version={版本号} )
		StringBuffer sb = new StringBuffer();
		// For time 1234 the signed string is "job=login_weixin_verifycode&time=1234&version=1.0".
		// The mobile number is not signed.
		sb.append("job=").append("login_weixin_verifycode")
				.append("&time=").append(time)
				.append("&version=").append("1.0");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "login_weixin_verifycode");
		// Unlike the body parameters used elsewhere, no login name or password is sent for this
		// job.
		params.addQueryStringParameter("mobile", mobile);
		params.addQueryStringParameter("time", time+"");
		params.addQueryStringParameter("version", "1.0");
		// The key is the MD5 of sb. Any change to the job, time or version values must be made in
		// both places.
		params.addQueryStringParameter("key", Md5Utils.Md5(sb.toString()));

		return params;
	}

	public void setHttpReqEndListener (HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

	/**
	 * 需要监听该事件，请实现该接口
	 */
	public interface HttpReqEndListener {
		/**
		 * 当获取验证码成功后调用
		 */
		void resultOk ();
		/**
		 * 当服务器返回异常时调用。就是服务器没有有任何响应
		 */
		void httpErr ();
		/**
		 * 当服务器有响应，但是返回的数据有误，就调用此方法
		 */
		void resultErr ();
	}

}
