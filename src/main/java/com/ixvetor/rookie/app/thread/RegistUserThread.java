/*
 * Drives a three-step phone registration against the shop API. Step 1 requests a verification code
 * for the number, step 2 checks the code, and any other step value submits the password and user
 * name. regist picks the parameter set for the step through getRequestParamsForRegist and sends it
 * on a BaseUrlConnThread. Server and network errors become UI-thread toasts, and the
 * HttpReqEndListener is called only on success, so resultOk is the only signal that a step went
 * through.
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

public class RegistUserThread {

	private Context context;
	private AppContext appContext;
	private boolean isShowWaitDialog = false;
	private HttpReqEndListener httpReqEndListener;

	public RegistUserThread(Context context) {
		this.context = context;
		// The stored context must be an Activity, since the callbacks cast it to run toasts on the
		// UI thread.
		appContext = (AppContext) context.getApplicationContext();
	}

	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	/**
	 * 注册用户
	 * 
	 * @param step
	 *            步骤,1代表发送验证码，2代表验证验证码，3代表设置密码和提交用户名
	 * @param loginname
	 *            手机号
	 * @param verifycode
	 *            验证码
	 * @param pwd
	 *            密码
	 * @param username
	 *            用户名
	 */
	public void regist(String step, String loginname, String verifycode,
			String pwd, String username) {
		BaseUrlConnThread registUser = new BaseUrlConnThread();
		registUser.setUrl("https://www.shop-api.example/apis/app/?reqfrom=ANDROID");

		NameValuePair[] urlData = getRequestParamsForRegist(step, loginname,
				verifycode, pwd, username);
		registUser.setUrlData(urlData);
		registUser.setHttpListener(new BaseUrlConnThread.HttpListener() {

			@Override
			public void httpOk(String result) {

				try {
					final JSONObject json = new JSONObject(result);
					// getString turns a numeric code into text, so both 200 and "200" count as
					// success.
					final String code = json.getString("code");
					if (!"200".equals(code)) {
						final String info = json.getString("info");
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {

								ToastUtils.showToast(context, info, 1000);
							}
						});
					} else {
						// resultOk runs on the request thread, so a listener that updates views
						// must post to the UI thread itself.
						if (httpReqEndListener != null) {
							httpReqEndListener.resultOk();
						}
					}
				} catch (JSONException e) {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtils.showToast(context, "注册接口，服务器数据错误", 1000);
						}
					});
					e.printStackTrace();
				}
			}

			@Override
			public void httpErr(String errorInfo) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Only a toast is shown here; httpErr is not forwarded to the listener.
						ToastUtils.showToast(context, context.getResources()
								.getString(R.string.net_connect_err), 1000);
					}
				});
			}
		});
		registUser.start();
	}

	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

	private NameValuePair[] getRequestParamsForRegist(String step,
			String loginname, String verifycode, String pwd, String username) {

		long time = System.currentTimeMillis();

		StringBuffer sb = new StringBuffer();
		// key hashes only job, time and version, and this input is the same for every step; with
		// time 12345 it is job=registration&time=12345&version=1.0.
		sb.append("job=");
		sb.append("registration");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");
		NameValuePair[] urlData;
		// Each step sends only what it needs: step 1 sends the number, step 2 sends the number and
		// code, and the final set repeats both with the password and user name.
		if ("1".equals(step)) {
			urlData = new NameValuePair[] {

			new BasicNameValuePair("job", "registration"),

			new BasicNameValuePair("loginname", loginname),

			new BasicNameValuePair("version", "1.0"),

			new BasicNameValuePair("step", step),

			new BasicNameValuePair("key", Md5Utils.Md5(sb.toString())),

			new BasicNameValuePair("time", time + "")

			};

		} else if ("2".equals(step)) {
			urlData = new NameValuePair[] {

			new BasicNameValuePair("job", "registration"),

			new BasicNameValuePair("verifycode", verifycode),

			new BasicNameValuePair("loginname", loginname),

			new BasicNameValuePair("step", step),

			new BasicNameValuePair("version", "1.0"),

			new BasicNameValuePair("key", Md5Utils.Md5(sb.toString())),

			new BasicNameValuePair("time", time + "")

			};
		} else {
			// Any step other than "1" or "2", including null, lands here and sends the full
			// parameter set.
			urlData = new NameValuePair[] {

			new BasicNameValuePair("job", "registration"),

			new BasicNameValuePair("loginpwd", pwd),

			new BasicNameValuePair("username", username),

			new BasicNameValuePair("verifycode", verifycode),

			new BasicNameValuePair("loginname", loginname),

			new BasicNameValuePair("version", "1.0"),

			new BasicNameValuePair("step", step),

			new BasicNameValuePair("key", Md5Utils.Md5(sb.toString())),

			new BasicNameValuePair("time", time + "")

			};
		}
		return urlData;
	}

	public interface HttpReqEndListener {
		public abstract void resultOk();

		public abstract void resultErr();

		public abstract void httpErr();
	}
}
