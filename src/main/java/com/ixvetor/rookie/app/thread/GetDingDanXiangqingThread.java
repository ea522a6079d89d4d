/*
 * Fetches one order's details from the takeout API and turns the JSON reply into an
 * OrderInfoEntity for a listener. getOrderInfo builds signed parameters through getRequestParams
 * and posts them with xUtils HttpUtils. The anonymous callback shows and hides the wait dialog,
 * parses the reply, and reports through resultOk, resultErr or httpErr. If no listener is set,
 * toasts are the only outcome. The dialog flag is read when the request starts and the listener
 * when the reply arrives, so both setters must run before getOrderInfo.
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
import com.ixvetor.rookie.app.bean.OrderInfoEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取订单详情
 * 
 */
public class GetDingDanXiangqingThread {
	//请求完成的监听接口
	private HttpReqEndListener httpReqEndListener;
	//是否需要显示等待加载框
	private boolean isShowWaitDialog = true;
	private Context context;
	//应用的APPContext
	private AppContext appContext;
	/**
	 * 获取订单详情
	 * 
	 * @param context
	 *            上下文
	 */
	public GetDingDanXiangqingThread(Context context) {
		this.context = context;
		// The cast requires the application object to be an AppContext, or a ClassCastException is
		// thrown. The AppContext supplies the login name and password for each request.
		appContext = (AppContext) context.getApplicationContext();
	}
	/**
	 * 是否需要显示等待加载框
	 * 
	 * @param isShowWaitDialog
	 *            true 显示 false 不显示
	 */
	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}
	/**
	 * 获取订单详情
	 * 
	 * @param orderId
	 *            订单id
	 */
	public void getOrderInfo(String orderId) {
		RequestParams params = getRequestParams(orderId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.takeout.example/apis/app/?reqfrom=ANDROID",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						if (isShowWaitDialog == true) {
							ToastUtils.showWaitDialog(context, "加载中...", true);
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The dialog is closed before parsing, so it also closes when the reply
						// fails to parse.
						ToastUtils.missWaitDialog();
						try {
							//服务器返回的是json字符串,我们进行解析
							JSONObject json = new JSONObject(result);
							// 若服务器返回的消息编码是200,则业务操作成功
							if ("200".equals(json.getString("code"))) {
								// 获取服务器返回的data
								OrderInfoEntity orderInfo = new OrderInfoEntity();
								// Every key read with getString here, except data, is required. A
								// missing key throws JSONException, so the whole reply goes to the
								// catch branch and the listener never gets a partly filled entity.
								orderInfo.setAlltotal(json.getString("alltotal"));//合计
								orderInfo.setUsername(json.getString("username"));//下单者
								orderInfo.setMobile(json.getString("mobile"));//下单者电话
								orderInfo.setAddress(json.getString("address"));//收货地址
								orderInfo.setTime(json.getString("time"));//下单时间
								orderInfo.setPaytype(json.getString("paytype"));//支付方式
								orderInfo.setPaytime(json.getString("paytime"));//支付时间
								orderInfo.setState(json.getString("state"));//订单状态
								orderInfo.setRemark(json.getString("remark"));//其他备注
								// data is optional; when it is absent the order list is never set
								// on the entity.
								if(json.has("data")){
									orderInfo.setOrderList(json.getString("data"));//购买的商品列表
								}
								// genzong, like data, is stored as its raw JSON text rather than
								// parsed here.
								orderInfo.setGenZongList(json.getString("genzong"));//跟踪列表
								orderInfo.setArrivetime(json.getString("arrivetime"));//送到时间
								orderInfo.setSendtime(json.getString("sendtime"));//发送时间
								//判断结果是否正确处理
								if (httpReqEndListener != null) {
									httpReqEndListener.resultOk(orderInfo);
								}
							} else {
								// 获取info信息
								String errInfo = json.getString("info");
								// 给予提示用户
								ToastUtils.showToast(context, errInfo, 2000);
								// A non-200 code is a business error: the server's info text is
								// shown for two seconds and then resultErr runs. If info is also
								// missing, the catch branch handles the reply instead.
								if (httpReqEndListener != null) {
									httpReqEndListener.resultErr();
								}
							}
						} catch (JSONException e) {
							ToastUtils.showToast(context, "获取订单详情,服务器数据解析失败",
									2000);
							//判断结果是否正确处理
							if (httpReqEndListener != null) {
								httpReqEndListener.resultErr();
							}
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.missWaitDialog();
						// 给予提示用户
						ToastUtils.showToast(context, context.getResources()
								.getString(R.string.net_connect_err), 2000);
						//判断结果是否正确处理
						if (httpReqEndListener != null) {
							// Transport failures go to httpErr, separate from resultErr, so
							// callers can tell network trouble apart from server rejections.
							httpReqEndListener.httpErr();
						}
					}
				});
	}
	/**
	 * 设置请求结果的参数
	 * 
	 * @param orderId
	 *            订单id
	 * @return RequestParams 请求集合对象
	 */
	private RequestParams getRequestParams(String orderId) {
		// One timestamp feeds both the signed string and the time parameter, so the two always
		// match.
		long time = System.currentTimeMillis();
		// The key covers only job, time and version, in that order. For time 1000 the hashed text
		// is job=order_food_content&time=1000&version=1.0.
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("order_food_content");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "order_food_content");
		// Login name and password go in the body, while the other parameters go in the query
		// string. These two and ordername are not part of the key.
		params.addBodyParameter("loginname", appContext.getUserAgentname());
		params.addBodyParameter("loginpwd", appContext.userPwd);
		params.addQueryStringParameter("ordername", orderId);
		params.addQueryStringParameter("nopay", "");
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version",
				"1.0");
		params.addQueryStringParameter("key", Md5Utils.Md5(sb.toString()));
		return params;
	}
	/**
	 * 设置请求结果监听处理接口
	 * 
	 */
	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

	/**
	 * 类说明：请求服务器的监听，用来判断请求是否正常处理端
	 * 
	 */
	public interface HttpReqEndListener {
		// 返回结果正常则返回订单详情信息
		void resultOk(OrderInfoEntity orderInfo);

		// 返回结果错误
		void resultErr();

		// 请求不正常
		void httpErr();
	}
}
