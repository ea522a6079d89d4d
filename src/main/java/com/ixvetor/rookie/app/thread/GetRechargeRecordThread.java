/*
 * Fetches one page of recharge history with an asynchronous POST and hands the parsed records to a
 * registered listener. getRechargeRecord builds signed parameters through getRequestParams and
 * sends them. The callback then either turns the JSON reply into RechargeRecordEntity objects or
 * reports failure through resultErr or httpErr. Set the listener and the wait-dialog flag before
 * calling getRechargeRecord, because the callback reads both fields when it runs, not when the
 * request is made.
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

/**
 * 获取充值记录
 * 
 */
public class GetRechargeRecordThread {

	private Context context;//上下文
    private AppContext appContext;
	private HttpReqEndListener httpReqEndListener;//请求结束监听器
	private boolean isShowWaitDialog = true;//是否显示等待框
	
	public GetRechargeRecordThread(Context context) {
		this.context = context;
		// The cast requires the application object to be an AppContext; any other Application
		// class makes construction throw ClassCastException.
		appContext = (AppContext) context.getApplicationContext();
	}
	
	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	/**
	 * 获取充值记录 PS:该方法为异步方法，可以监听返回结果
	 */
	public void getRechargeRecord(String name, String pwd, String lastOrdername) {
		// Credentials go in the POST body, while lastOrdername travels unchanged as the lastid
		// query parameter.
		RequestParams params = getRequestParams(name, pwd, lastOrdername);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.takeout.example/apis/app/?reqfrom=ANDROID", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						if (isShowWaitDialog)
							ToastUtils.showWaitDialog(context, "加载中...", true);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is dismissed before parsing, so it closes on every success
						// path, including server errors and parse failures.
						ToastUtils.missWaitDialog();
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							// Only the string code "200" counts as success; any other value takes
							// the error branch, and a missing code key throws and lands in the
							// catch block.
							if ("200".equals(json.getString("code"))) {
								List<RechargeRecordEntity> rechargeRecordList = new ArrayList<RechargeRecordEntity>();
								// An empty data array gives resultOk with an empty list, not
								// resultErr.
								JSONArray arr = new JSONArray(json.getString("data"));
								for (int i = 0; i < arr.length(); i++) {//遍历充值记录
									JSONObject obj = arr.getJSONObject(i);
									RechargeRecordEntity entity = new RechargeRecordEntity();
									// getString throws if any record lacks one of these five keys,
									// so one malformed entry discards the whole page and ends in
									// resultErr; the server key "else" fills the remark field.
									entity.setId(obj.getString("id"));
									entity.setMoney(obj.getString("money"));
									entity.setOrdername(obj.getString("ordername"));
									entity.setRemark(obj.getString("else"));
									entity.setTime(obj.getString("overtime"));
									rechargeRecordList.add(entity);
								}
								if (httpReqEndListener != null) {
									httpReqEndListener.resultOk(rechargeRecordList);
								}
							} else {
								// 获取失败
								String errInfo = json.getString("info");
								// If the info key is absent, getString throws first, and the catch
								// block shows the parse-failure toast instead.
								ToastUtils.showToast(context, errInfo,
										2000);
								if (httpReqEndListener != null)
									httpReqEndListener.resultErr();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils
									.showToast(context, "获取充值记录" + ", " + "服务器数据解析失败",
											2000);
							if (httpReqEndListener != null)
								httpReqEndListener.resultErr();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failures show the generic connection error string and report
						// httpErr, never resultErr.
						ToastUtils.missWaitDialog();// 隐藏等待框
						ToastUtils.showToast(context, context.getResources()
								.getString(R.string.net_connect_err),
								2000);
						if (httpReqEndListener != null)
							httpReqEndListener.httpErr();
					}
				});
	}


	/**
	 * The signature covers only job, time and version. For time 1000 the signed text is
	 * "job=get_recharge_history&time=1000&version=1.0", and its MD5 is sent as key. Reading time
	 * once into a local keeps the signed value and the time parameter identical.
	 */
	private RequestParams getRequestParams(String name, String pwd, String lastordername) {
		long time = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("get_recharge_history");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "get_recharge_history");
		params.addBodyParameter("loginname", name);
		params.addBodyParameter("loginpwd", pwd);
		params.addQueryStringParameter("lastid", lastordername);
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version", "1.0");
		params.addQueryStringParameter("key",
				Md5Utils.Md5(sb.toString()));// 请求签名
		return params;
	}

	// 获取充值记录请求结束的监听器
	public interface HttpReqEndListener {
		public void resultOk(List<RechargeRecordEntity> rechargeRecordList);

		// 连接异常
		public void httpErr();

		// 返回错误或解析结果错误
		public void resultErr();
	}

	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

}
