/*
 * Fetches coupons for the login stored in AppContext with one signed POST and hands them to a
 * listener as YouHuiQuanEntity objects. The constructor keeps the context and its AppContext.
 * getYouhuiQuanRequestParams reads the login name and password from that AppContext when
 * getYouHuiQuan builds the request. The reply is handled in an anonymous RequestCallBack, which
 * shows and dismisses a wait dialog, parses the data array and reports resultOk, resultErr or
 * httpErr. Nothing is cached.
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
import com.ixvetor.rookie.app.bean.YouHuiQuanEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取优惠券
 */
public class GetYouHuiQuanThread {

	private Context context;
	private AppContext appContext;
	
	/**
	 * Defaults to true, so a wait dialog appears unless setIsShowWaitDialog(false) is called
	 * first. onStart reads it when the request begins, so a change after that has no effect on the
	 * running request.
	 */
	private boolean isShowWaitDialog = true;
	private HttpReqEndListener httpReqEndListener;
	
	public GetYouHuiQuanThread(Context context) {
		this.context = context;
		// The application object must be an AppContext, or this cast throws ClassCastException.
		appContext = (AppContext) context.getApplicationContext();
	}
	
	/**
	 * 设置是否显示dialog
	 * */
	public void setIsShowWaitDialog(boolean isShowWaitDialog){
		this.isShowWaitDialog = isShowWaitDialog;
	}
	
	/**
	 * 获取优惠券
	 */
	public void getYouHuiQuan() {
		
		RequestParams youhuiRequestParams = getYouhuiQuanRequestParams();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/apis/app/?reqfrom=ANDROID", youhuiRequestParams, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if(isShowWaitDialog){
					ToastUtils.showWaitDialog(context, "加载中...", true);
				}
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is dismissed before parsing, so it closes on success, server error
				// and parse failure alike.
				ToastUtils.missWaitDialog();
				String result = responseInfo.result;
				try {
					JSONObject json = new JSONObject(result);
					// Only code "200" counts as success. Any other value shows the info text and
					// reports resultErr. A missing code or info key throws JSONException, which
					// also ends in resultErr.
					if("200".equals(json.getString("code"))){
						//优惠券
						JSONArray jsonArray = new JSONArray(json.getString("data"));
						
						List<YouHuiQuanEntity> infoList = new ArrayList<YouHuiQuanEntity>();
						// Every item needs all seven keys, id through min_money. One missing key
						// aborts the whole list through JSONException, so resultOk receives either
						// every coupon or is not called. An empty data array reports an empty
						// list.
						for(int i=0;i<jsonArray.length();i++){
							YouHuiQuanEntity info = new YouHuiQuanEntity();
							JSONObject itemObj = (JSONObject) jsonArray.get(i);
							
							info.setId(itemObj.getString("id"));
							info.setTitle(itemObj.getString("title"));
							info.setMoney(itemObj.getString("money"));
							info.setTime_add(itemObj.getString("time_add"));
							info.setTime_start(itemObj.getString("time_start"));
							info.setTime_end(itemObj.getString("time_end"));
							info.setMin_money(itemObj.getString("min_money"));
							infoList.add(info);
						}
						if(null != httpReqEndListener){
							httpReqEndListener.resultOk(infoList);
						}
						return;
					}else{
						String errInfo = json.getString("info");
						ToastUtils.showToast(context, errInfo, 2 * 1000);
						if(null != httpReqEndListener){
							httpReqEndListener.resultErr();
						}
					}
				} catch (JSONException e) {
					ToastUtils.showToast(context, "获取优惠券,服务器数据解析失败", 2 * 1000);
					if(null != httpReqEndListener){
						httpReqEndListener.resultErr();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.missWaitDialog();
				// Transport failures report httpErr, so the listener can tell them apart from
				// payload problems reported by resultErr.
				ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err),  2 * 1000);
				if(null != httpReqEndListener){
					httpReqEndListener.httpErr();
				}
			}

		});
	}
	/**
	 * 获取优惠券请求参数
	 */
	private RequestParams getYouhuiQuanRequestParams() {
		//时间戳
		long time = System.currentTimeMillis();
		// 拼凑加密字符串
		StringBuffer keyStr = new StringBuffer();
		// Only job, time and version form the signed string. With time 1234 it is
		// job=get_coupon&time=1234&version=1.0, and the login values are not part of it.
		keyStr.append("job=").append("get_coupon").append("&time=").append(time).append("&version=").append("1.0");
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "get_coupon");
		// loginname and loginpwd go in the body, while every other parameter goes in the query
		// string. They are read from AppContext here, so they reflect the login current when
		// getYouHuiQuan is called.
		params.addBodyParameter("loginname", appContext.getUserAgentname());
		params.addBodyParameter("loginpwd", appContext.userPwd);
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version", "1.0");
		params.addQueryStringParameter("key",Md5Utils.Md5(keyStr.toString()));
		return params;
	}

	/**
	 * 获取优惠券请求结束之后的回调接口
	 */
	public interface HttpReqEndListener {
		public void resultErr();
		public void httpErr();
		public void resultOk(List<YouHuiQuanEntity> infoList);
	}
	
	/**
	 * 设置请求响应接口的监听
	 * 
	 * @param listener
	 */
	public void setHttpReqEndListener(HttpReqEndListener listener) {
		this.httpReqEndListener = listener;
	}
}
