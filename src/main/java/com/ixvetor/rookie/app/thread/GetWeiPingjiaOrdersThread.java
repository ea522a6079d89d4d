/*
 * Loads a page of ordered products still waiting for a rating, using login credentials read from
 * the shared AppContext rather than passed in. getWeiPinjiaList sends a signed POST built by
 * getRequestParams, and the callback turns the JSON data array into WeiPingjiaOrderEntity objects
 * for the listener. A reply whose count is "0" is reported through resultErr, so listeners see an
 * empty result as an error, not as an empty list. Set the listener and the dialog flag before
 * starting the request.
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
import com.ixvetor.rookie.app.bean.WeiPingjiaOrderEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWeiPingjiaOrdersThread {
	private Context context;
	private AppContext appContext;
	private boolean isShowWaitDialog = true;//是否显示等待提示框
	private HttpReqEndListener httpReqEndListener;//HTTP请求监听器
	
	public GetWeiPingjiaOrdersThread(Context context) {
		this.context = context;
		// The cast requires the application object to be an AppContext, whose stored credentials
		// getRequestParams reads later.
		this.appContext = (AppContext) context.getApplicationContext();
	}

	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	/**
	 * 获取未评价产品 PS:该方法为异步方法，可以监听返回结果
	 */
	public void getWeiPinjiaList(String lastid, String timesolt) {
		// lastid and timesolt are forwarded unchanged as query parameters and are not part of the
		// signature.
		RequestParams params = getRequestParams(lastid, timesolt);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.takeout.example/apis/app/?reqfrom=ANDROID", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						if (isShowWaitDialog)
							ToastUtils.showWaitDialog(context,"加载中...", true);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is dismissed on every reply, even when isShowWaitDialog was
						// false and none was shown.
						ToastUtils.missWaitDialog();// 隐藏等待框
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							if ("200".equals(json.getString("code"))) {
								// The count key is optional; without it the data array is parsed
								// directly.
								if (json.has("count")){
									String num = json.getString("count");
									// A numeric 0 also matches, since getString turns it into "0".
									// This path shows no toast and returns before data is read.
									if ("0".equals(num)) {//无订单时
										if (httpReqEndListener != null) {
											httpReqEndListener.resultErr();//如果无订单，就不返回订单信息
										}
										return;
									}
								}
								// If count is nonzero but data is missing or not an array, parsing
								// throws and the catch block reports resultErr.
								JSONArray arr = new JSONArray(json.getString("data"));
								
								List<WeiPingjiaOrderEntity> weipinjiaList = new ArrayList<WeiPingjiaOrderEntity>();
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									WeiPingjiaOrderEntity orderInfo = new WeiPingjiaOrderEntity();
									// Every record needs all seven keys; one missing key aborts
									// the whole list, so no partial result is delivered.
									orderInfo.setId(obj.getString("id"));
									orderInfo.setOrdername(obj.getString("ordername"));
									orderInfo.setProductid(obj.getString("productid"));
									orderInfo.setProductname(obj.getString("productname"));
									orderInfo.setSaleprice(obj.getString("saleprice"));
									orderInfo.setNum(obj.getString("num"));
									orderInfo.setImages(obj.getString("images"));
									weipinjiaList.add(orderInfo);
								}
								
								if (httpReqEndListener != null) {
									httpReqEndListener.resultOk(weipinjiaList);
								}
								
							} else {
								String errInfo = json.getString("info");
								ToastUtils.showToast(context, errInfo, 2000);
								if (httpReqEndListener != null)
									httpReqEndListener.resultErr();
							}
						} catch (JSONException e) {
							// The toast appears before resultErr, so a listener that shows its own
							// message will show it after this one.
							ToastUtils.showToast(context, "获取未评价产品" + "," + "服务器数据解析失败",
									2000);
							if (httpReqEndListener != null)
								httpReqEndListener.resultErr();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.missWaitDialog();// 隐藏等待框
						ToastUtils.showToast(
								context,
								context.getResources().getString(
										R.string.net_connect_err),
								2000);
						if (httpReqEndListener != null)
							httpReqEndListener.httpErr();
					}
				});
	}
	
	private RequestParams getRequestParams(String lastid, String timesolt) {
		long time = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("order_food_noscore");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "order_food_noscore");
		
		// Credentials are read from AppContext when the request is built, so they must be filled
		// in before this call. The signature covers only job, time and version, not these fields.
		params.addBodyParameter("loginname", appContext.getUserAgentname());
		params.addBodyParameter("loginpwd", appContext.userPwd);
		params.addQueryStringParameter("timesolt", timesolt);
		params.addQueryStringParameter("lastid", lastid);

		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version", "1.0");
		params.addQueryStringParameter("key", Md5Utils.Md5(sb.toString()));// 请求签名
		return params;
	}

	// 获取未评价产品请求结束的监听器
	public interface HttpReqEndListener {
		public void resultOk(List<WeiPingjiaOrderEntity> weipinjiaList);

		// 网络连接失败
		public void httpErr();

		// 获取失败或无数据
		public void resultErr();
	}

	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

}
