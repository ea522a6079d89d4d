/*
 * Sends a signed POST for the order list through xUtils HttpUtils and turns the JSON reply into
 * AllOrderEntity objects. getAllOrderInfo builds parameters with getRequestParams and sends
 * asynchronously. The callbacks show and dismiss the shared ToastUtils wait dialog and route each
 * outcome to resultOk, resultErr or httpErr on HttpReqEndListener. A successful list is also
 * stored on AppContext for other screens. The listener and dialog flag are read only when the
 * callbacks fire, so set them before calling getAllOrderInfo.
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
import com.ixvetor.rookie.app.bean.AllOrderEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class GetAllOrdersThread {
	private Context context;
	private AppContext appContext;
	private HttpReqEndListener httpReqEndListener;
	/**
	 * Defaults to true, so the loading dialog appears unless the caller turns it off.
	 */
	private boolean isShowWaitDialog = true;

	public GetAllOrdersThread(Context context) {
		super();
		this.context = context;
		// The cast needs the application's Application class to be AppContext, otherwise
		// construction throws ClassCastException.
		this.appContext = (AppContext) context.getApplicationContext();
	}

	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	public void getAllOrderInfo(String lastordername, String timesolt) {
		// The arguments are passed in reverse order to match getRequestParams' signature. Both
		// values go out unchanged as query parameters.
		RequestParams params = getRequestParams(timesolt, lastordername);
		final HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.takeout.example/apis/app/?reqfrom=ANDROID", params, new RequestCallBack<String>() {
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
				String result = responseInfo.result;
				// The dialog is dismissed before parsing so that every outcome below closes it,
				// including when it was never shown.
				ToastUtils.missWaitDialog();
				try {
					JSONObject json = new JSONObject(result);
					// errInfo stays empty when the reply has no "info", so the error toasts can be
					// blank.
					String errInfo = "";
					if (json.has("info")) {
						errInfo = json.getString("info");
					}
					// The code is compared as a string. A missing "code" throws JSONException and
					// ends in the parse-failure branch.
					if (!"200".equals(json.getString("code"))) {
						ToastUtils.showToast(context, errInfo, 1000);
						if (httpReqEndListener != null) {
							httpReqEndListener.resultErr();
						}
					} else {
						if (json.has("count")) {
							String count = json.getString("count");
							// A count of "0" counts as an error: the info text is toasted,
							// resultErr fires and the stored list is left as it was.
							if ("0".equals(count)) {
								ToastUtils.showToast(context, errInfo, 1000);
								if (httpReqEndListener != null) {
									httpReqEndListener.resultErr();
								}
								return;
							}
						}
						List<AllOrderEntity> allOrderListTmp = new ArrayList<AllOrderEntity>();
						String orderData = json.getString("data");
						// An empty "data" only shows an alert. No listener method is called and
						// AppContext keeps its old list.
						if (StringUtils.isEmpty(orderData)) {
							ToastUtils.showOnlyConfirmAlertDialog(context, "当前还没有订单");
						} else {
							JSONArray jsonArray = new JSONArray(orderData);
							for (int i = 0; i < jsonArray.length(); i++) {
								AllOrderEntity info = new AllOrderEntity();
								JSONObject jsonData = (JSONObject) jsonArray.get(i);
								// Every field except alltotal is read with getString, which throws
								// if the key is missing. One incomplete order therefore aborts the
								// whole list into the JSONException branch.
								info.setAddress(jsonData.getString("address"));
								if (jsonData.has("alltotal")) {
									info.setAlltotal(jsonData.getString("alltotal"));
								}
								info.setMobile(jsonData.getString("mobile"));
								info.setOrdername(jsonData.getString("ordername"));
								info.setPaytime(jsonData.getString("paytime"));
								info.setPaytype(jsonData.getString("paytype"));
								info.setState(jsonData.getString("state"));
								info.setTime(jsonData.getString("time"));
								info.setUsername(jsonData.getString("username"));
								allOrderListTmp.add(info);
							}
							// The list is stored before the listener runs, so code inside resultOk
							// already sees the updated shared list.
							appContext.setAllOrderList(allOrderListTmp);
							if (httpReqEndListener != null) {
								httpReqEndListener.resultOk(allOrderListTmp);
							}
						}
					}
				} catch (JSONException e) {
					ToastUtils.showToast(context, "获取订单,服务器数据解析失败", 2000);
					if (httpReqEndListener != null) {
						httpReqEndListener.resultErr();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.missWaitDialog();
				// Transport failures show the generic network-error string and call httpErr, not
				// resultErr, so callers can tell network errors from server-side errors.
				ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err), 2000);
				if (httpReqEndListener != null) {
					httpReqEndListener.httpErr();
				}
			}
		});
	}

	private RequestParams getRequestParams(String timesolt, String lastordername) {
		long time = System.currentTimeMillis();
		// request signature: MD5 over job, time and version
		StringBuffer sb = new StringBuffer();
		// With time 1000 the signed text is "job=order_food&time=1000&version=1.0". The same time
		// value is sent below, so the key and the time parameter match.
		sb.append("job=").append("order_food");
		sb.append("&time=").append(time);
		sb.append("&version=").append("1.0");
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("job", "order_food");
		// Only the credentials go in the body; everything else is in the query string.
		// getUserInfo() must already return a user, so this needs a logged-in session.
		params.addBodyParameter("loginname", appContext.getUserInfo().getAgentname());
		params.addBodyParameter("loginpwd", appContext.userPwd);
		params.addQueryStringParameter("timesolt", timesolt);
		params.addQueryStringParameter("nopay", "");
		params.addQueryStringParameter("lastordername", lastordername);
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version", "1.0");
		// The key covers only job, time and version, not timesolt, lastordername or the
		// credentials.
		params.addQueryStringParameter("key", Md5Utils.Md5(sb.toString()));
		return params;
	}

	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

	public interface HttpReqEndListener {
		public void resultOk(List<AllOrderEntity> allOrderList);

		public void resultErr();

		public void httpErr();
	}
}
