/*
 * Fetches a user's recharge records from the shop API and hands them back through a listener.
 * getRechargeRecord builds signed parameters with getRequestParams and posts them asynchronously
 * with xUtils. The anonymous callback then parses the JSON reply into RechargeRecordEntity
 * objects. The caller registers a HttpReqEndListener, and may turn off the wait dialog, before
 * calling getRechargeRecord. Each outcome reports one of resultOk, resultErr or httpErr when a
 * listener is set.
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
import com.ixvetor.rookie.app.bean.RechargeRecordEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBalanceSplendThread {
	private Context context;
	private AppContext appContext;
	private HttpReqEndListener httpReqEndListener;
	/**
	 * Read in onStart, so changing it after the request has started does not affect that request's
	 * dialog.
	 */
	private boolean isShowWaitDialog = true;

	public GetBalanceSplendThread(Context context) {
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
	}

	/**
	 * 是否显示http提示框 默认为true
	 */
	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	// 获取充值记录
	public void getRechargeRecord(String name, String pwd, String lastOrdername) {
		String url = "https://www.shop.example/apis/app/?reqfrom=ANDROID";
		// lastOrdername travels as the lastid query parameter.
		RequestParams params = getRequestParams(name, pwd, lastOrdername);
		HttpUtils httpUtils = new HttpUtils();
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
						// The dialog is dismissed before parsing, so it closes whether or not the
						// reply turns out to be valid.
						ToastUtils.missWaitDialog();
						String result = responseInfo.result;
						try {
							JSONObject resultObj = new JSONObject(result);
							String code = resultObj.getString("code");
							// code is compared as text; getString turns a numeric 200 into the
							// string "200", so either JSON form matches.
							if ("200".equals(code)) {
								List<RechargeRecordEntity> infoList = new ArrayList<RechargeRecordEntity>();
								String data = resultObj.getString("data");
								JSONArray array = new JSONArray(data);
								// Every field is read with getString, which throws if the key is
								// absent, so one incomplete item sends the whole reply to the
								// catch block and no partial list is delivered.
								for (int i = 0; i < array.length(); i++) {
									JSONObject itemObj = array.getJSONObject(i);
									RechargeRecordEntity info = new RechargeRecordEntity();
									info.setId(itemObj.getString("id"));
									info.setWay(itemObj.getString("way"));
									info.setMoney(itemObj.getString("money"));
									info.setOrdername(itemObj
											.getString("ordername"));
									info.setTime(itemObj.getString("time"));
									// The server's else field is stored as the remark.
									info.setRemark(itemObj.getString("else"));
									infoList.add(info);
								}
								if (httpReqEndListener != null) {
									httpReqEndListener.resultOk(infoList);
								}
							} else {
								// A non-200 reply without an info field also throws here and ends
								// in the catch block, so the listener still hears resultErr.
								String errInfo = resultObj.getString("info");
								ToastUtils.showToast(context, errInfo, 2000);
								if (httpReqEndListener != null) {
									httpReqEndListener.resultErr();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showToast(context, "获取充值记录, 服务器数据解析失败",
									2000);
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

	private RequestParams getRequestParams(String name, String pwd,
			String lastordername) {
		// One timestamp feeds both the hashed string and the time parameter, so the two always
		// agree.
		long time = System.currentTimeMillis();
		StringBuffer buffer = new StringBuffer();
		buffer.append("job=");
		buffer.append("get_records_history");
		buffer.append("&time=");
		buffer.append(time);
		buffer.append("&version=");
		buffer.append("1.0");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "get_records_history");
		// The login name and password go in the body, while the job, time, version and key fields
		// go in the query string.
		params.addBodyParameter("loginname", name);
		params.addBodyParameter("loginpwd", pwd);
		params.addQueryStringParameter("lastid", lastordername);
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version", "1.0");
		// key is the MD5 of job, time and version only; with time 1700 the hashed text is
		// job=get_records_history&time=1700&version=1.0, and the login fields and lastid are not
		// part of it.
		params.addQueryStringParameter("key", Md5Utils.Md5(buffer.toString()));
		return params;
	}

	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

	/**
	 * Callbacks for the three outcomes of getRechargeRecord: a parsed list, a server or parse
	 * error, or a network failure.
	 */
	public interface HttpReqEndListener {
		public void resultOk(List<RechargeRecordEntity> infoList);

		public void resultErr();

		public void httpErr();
	}
}
