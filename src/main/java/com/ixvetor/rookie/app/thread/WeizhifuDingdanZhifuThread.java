/*
 * Pays an existing unpaid order by posting an "order_notpay_topay" request on a BaseUrlConnThread
 * and then acting on the server's reply according to the payment method. The String overload of
 * zhifu maps a pay-type name to a flag from DingdanZhifuThread.ZHIFU_FLAG. The int overload builds
 * the signed parameters, which also records the pay way on AppContext, and starts the request. On
 * a "200" reply the fields are copied into an OrderInfoEntity stored on AppContext. The UI thread
 * then reports balance success, launches Alipay and forwards its status, or sends a WeChat pay
 * request. setIsShowWaitDialog must be called before zhifu, while the listener is read only when
 * the reply arrives.
 */
package com.ixvetor.rookie.app.thread;

import android.app.Activity;
import android.content.Context;

import com.rallevel.takeout.R;
import com.rallevel.takeout.wxapi.WeiXinPay;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.alipay.AlipayUtils;
import com.ixvetor.rookie.app.bean.OrderInfoEntity;
import com.ixvetor.rookie.app.bean.WeiXinPayEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未支付订单支付:余额支付成功时回调yueResultOk，支付宝回调支付结果码，微信只发起支付请求
 */
public class WeizhifuDingdanZhifuThread {
	private Context context;
	private Activity activity;
	/**
	 * Read only at the start of zhifu(int, String), so changing it during a request has no effect
	 * on that request.
	 */
	private boolean isShowWaitDialog = false;
	private HttpReqEndListener httpReqEndListener;
	private AppContext appContext;

	public WeizhifuDingdanZhifuThread(Context context, Activity activity) {
		this.activity = activity;
		this.context = context;
		// The application object must be an AppContext or this cast throws ClassCastException.
		this.appContext = (AppContext) context.getApplicationContext();
	}

	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	public void zhifu(String payTypeFlag, String orderNo) {
		// "Balance" keeps 0, which the later branches treat as balance only if ZHIFU_FLAG[0] is 0.
		// "Alipay" maps to ZHIFU_FLAG[1], and "Weixin" or any other string, including null, maps
		// to ZHIFU_FLAG[2].
		int zhifuFlag = 0;
		if (!"Balance".equals(payTypeFlag)) {
			if ("Alipay".equals(payTypeFlag)) {
				zhifuFlag = DingdanZhifuThread.ZHIFU_FLAG[1];
			} else {
				zhifuFlag = DingdanZhifuThread.ZHIFU_FLAG[2];
			}
		}
		zhifu(zhifuFlag, orderNo);
	}

	public void zhifu(final int zhifuFlag, final String orderNo) {
		// The dialog is not cancellable; it is dismissed in httpOk, or in httpErr on the UI
		// thread.
		if (isShowWaitDialog) {
			ToastUtils.showWaitDialog(context, "提交中...", false);
		}

		BaseUrlConnThread urlConn = new BaseUrlConnThread();
		urlConn.setUrl("https://www.takeout-app.example/apis/app/?reqfrom=ANDROID");

		// Besides returning the parameters, this sets the app-wide pay way as a side effect.
		NameValuePair[] data = getRequestParams(zhifuFlag, orderNo);

		urlConn.setUrlData(data);

		urlConn.setHttpListener(new BaseUrlConnThread.HttpListener() {

			@Override
			public void httpOk(String rawResult) {
				ToastUtils.missWaitDialog();

				try {
					final JSONObject result = new JSONObject(rawResult);
					// The code must be the JSON string "200"; a numeric 200 parses to an Integer
					// and takes the error branch. The context must be an Activity for the
					// runOnUiThread casts below.
					if (!"200".equals(result.get("code"))) {
						final String errorInfo = result.getString("info");
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								ToastUtils.showToast(context, errorInfo, 1000);
							}
						});
					} else {
						// Filled only in the WeChat branch; for the other methods it stays empty
						// and is never used.
						final WeiXinPayEntity weixinPay = new WeiXinPayEntity();
						final OrderInfoEntity newOrderCache = new OrderInfoEntity();
						newOrderCache.setPayTypeFlag(zhifuFlag);
						String zhifubaoInfoTmp = "";
						// Each method reads different keys. Balance reads alltotal and
						// ordername_show and takes the order id from the caller. Alipay reads only
						// "str", the order string passed to the SDK, and ordername_show. WeChat
						// takes the order id from the server's "ordername" plus the signing
						// fields. A missing key throws JSONException and ends in the parse-error
						// toast.
						if (DingdanZhifuThread.ZHIFU_FLAG[0] == zhifuFlag) {
							newOrderCache.setAlltotal(result
									.getString("alltotal"));
							newOrderCache.setOrderId(orderNo);
							newOrderCache.setPaytype("账户余额");
							newOrderCache.setOrderName(result
									.getString("ordername_show"));
							newOrderCache.setPayTypeRequestParam("Balance");
						} else if (DingdanZhifuThread.ZHIFU_FLAG[1] == zhifuFlag) {
							zhifubaoInfoTmp = result.getString("str");
							newOrderCache.setOrderName(result
									.getString("ordername_show"));
							newOrderCache.setPaytype("支付宝");
							newOrderCache.setPayTypeRequestParam("Alipay");
						} else {
							newOrderCache.setAlltotal(result
									.getString("alltotal"));
							newOrderCache.setOrderId(result
									.getString("ordername"));
							newOrderCache.setPaytype("微信");
							newOrderCache.setOrderName(result
									.getString("ordername_show"));
							newOrderCache.setPayTypeRequestParam("Weixin");

							weixinPay.setAppid(result.getString("appid"));
							weixinPay.setPartnerid(result
									.getString("partnerid"));
							weixinPay.setNoncestr(result.getString("noncestr"));
							weixinPay.setMpackage(result.getString("package"));
							weixinPay.setPrepayid(result.getString("prepayid"));
							weixinPay.setTimestamp(result
									.getString("timestamp"));
							weixinPay.setSign(result.getString("sign"));
						}
						// The cache is stored before the UI-thread work, so listeners and payment
						// callbacks can already read the new order.
						appContext.setNewOrder(newOrderCache);
						// A final copy is needed because the anonymous Runnable below can only
						// capture final locals.
						final String zhifubaoInfo = zhifubaoInfoTmp;
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {

								if (DingdanZhifuThread.ZHIFU_FLAG[0] == zhifuFlag) {
									// Balance is marked paid as soon as the server answers "200",
									// with no further check on the client.
									appContext.setPaySuccess(true);
									if (httpReqEndListener != null) {
										httpReqEndListener.yueResultOk();
									}
								} else if (DingdanZhifuThread.ZHIFU_FLAG[1] == zhifuFlag) {
									// The SDK is started with the Activity field, not the Context
									// used elsewhere.
									AlipayUtils alipay = new AlipayUtils(
											activity);
									alipay.setResultListener(new AlipayUtils.ResultListener() {
										@Override
										public void result(String resultStatus) {
											// 判断resultStatus 为非"9000"则代表
											// 可能支付失败
											// "9000"代表支付成功
											if ("9000".equals(resultStatus)) {
												appContext.setPaySuccess(true);
											} else {
												appContext.setPaySuccess(false);
											}
											// The status is forwarded whether or not it is "9000",
											// after the success flag has been set.
											if (httpReqEndListener != null) {
												httpReqEndListener
														.alipayResultOk(resultStatus);
											}
										}
									});
									alipay.goAlipay(zhifubaoInfo);
								} else {
									// No listener method is called for WeChat; its outcome is not
									// reported back through this class.
									WeiXinPay thread = new WeiXinPay(context,
											weixinPay);
									thread.sendPayReq(weixinPay);
								}
							}

						});
					}
				} catch (JSONException e) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							ToastUtils.showToast(context, "未支付订单支付，服务器数据解析错误",
									1000);
						}
					});
					e.printStackTrace();
				}

			}

			@Override
			public void httpErr(String errInfo) {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						ToastUtils.missWaitDialog();
						ToastUtils.showToast(context, context.getResources()
								.getString(R.string.net_connect_err), 1000);
					}
				});
			}

		});

		urlConn.start();
	}

	/**
	 * The key is the MD5 of "job=order_notpay_topay&time=<ms>&version=1.0". For time 123 the
	 * hashed text is "job=order_notpay_topay&time=123&version=1.0". The same timestamp goes into
	 * the "time" parameter, so the server can recompute the key.
	 */
	private NameValuePair[] getRequestParams(int zhifuFlag, String orderNo) {

		String paytype;
		if (DingdanZhifuThread.ZHIFU_FLAG[0] == zhifuFlag) {
			paytype = "Balance";
			appContext.setPayWay("余额支付");
		} else {
			if (DingdanZhifuThread.ZHIFU_FLAG[1] == zhifuFlag) {
				paytype = "Alipay";
				appContext.setPayWay("支付宝");
			} else {
				paytype = "Weixin";
				appContext.setPayWay("微信");
			}
		}
		
		long timestamp = System.currentTimeMillis();
		
		StringBuffer keySB = new StringBuffer();
		keySB.append("job=").append("order_notpay_topay").append("&")
		.append("time=").append(timestamp).append("&")
		.append("version=").append("1.0");

		NameValuePair[] data = 					
				new NameValuePair[] { 
				new BasicNameValuePair("job", "order_notpay_topay"),
				new BasicNameValuePair("loginname", appContext.getUserAgentname()),
				new BasicNameValuePair("loginpwd", appContext.userPwd),
				new BasicNameValuePair("ordername", orderNo),
				new BasicNameValuePair("time", timestamp + ""), 
				new BasicNameValuePair("paytype", paytype), 
				new BasicNameValuePair("version", "1.0"), 
				new BasicNameValuePair("key", 
						Md5Utils.Md5(keySB.toString())), 
				};

		return data;
	}

	/**
	 * Replaces any earlier listener; null turns off the callbacks, because every call site checks
	 * for null.
	 */
	public void setHttpReqEndListener(HttpReqEndListener listener) {
		this.httpReqEndListener = listener;
	}

	/**
	 * In this class only yueResultOk and alipayResultOk are ever invoked.
	 */
	public interface HttpReqEndListener {
		void yueResultOk();

		void alipayResultOk(String resultStatus);

		void resultErr();

		void httpErr();
	}

}
