/*
 * Loads the logged-in user's saved delivery addresses, caches them on the application object and
 * reports the result through a listener. getAddressInfo takes its credentials from AppContext
 * inside getRequestParams and posts the request with xUtils. The callback parses each address into
 * a ContactEntity. The parsed list replaces the one held by appContext.setContactList; a reply
 * with no addresses or a server error stores null instead. The listener distinguishes addresses
 * found, no addresses, a bad reply and a network failure.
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
import com.ixvetor.rookie.app.bean.ContactEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContactsThread {
	private Context context;
	/**
	 * Supplies the login name and password and holds the cached contact list.
	 */
	private AppContext appContext;
	private HttpReqEndListener httpReqEndListener;
	private boolean isShowWaitDialog = true;

	public GetContactsThread(Context context) {
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
	}

	/**
	 * 是否显示http提示框 默认为true
	 */
	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	// 获取配送地址信息
	public void getAddressInfo() {
		HttpUtils httpUtils = new HttpUtils();
		String url = "https://www.shop.example/apis/app/?reqfrom=ANDROID";
		RequestParams params = getRequestParams();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						if (isShowWaitDialog) {
							ToastUtils.showWaitDialog(context, "加载中...", true);
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ToastUtils.missWaitDialog();
						String result = responseInfo.result;
						try {
							JSONObject resultObj = new JSONObject(result);
							String code = resultObj.getString("code");
							if ("200".equals(code)) {
								String data = resultObj.getString("data");
								// With code 200, an empty data string means no addresses: the
								// cache is cleared and haveNoContacts fires without any attempt to
								// parse an array.
								if (StringUtils.isEmpty(data)) {
									appContext.setContactList(null);
									if (httpReqEndListener != null) {
										httpReqEndListener.haveNoContacts();
									}
									return;
								}
								List<ContactEntity> infoList = new ArrayList<ContactEntity>();
								JSONArray array = new JSONArray(data);
								for (int i = 0; i < array.length(); i++) {
									JSONObject itemObj = array.getJSONObject(i);
									ContactEntity info = new ContactEntity();
									info.setId(itemObj.getString("id"));
									info.setAddress(itemObj.getString("address"));
									info.setAddtime(itemObj.getString("addtime"));
									info.setMobile(itemObj.getString("mobile"));
									info.setUsername(itemObj
											.getString("username"));
									info.setLon(itemObj.getString("lon"));
									info.setLat(itemObj.getString("lat"));
									info.setSendtime(itemObj
											.getString("sendtime"));
									infoList.add(info);
								}
								// The cache is replaced only after every item has parsed, so a
								// parse failure leaves the previous list in place.
								appContext.setContactList(infoList);
								if (httpReqEndListener != null) {
									httpReqEndListener.haveContacts(infoList);
								}
							} else {
								String errInfo = resultObj.getString("info");
								// The cache is cleared before the message is checked, so any
								// non-200 reply that carries an info field empties it.
								appContext.setContactList(null);
								// Only the fixed no-records message maps to haveNoContacts; any
								// other error text is shown as a toast and the listener receives
								// no callback.
								if ("暂无记录".equals(errInfo)) {
									if (httpReqEndListener != null) {
										httpReqEndListener.haveNoContacts();
									}
								} else {
									ToastUtils.showToast(context, errInfo, 2000);
								}
							}
						} catch (JSONException e) {
							// resultErr is reported only for unparseable replies, not for server
							// error codes.
							ToastUtils.showToast(context, "获取送货地址,服务器数据解析失败",
									2000);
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

	private RequestParams getRequestParams() {
		long time = System.currentTimeMillis();
		StringBuffer buffer = new StringBuffer();
		buffer.append("job=");
		buffer.append("common_contact");
		buffer.append("&time=");
		buffer.append(time);
		buffer.append("&version=");
		buffer.append("1.0");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "common_contact");
		// Credentials are read from AppContext when the request is built, so they need to be
		// stored there before getAddressInfo runs.
		params.addBodyParameter("loginname", appContext.getUserAgentname());
		params.addBodyParameter("loginpwd", appContext.userPwd);
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version", "1.0");
		// The hash covers job, time and version only; with time 5 its input is
		// job=common_contact&time=5&version=1.0.
		params.addQueryStringParameter("key", Md5Utils.Md5(buffer.toString()));
		return params;
	}

	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

	/**
	 * haveNoContacts covers both an empty data string and the no-records error message.
	 */
	public interface HttpReqEndListener {
		public void haveContacts(List<ContactEntity> infoList);

		public void haveNoContacts();

		public void resultErr();

		public void httpErr();
	}

}
