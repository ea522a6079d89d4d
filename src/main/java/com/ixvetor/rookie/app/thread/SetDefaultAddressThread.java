/*
 * Marks a stored delivery address, identified by id, as the default on the server. The request is
 * a POST via xUtils HttpUtils that carries the login name and password from AppContext. The
 * callbacks close the optional wait dialog and parse the JSON reply. The optional
 * HttpReqEndListener gets resultOk for code "200", resultErr for an unparseable reply and httpErr
 * for a transport failure. Any other code only shows the server's info. Success shows no toast;
 * the caller reacts through resultOk.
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

public class SetDefaultAddressThread {

	/**
	 * Defaults to true and is read in onStart, so setIsShowWaitDialog(false) must come before
	 * setDefaultAddress to suppress the "设置中..." dialog.
	 */
	private boolean isShowWaitDialog = true;

	private Context context;
	private AppContext appContext;

	private HttpReqEndListener httpReqEndListener;

	public SetDefaultAddressThread(Context context) {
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

	public void setDefaultAddress(String id) {
		// If getUserInfo returns null, building the parameters throws before any request is sent,
		// and no callback runs.
		RequestParams params = getRequestParams(id);
		HttpUtils http = new HttpUtils();
		// The callbacks below are the only way the result is reported; setDefaultAddress returns
		// nothing.
		http.send(HttpRequest.HttpMethod.POST, "https://api.takeout.example/apis/app/?reqfrom=ANDROID", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (isShowWaitDialog) {
					ToastUtils.showWaitDialog(context, "设置中...", true);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Closed before parsing, so the dialog does not stay open when the reply is
				// malformed.
				ToastUtils.missWaitDialog();

				String result = responseInfo.result;

				try {
					final JSONObject json = new JSONObject(result);
					// A reply without "code", or a failing code without "info", throws
					// JSONException and lands in the catch with resultErr.
					if (!"200".equals(json.getString("code"))) {
						String errInfo = json.getString("info");
						ToastUtils.showToast(context, errInfo, 2000);
					} else {
						// Success gives no user-visible feedback here; any UI update depends on
						// the listener.
						if(httpReqEndListener != null) {
							httpReqEndListener.resultOk();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The same toast covers a non-JSON body and missing keys, and resultErr
					// follows it.
					ToastUtils.showToast(context, "设置默认收货地址, 服务器数据解析失败", 2000);
					if(httpReqEndListener != null) {
						httpReqEndListener.resultErr();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Closes the dialog even if onStart never showed it, because isShowWaitDialog was
				// false.
				ToastUtils.missWaitDialog();
				ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err), 2000);
				if(httpReqEndListener != null) {
					httpReqEndListener.httpErr();
				}
			}
		});
	}

	/**
	 * 获取设置默认收货地址的请求信息
	 * @return
	 */
	private RequestParams getRequestParams (String id) {
		// One timestamp feeds both the signed string and the "time" parameter.
		long time = System.currentTimeMillis();
		// key=md5(job={操作名}&time={时间戳}&version={版本号} )
		StringBuffer sb = new StringBuffer();
		// For time 1234 the signed string is
		// "job=common_contact_setdefault&time=1234&version=1.0". The address id and the
		// credentials are not signed.
		sb.append("job=").append("common_contact_setdefault")
				.append("&time=").append(time)
				.append("&version=").append("1.0");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "common_contact_setdefault");
		// Credentials come from AppContext, the name from its user info and the password from its
		// userPwd field, and both go in the POST body.
		params.addBodyParameter("loginname", appContext.getUserInfo().getAgentname());
		params.addBodyParameter("loginpwd", appContext.userPwd);
		// The address id is sent in the query string, unchanged from the caller.
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("time", time+"");
		params.addQueryStringParameter("version", "1.0");
		// Its MD5 input is built only from sb, so a change to the job, time or version values must
		// be made in both places.
		params.addQueryStringParameter("key", Md5Utils.Md5(sb.toString()));

		return params;
	}

	/**
	 * The listener is optional. Set it before setDefaultAddress so that no result is missed.
	 */
	public void setHttpReqEndListener (HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

	/**
	 * 需要监听该事件，请实现该接口
	 */
	public interface HttpReqEndListener {
		/**
		 * 当设置默认收货地址成功后调用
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
