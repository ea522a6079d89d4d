/*
 * Sends a contact check request for one contact id to the app API as an xUtils POST, and reports
 * the outcome through an optional listener. contactCheck builds signed parameters with
 * getRequestParams, and the anonymous callback parses the JSON reply. A "200" code stores the
 * returned kid on the shared AppContext and flags a preview refresh when the kid differs from the
 * stored one. Any other code, or a body that fails to parse, shows a toast and calls resultErr. A
 * transport failure shows a toast and calls httpErr.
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
 * 联系人认证线程
 */
public class CommonContactCheckThread {
	private Context context;
	private AppContext appContext;
	private HttpReqEndListener httpReqEndListener;

	public CommonContactCheckThread(Context ctx) {
		context = ctx;
		// The application object must be an AppContext or this cast throws ClassCastException. It
		// supplies the login name, the password and the kid shared across screens.
		appContext = (AppContext) ctx.getApplicationContext();
	}

	/** 联系人认证 */
	public void contactCheck(String contactId) {
		RequestParams params = getRequestParams(contactId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.takeout-api.example/apis/app/?reqfrom=ANDROID", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							// Android's getString turns a numeric value into text, so both "200"
							// and 200 in the reply pass this test.
							if ("200".equals(json.getString("code"))) {
								String kid = json.getString("kid");
								// 根据kid刷新页面预览数据
								if (!appContext.kid.equals(kid)) {
									appContext.isNeedRefreshYulan = true;
									appContext.kid = kid;
								}
								// The listener field is read only when the reply arrives, so it
								// may be set after contactCheck as long as that happens before the
								// response.
								if (httpReqEndListener != null) {
									httpReqEndListener.resultOK();
								}
							} else {
								String errInfo = json.getString("info");
								ToastUtils.showToast(context, errInfo, 3000);
								if (httpReqEndListener != null) {
									httpReqEndListener.resultErr();
								}
							}
						} catch (JSONException e) {
							ToastUtils.showToast(context, "获取配送点,服务器数据解析失败",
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

	private RequestParams getRequestParams(String contactId) {
		// One timestamp feeds both the signed string and the time field, so the two always agree.
		// For example, time 123 signs "job=common_contact_check&time=123&version=1.0".
		long time = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("job=").append("common_contact_check");
		sb.append("&time=").append(time);
		sb.append("&version=").append("1.0");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "common_contact_check");
		// The login name and password travel in the POST body, while the other fields go in the
		// query string.
		params.addBodyParameter("loginname", appContext.getUserAgentname());
		params.addBodyParameter("loginpwd", appContext.userPwd);
		params.addQueryStringParameter("id", contactId);
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version", "1.0");
		// The MD5 key covers only job, time and version, so the contact id and the login fields
		// are sent but not signed.
		params.addQueryStringParameter("key", Md5Utils.Md5(sb.toString()));
		return params;
	}

	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

	public interface HttpReqEndListener {
		void resultOK();

		void resultErr();

		void httpErr();
	}

}
