/*
 * Asks the server to send a verification code for changing the account's phone number.
 * getRequestParamsForGetCode builds a signed request, and sendCode POSTs it with xUtils HttpUtils.
 * The callback closes the wait dialog and reads the JSON reply. A code other than "200" shows the
 * server's info. The optional HttpReqEndListener gets resultOk on "200", resultErr when the reply
 * cannot be parsed, and httpErr on a transport failure. The listener and the dialog flag are
 * fields read when each callback runs, so set them before calling sendCode.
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

public class SendVerifycodeChangePhoneThread {

	/**
	 * Read in onStart, so a change made after sendCode still affects a request that has not yet
	 * started.
	 */
	private boolean isShowWaitDialog = true;

	private Context context;
	private AppContext appContext;

	private HttpReqEndListener httpReqEndListener;

	public SendVerifycodeChangePhoneThread(Context context) {
		this.context = context;
		// Throws ClassCastException if the application object is not an AppContext, so the class
		// cannot be built in any other app.
		appContext = (AppContext) context.getApplicationContext();
	}

	/**
	 * 设置是否显示圆形等待框
	 * @param isShowWaitDialog
	 */
	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	public void sendCode(final String oldPhone, final String pwdVal, final String newPhone) {
		RequestParams params = getRequestParamsForGetCode(oldPhone, pwdVal, newPhone);
		HttpUtils http = new HttpUtils();
		// xUtils runs onStart, onSuccess and onFailure as the request progresses. Each returns
		// immediately, and results arrive only through HttpReqEndListener.
		http.send(HttpRequest.HttpMethod.POST, "https://api.takeout.example/apis/app/?reqfrom=ANDROID", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
                if (isShowWaitDialog) {
                    ToastUtils.showWaitDialog(context, "发送中...", true);
                }
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// The dialog is closed before parsing, so it is gone even when parsing throws.
				ToastUtils.missWaitDialog();

				try {
					final JSONObject json = new JSONObject(result);
					// getString throws JSONException when "code" is missing. For example, a reply
					// {"msg":"x"} goes to the catch below, which shows the parse-failure toast and
					// calls resultErr.
					if (!"200".equals(json.getString("code"))) {
						String errInfo = json.getString("info");
						ToastUtils.showToast(context, errInfo, 2000);
					} else {
						ToastUtils.showToast(context, "验证码发送成功", 2000);
						// The listener is optional. Without one, success only shows the toast.
						if(httpReqEndListener != null) {
							httpReqEndListener.resultOk();
						}
					}
				} catch (JSONException e) {
					ToastUtils.showToast(context, "发送验证码,服务器数据解析失败", 2000);
					if(httpReqEndListener != null) {
						httpReqEndListener.resultErr();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Transport failures, such as no connection or an HTTP error, end here rather than
				// in onSuccess.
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
	 * @param oldPhone
	 * @param pwdVal
	 * @param newPhone
	 * @return
	 */
	private RequestParams getRequestParamsForGetCode (String oldPhone, String pwdVal, String newPhone) {
		// One timestamp feeds both the signed string and the "time" parameter, so the two always
		// agree.
		long time = System.currentTimeMillis();
		// key=md5(job={操作名}&time={时间戳}&version={版本号} )
		StringBuffer sb = new StringBuffer();
		// For time 1234 the string becomes "job=change_mobile_verifycode&time=1234&version=1.0".
		// Only job, time and version are signed; the phone numbers and the password are not.
		sb.append("job=").append("change_mobile_verifycode")
				.append("&time=").append(time)
				.append("&version=").append("1.0");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "change_mobile_verifycode");
		// The login name comes from AppContext, not from the caller, while the password is the
		// caller's pwdVal. Both go in the POST body, and every other parameter goes in the query
		// string.
		params.addBodyParameter("loginname", appContext.getUserAgentname());
		params.addBodyParameter("loginpwd", pwdVal);
		params.addQueryStringParameter("mobile", newPhone);
		params.addQueryStringParameter("mobile_old", oldPhone);
		params.addQueryStringParameter("time", time+"");
		params.addQueryStringParameter("version", "1.0");
		// The key is the MD5 of the string built above. Changing the job, time or version without
		// changing sb would break the signature.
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
