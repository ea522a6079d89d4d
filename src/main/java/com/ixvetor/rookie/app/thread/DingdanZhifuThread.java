/*
 * Submits the shopping cart as an order to the shop server on a BaseUrlConnThread, then acts on
 * the reply according to the chosen payment method. getRequestParams builds the form. It holds one
 * group of keys per cart item, then the user, default address, coupon and pay type, plus an MD5
 * signature, and it records the payment method's display name in AppContext. The reply handler
 * parses the JSON, marks unavailable cart items, and stores a new OrderInfoEntity in AppContext.
 * On the UI thread it then either completes a balance or cash-on-delivery order or hands off to
 * Alipay or WeChat Pay. Outcomes reach the caller only through the HttpReqEndListener, which is
 * read when the reply arrives; when it is null the callbacks are skipped.
 */
package com.ixvetor.rookie.app.thread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rallevel.takeout.R;
import com.rallevel.takeout.wxapi.WeiXinPay;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.alipay.AlipayUtils;
import com.ixvetor.rookie.app.bean.ContactEntity;
import com.ixvetor.rookie.app.bean.GouwuCheCache;
import com.ixvetor.rookie.app.bean.OrderInfoEntity;
import com.ixvetor.rookie.app.bean.WeiXinPayEntity;
import com.ixvetor.rookie.app.ui.ManageAddressActivity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DingdanZhifuThread {
    
    /**
     * Each entry's value equals its index. Every branch in this class compares zhifuFlag with an
     * entry here, and getRequestParams sends any value other than 0–2 as "After".
     */
    public static final int[] ZHIFU_FLAG = new int[4];//{余额支付,支付宝支付,微信支付,货到付款}
    
    static{
        ZHIFU_FLAG[0] = 0;
        ZHIFU_FLAG[1] = 1;
        ZHIFU_FLAG[2] = 2;
        ZHIFU_FLAG[3] = 3;
    }
    private Context context;
    private Activity activity;
    private HttpReqEndListener httpReqEndListener;
    private AppContext appContext;
    
    /**
     * context is later cast to Activity to call runOnUiThread, so it must be an Activity. Cart,
     * address, coupon, credential and order state are all read from or written to appContext.
     */
    public DingdanZhifuThread(Context context,Activity activity){
        this.context = context;
        this.activity = activity;
        appContext = (AppContext)context.getApplicationContext();
    }
    
    /**
     * Defaults to true. Set it to false before buyFood to submit without the wait dialog;
     * missWaitDialog is still called when the reply arrives.
     */
    private boolean isShowWaitDialog = true;
    
    public void setIsShowWaitDialog(boolean isShowWaitDialog){
    	this.isShowWaitDialog = isShowWaitDialog;
    }
    
    /**
     * Returns right after starting the request. kid is passed through unchanged as the "kid" form
     * field, and zhifuFlag selects both the pay type sent and how the reply is handled.
     */
    public void buyFood (String kid,final int zhifuFlag,String arriveTime,String remark){
    	if(this.isShowWaitDialog){
    		ToastUtils.showWaitDialog(context, "提交中...", false);
    	}
    	BaseUrlConnThread urlThread = new BaseUrlConnThread();
    	urlThread.setUrl("https://www.shop.example/apis/app/?reqfrom=ANDROID");
    	NameValuePair[] urlData = getRequestParams(kid, zhifuFlag,arriveTime,remark);
    	urlThread.setUrlData(urlData);
    	urlThread.setHttpListener(new BaseUrlConnThread.HttpListener() {
			@Override
			public void httpOk(String result) {
				ToastUtils.missWaitDialog();
				try{
					// The pay type is recorded before parsing, so the error path and the success
					// path share this order object.
					final OrderInfoEntity newOrderCache = new OrderInfoEntity();
					newOrderCache.setPayTypeFlag(zhifuFlag);
					JSONObject json = new JSONObject(result);
					// The code is compared as a string. Any value other than "200" is a rejection
					// whose "info" text is shown or used to choose the branch.
					if(!"200".equals(json.getString("code"))){
						//服务器端验证出现错误
						final String info = json.getString("info");
						// An address outside the delivery range shows a 3-second toast, reports
						// resultErr, and opens ManageAddressActivity with the "jies" extra set to
						// true.
						if(info.contains("该地址不在配送范围之内")){
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showToast(context, info, 3000);
								}
							});
							if(httpReqEndListener != null)httpReqEndListener.resultErr();
							Intent intent = new Intent(DingdanZhifuThread.this.context, ManageAddressActivity.class);
							intent.putExtra("jies", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else{
							// productidclose is a comma-separated list of ids; for example "12,15"
							// marks the cart items with ids 12 and 15 as not for sale. The early
							// return skips the info toast and the productidnostock check, so when
							// both lists are present only this one is applied.
							if(json.has("productidclose")){
								String closeIds = json.getString("productidclose");
								if(!StringUtils.isEmpty(closeIds)){
									String[] ids = closeIds.split(",");
									for(GouwuCheCache item : appContext.getGouwuCheList()){
										for(int i = 0;i<ids.length;i++){
											if(item.getId().equals(ids[i])){
												item.setNoSale(true);
												break;
											}
										}
									}
									if(httpReqEndListener != null)httpReqEndListener.noStock();
									return;
								}
							}
							// This works the same way as the closed-product list, but it marks
							// items as out of stock. Both cases are reported through noStock.
							if(json.has("productidnostock")){
								String nostockIds = json.getString("productidnostock");
								if(!StringUtils.isEmpty(nostockIds)){
									String[] ids = nostockIds.split(",");
									for(GouwuCheCache item : appContext.getGouwuCheList()){
										for(int i = 0;i<ids.length;i++){
											if(item.getId().equals(ids[i])){
												item.setNoStock(true);
												break;
											}
										}
									}
									if(httpReqEndListener != null)httpReqEndListener.noStock();
									return;
								}
							}
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showToast(context, info, 1000);
								}
							});
							//如果是余额支付出现错误，则还需要有订单信息显示
							if(json.has("ordername_show")){
							    if(ZHIFU_FLAG[0] == zhifuFlag){//余额支付，正常提示成功，错误提示失败
			                        newOrderCache.setAlltotal(appContext.getGouwucheTotalPriceWithYouhui()+"");
			                        newOrderCache.setOrderId(json.getString("ordername_show"));
			                        newOrderCache.setPaytype("账户余额");
			                        newOrderCache.setOrderName(json.getString("ordername_show"));
			                        appContext.setPaySuccess(false);
			                        appContext.setNewOrder(newOrderCache);
			                        if(httpReqEndListener != null)httpReqEndListener.yueResultErr();
			                    }
								// For a balance payment both yueResultErr and then resultErr fire,
								// so listeners see both callbacks.
								if(httpReqEndListener != null)httpReqEndListener.resultErr();
							}else{
								if(httpReqEndListener != null)httpReqEndListener.resultErr();
							}
						}
					}else{
					    // The fields read depend on the method. Alipay and WeChat take the total
					    // and order id from the server ("alltotal", "ordername"). Balance and cash
					    // on delivery use the local cart total after coupon, and use
					    // ordername_show as both id and name. A missing key throws JSONException,
					    // which the catch below handles.
					    final WeiXinPayEntity weixinPay = new WeiXinPayEntity();
					    String zhifuBaoInfoTmp = "";
					    // 创建最新的订单
		                if(ZHIFU_FLAG[0] == zhifuFlag){
		                	newOrderCache.setAlltotal(appContext.getGouwucheTotalPriceWithYouhui()+"");
		                    newOrderCache.setOrderId(json.getString("ordername_show"));
		                    newOrderCache.setPaytype("账户余额");
		                    newOrderCache.setOrderName(json.getString("ordername_show"));
		                }else if(ZHIFU_FLAG[1] == zhifuFlag){
		                	// "str" is the order string later passed to AlipayUtils.goAlipay.
		                	zhifuBaoInfoTmp = json.getString("str");
		                	newOrderCache.setOrderName(json.getString("ordername_show"));
		                	newOrderCache.setAlltotal(json.getString("alltotal"));
		                    newOrderCache.setOrderId(json.getString("ordername"));
		                    newOrderCache.setPaytype("支付宝");
		                }else if(ZHIFU_FLAG[2] == zhifuFlag){
		                	newOrderCache.setAlltotal(json.getString("alltotal"));
		                    newOrderCache.setOrderId(json.getString("ordername"));
		                    newOrderCache.setPaytype("微信");
		                    newOrderCache.setOrderName(json.getString("ordername_show"));
		                    weixinPay.setAppid(json.getString("appid"));
		                    weixinPay.setPartnerid(json.getString("partnerid"));
		                    weixinPay.setNoncestr(json.getString("noncestr"));
		                    weixinPay.setMpackage(json.getString("package"));
		                    weixinPay.setPrepayid(json.getString("prepayid"));
		                    weixinPay.setTimestamp(json.getString("timestamp"));
		                    weixinPay.setSign(json.getString("sign"));
		                }else if(ZHIFU_FLAG[3] == zhifuFlag){
		                	newOrderCache.setAlltotal(appContext.getGouwucheTotalPriceWithYouhui()+"");
		                    newOrderCache.setOrderId(json.getString("ordername_show"));
		                    newOrderCache.setPaytype("货到付款");
		                    newOrderCache.setOrderName(json.getString("ordername_show"));
		                }
		                // The order is stored before any payment starts, so it is already in
		                // AppContext when the listener callbacks run.
		                appContext.setNewOrder(newOrderCache);
		                // A final copy is needed because the anonymous Runnable below captures it.
		                final String zhifuBaoInfo = zhifuBaoInfoTmp;
		                ((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 具体支付
								if(ZHIFU_FLAG[0] == zhifuFlag){
									appContext.setPaySuccess(true);
									if(httpReqEndListener != null)httpReqEndListener.yueResultOk();
								}else if(ZHIFU_FLAG[3] == zhifuFlag){
									appContext.setPaySuccess(true);
									if(httpReqEndListener != null)httpReqEndListener.AfterResultOk();
								}else if(ZHIFU_FLAG[1] == zhifuFlag){
					                AlipayUtils alipay = new AlipayUtils(activity);
					                alipay.setResultListener(new AlipayUtils.ResultListener() {
										@Override
										public void result(String resultCode) {
											// Only result code "9000" marks the order as paid. The
											// listener receives the raw code either way.
											if("9000".equals(resultCode)){
												appContext.setPaySuccess(true);
											}else{
												appContext.setPaySuccess(false);
											}
											if(httpReqEndListener != null)httpReqEndListener.alipayResultOk(resultCode);
										}
									});
					                alipay.goAlipay(zhifuBaoInfo);
					            }else{
					            	appContext.weixinPayNeedToTishi = true;
					            	if(httpReqEndListener != null)httpReqEndListener.weixinPay();
					            	new WeiXinPay(context, weixinPay).sendPayReq(weixinPay);
					            }
							}
						});
					}
					
				}catch(JSONException e){
					// A reply that is not valid JSON, or lacks an expected key, ends with a toast
					// and resultErr.
					e.printStackTrace();
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(context, "订单结算，服务器返回数据错误", 1000);
							if(httpReqEndListener != null)httpReqEndListener.resultErr();
						}
					});
				}
			}
			
			@Override
			public void httpErr(String errorInfo) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The wait dialog is dismissed here on the UI thread before the network
						// error toast is shown.
						ToastUtils.missWaitDialog();
						ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err), 1000);
						if(httpReqEndListener != null)httpReqEndListener.httpErr();
					}
				});
			}
		});
		urlThread.start();
    }
    
    /**
     * Besides building the form, this stores the payment method's display name in AppContext
     * through setPayWay. Cart fields come first. For example, a two-item cart yields data[0][id],
     * data[0][num], data[0][is_compound], data[1][id], data[1][num] and data[1][is_compound],
     * followed by 18 fixed pairs, 24 in total.
     */
    public NameValuePair[] getRequestParams (String kid,int zhifuFlag,String arriveTime,String remark){
    	String paytype = "";
    	if(ZHIFU_FLAG[0] == zhifuFlag){
    		paytype = "Balance";
    		appContext.setPayWay("余额支付");
    	}else if(ZHIFU_FLAG[1] == zhifuFlag){
    		paytype = "Alipay";
    		appContext.setPayWay("支付宝");
    	}else if(ZHIFU_FLAG[2] == zhifuFlag){
    		paytype = "Weixin";
    		appContext.setPayWay("微信");
    	}else{
    		paytype = "After";
    		appContext.setPayWay("货到付款");
    	}
		// The default address and the current coupon object are dereferenced below, so both must
		// be present; a null either way throws NullPointerException.
		ContactEntity contact = appContext.getDefaultRecvAddress();
		List<GouwuCheCache> gouwuChe = appContext.getGouwuCheList();
		List<NameValuePair> urlDataTmp = new ArrayList<NameValuePair>();
		for(int i = 0;i<gouwuChe.size();i++){
			GouwuCheCache item = gouwuChe.get(i);
			StringBuffer idKey = new StringBuffer();
			idKey.append("data[").append(i).append("][id]");
			StringBuffer numKey = new StringBuffer();
			numKey.append("data[").append(i).append("][num]");
			urlDataTmp.add(new BasicNameValuePair(idKey.toString(), item.getId()));
			urlDataTmp.add(new BasicNameValuePair(numKey.toString(), item.getCount()+""));
			StringBuffer is_compoundSb = new StringBuffer();
			is_compoundSb.append("data[").append(i).append("][is_compound]");
			String isCompound = "0";
			// is_compound is sent as "1" or "0" rather than as a boolean string.
			if(item.getInfo().isIs_compound())isCompound = "1";
			urlDataTmp.add(new BasicNameValuePair(is_compoundSb.toString(), isCompound));
		}
		// The signature is the MD5 of "job=food&time=<ms>&version=1.0". For example, time
		// 1700000000000 gives the MD5 of "job=food&time=1700000000000&version=1.0". The same time
		// and version are also sent as separate fields.
		long time = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("job=").append("food")
		.append("&time=").append(time)
		.append("&version=").append("1.0")
		;
		NameValuePair[] urlData = {
				new BasicNameValuePair("job", "food"),
				new BasicNameValuePair("kid", kid),
				new BasicNameValuePair("loginname", appContext.getUserAgentname()),
				new BasicNameValuePair("loginpwd", appContext.userPwd),
				new BasicNameValuePair("common_contact_id", contact.getId()),
				new BasicNameValuePair("lon", contact.getLon()),
				new BasicNameValuePair("lat", contact.getLat()),
				new BasicNameValuePair("mobile", contact.getMobile()),
				new BasicNameValuePair("address", contact.getAddress()),
				new BasicNameValuePair("username", contact.getUsername()),
				new BasicNameValuePair("iscoupon", appContext.isUseYouHuiQuan()),
				new BasicNameValuePair("couponnum", appContext.getNowUseingYouHuiQuan().getId()),
				new BasicNameValuePair("paytype", paytype),
				new BasicNameValuePair("arrivetime", arriveTime),
				new BasicNameValuePair("remark", remark),
				//做签名用
				new BasicNameValuePair("time", time+""),
				new BasicNameValuePair("version", "1.0"),
				new BasicNameValuePair("key", Md5Utils.Md5(sb.toString()))
		};
		// The fixed fields are appended after the per-item fields.
		for(int i = 0;i<urlData.length;i++){
			urlDataTmp.add(urlData[i]);
		}
		return urlDataTmp.toArray(new NameValuePair[urlDataTmp.size()]);
    }

	public interface HttpReqEndListener{
		public void yueResultOk();
		public void weixinPay();
		public void AfterResultOk();
		public void alipayResultOk(String resultCode);
		public void yueResultErr();
		public void resultErr();
		public void httpErr();
		public void noStock();
	}
	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener){
		this.httpReqEndListener = httpReqEndListener;
	}
    
}
