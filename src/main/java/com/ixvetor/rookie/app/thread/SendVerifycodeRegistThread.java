/*
 * Requests a registration verification code for a phone number through BaseUrlConnThread,
 * optionally behind a wait dialog. sendCode builds signed name/value pairs, installs an
 * HttpListener and starts the thread. The listener closes the dialog and posts every toast with
 * runOnUiThread, which needs the context to be an Activity. The only HttpReqEndListener call is
 * resultOk, made for code "200". Server errors, unparseable replies and network failures are
 * reported by toasts alone.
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

public class SendVerifycodeRegistThread {

	private boolean isShowWaitDialog = true;

	private Context context;
	private AppContext appContext;

	private HttpReqEndListener httpReqEndListener;

	public SendVerifycodeRegistThread(Context context) {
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

	/**
	 * 注册发送验证码
	 * @param phone 电话号码
	 */
	public void sendCode(String phone) {
		// The flag is read when sendCode runs, so setIsShowWaitDialog must be called first to hide
		// the dialog.
		if (isShowWaitDialog) {
			ToastUtils.showWaitDialog(context, "发送中...", true);
		}
		BaseUrlConnThread sendCodeThread = new BaseUrlConnThread();
		sendCodeThread.setUrl("http://api.takeout.example/apis/app/?reqfrom=ANDROID");
		// The timestamp is fixed here, when sendCode runs, not when the thread sends the request.
		NameValuePair[] urlData = getRequestParamsForGetCode(phone);
		sendCodeThread.setUrlData(urlData);
		sendCodeThread.setHttpListener(new BaseUrlConnThread.HttpListener() {
			@Override
			public void httpOk(String result) {

				ToastUtils.missWaitDialog();

				try {
					JSONObject json = new JSONObject(result);
					// A numeric code such as 200 also matches, because Android's getString
					// converts numbers to text.
					if (!"200".equals(json.getString("code"))) {
						// final, so the Runnable can capture it. If "info" is missing, getString
						// throws and the catch shows the data-error toast instead.
						final String info = json.getString("info");
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(context, info, 1000);
							}
						});
					} else {
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(context, "验证码发送成功", 1000);
							}
						});
						// Called on the thread that delivers httpOk, not inside runOnUiThread.
						if (httpReqEndListener != null) {
							httpReqEndListener.resultOk();
						}
					}
				} catch (JSONException e) {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Covers any JSONException, whether from a non-JSON body or from a
							// missing "code" or "info". No listener method is called.
							ToastUtils.showToast(context, "发送验证码，服务器数据错误", 1000);
						}
					});
					e.printStackTrace();
				}
			}

			@Override
			public void httpErr(String errorInfo) {
				// A transport failure closes the dialog and shows the connection-error string. The
				// listener is not notified.
				ToastUtils.missWaitDialog();
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err), 1000);
					}
				});
			}
		});
		// Nothing is sent until start is called. The listener set just above is already in place
		// by then.
		sendCodeThread.start();
	}

	/**
	 * 获取发送短信的请求信息
	 * @param phone 电话号码
	 * @return
	 */
	private NameValuePair[] getRequestParamsForGetCode (String phone) {
		long time = System.currentTimeMillis();
		// key=md5(job={操作名}&time={时间戳}&version={版本号} )
		StringBuffer sb = new StringBuffer();
		// For time 1234 the signed string is "job=registration_verifycode&time=1234&version=1.0".
		// The mobile number is not signed.
		sb.append("job=").append("registration_verifycode")
				.append("&time=").append(time)
				.append("&version=").append("1.0");

		// The phone number is sent as "mobile", alongside job, time, version and the MD5 key.
		NameValuePair[] params = new NameValuePair[] {
			 new BasicNameValuePair("job", "registration_verifycode"),
			 new BasicNameValuePair("mobile", phone),
			 new BasicNameValuePair("time", time+""),
			 new BasicNameValuePair("version", "1.0"),
			 new BasicNameValuePair("key", Md5Utils.Md5(sb.toString()))
		 };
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
