/*
 * Issues three kinds of signed POST requests for groups, classes and item lists, and reports them
 * through one shared listener. getOrderKindList fetches groups that each carry a nested list, and
 * getItemList fetches the list for one class. getClsList fetches the classes for a kid and
 * immediately chains getItemList for the first class. Every successful reply is saved whole to its
 * own shared-preferences file before parsing, and each callback dismisses the wait dialog and
 * makes at most one listener call. Success arrives as resultOk for groups and classes and as
 * resultNodeOk for item lists, but resultErr and httpErr do not say which request ended.
 */
package com.ixvetor.rookie.app.thread;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallevel.takeout.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixvetor.rookie.app.bean.OrderEntity;
import com.ixvetor.rookie.app.bean.OrderTypeEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 获取预览菜单信息，包括类别以及类别下的列表
 * 
 */ 
public class GetYuLanInfoThread {

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * Defaults to false here, so no wait dialog appears unless setIsShowWaitDialog(true) is
	 * called. Each request reads it in onStart, so a change affects requests started afterwards,
	 * including the chained getItemList.
	 */
	private boolean isShowWaitDialog = false;
	private HttpReqEndListener httpReqEndListener;

	/**
	 * 构造方法
	 */
	public GetYuLanInfoThread(Context context) {
		this.context = context;
	}

	/**
	 * 设置是否显示dialog
	 * 
	 * */
	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}
	
	/**
	 * The id argument is sent as the kid parameter of a job getlist request. Each element of the
	 * reply's data array becomes one group with a name, a count and a nested list.
	 */
	public void getOrderKindList(String id) {
		
		RequestParams params = getRequestParams(id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/apis/app/?reqfrom=ANDROID", params, new RequestCallBack<String>() {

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
				String result = responseInfo.result;
				// The dialog is dismissed before parsing, so it closes on success, server error
				// and parse failure alike.
				ToastUtils.missWaitDialog();
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					if("200".equals(jsonObj.getString("code"))){
						//预览菜单
						SharedPreferences spStore = context.getSharedPreferences("yulanInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = spStore.edit();
						edit.putString("info", result);
						edit.commit();

						List<OrderTypeEntity> orderKindListTmp = new ArrayList<OrderTypeEntity>();
						JSONArray jsonArr = new JSONArray(jsonObj.getString("data"));
						for (int i=0; i < jsonArr.length(); i++){
							JSONObject itemObj = jsonArr.getJSONObject(i);
							OrderTypeEntity orderType = new OrderTypeEntity();
							orderType.setName(itemObj.getString("name"));
							orderType.setCount(itemObj.getString("count"));
							// The nested data array is passed on as a string, and any conversion
							// into orders happens inside OrderTypeEntity.setOrderList.
							orderType.setOrderList(itemObj.getString("data"));

							orderKindListTmp.add(orderType);
						}
						
						if(null != httpReqEndListener){
							httpReqEndListener.resultOk(orderKindListTmp);
						}
						return;
					}else{
						String errInfo = jsonObj.getString("info");
						ToastUtils.showToast(context, errInfo, 2 * 1000);
						if(null != httpReqEndListener){
							httpReqEndListener.resultErr();
						}
					}
				} catch (JSONException e) {
					ToastUtils.showToast(context, "获取预览菜单,服务器数据解析失败", 1000);
					if(null != httpReqEndListener){
						httpReqEndListener.resultErr();
					}
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.missWaitDialog();
				ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err),  2 * 1000);
				if(null != httpReqEndListener){
					httpReqEndListener.httpErr();
				}
			}

		});
	}
	
	
	/**
	 * kid is final because the callback reuses it when it chains getItemList for the first class.
	 */
	public void getClsList(final String kid) {
		
		RequestParams params = getAllClass(kid);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/apis/app/?reqfrom=ANDROID", params, new RequestCallBack<String>() {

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
				String result = responseInfo.result;
				ToastUtils.missWaitDialog();
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					if("200".equals(jsonObj.getString("code"))){
						//类别缓存
						SharedPreferences spStore = context.getSharedPreferences("itemClass", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = spStore.edit();
						edit.putString("info", result);
						edit.commit();
						
						List<OrderTypeEntity> orderKindListTmp = new ArrayList<OrderTypeEntity>();
						JSONArray jsonArr = new JSONArray(jsonObj.getString("data"));
						for (int i=0; i < jsonArr.length(); i++){
							JSONObject itemObj = jsonArr.getJSONObject(i);
							OrderTypeEntity orderType = new OrderTypeEntity();
							orderType.setName(itemObj.getString("name"));
							orderType.setClsid(itemObj.getString("id"));
							// 第一个类别的列表立即加载
							if(0 == i){
								getItemList(kid, itemObj.getString("id"), "");
							}
							orderKindListTmp.add(orderType);
						}
						if(null != httpReqEndListener){
							httpReqEndListener.resultOk(orderKindListTmp);
						}
						return;
					}else{
						String errInfo = jsonObj.getString("info");
						ToastUtils.showToast(context, errInfo, 2 * 1000);
						if(null != httpReqEndListener){
							httpReqEndListener.resultErr();
						}
					}
				} catch (JSONException e) {
					ToastUtils.showToast(context, "获取预览菜单,服务器数据解析失败", 1000);
					if(null != httpReqEndListener){
						httpReqEndListener.resultErr();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.missWaitDialog();
				ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err),  2 * 1000);
				if(null != httpReqEndListener){
					httpReqEndListener.httpErr();
				}
			}

		});
	}
	
	/**
	 * Fetches the list for class tid under kid, passing lastid through unchanged. getClsList calls
	 * it with an empty lastid. Success goes to resultNodeOk, not resultOk.
	 */
	public void getItemList(String kid, String tid, String lastid) {
		
		RequestParams params = getItems(kid, tid, lastid);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/apis/app/?reqfrom=ANDROID", params, new RequestCallBack<String>() {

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
				String result = responseInfo.result;
				ToastUtils.missWaitDialog();
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					if("200".equals(jsonObj.getString("code"))){
						//列表缓存
						SharedPreferences spStore = context.getSharedPreferences("itemInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = spStore.edit();
						edit.putString("info", result);
						edit.commit();
						
						OrderTypeEntity orderType = new OrderTypeEntity();
						// The data string goes in through setOrderList and comes back from
						// getOrderList as a List<OrderEntity>, so the conversion lives in
						// OrderTypeEntity.
						orderType.setOrderList(jsonObj.getString("data"));
						if(null != httpReqEndListener){
							httpReqEndListener.resultNodeOk(orderType.getOrderList());
						}
					}else{
						String errInfo = jsonObj.getString("info");
						ToastUtils.showToast(context, errInfo, 2 * 1000);
						if(null != httpReqEndListener){
							httpReqEndListener.resultErr();
						}
					}
				} catch (JSONException e) {
					ToastUtils.showToast(context, "获取预览菜单,服务器数据解析失败", 1000);
					if(null != httpReqEndListener){
						httpReqEndListener.resultErr();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.missWaitDialog();
				ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err),  2 * 1000);
				if(null != httpReqEndListener){
					httpReqEndListener.httpErr();
				}
			}

		});
	}
	
	/**
	 * resultOk carries groups from getOrderKindList or classes from getClsList. resultNodeOk
	 * carries the list from getItemList.
	 */
	public interface HttpReqEndListener {
		public void resultOk(List<OrderTypeEntity> orderKindList);
		public void resultNodeOk(List<OrderEntity> orderKindList);
		public void resultErr();
		public void httpErr();
	}

	/**
	 * The signed string covers only job, time and version, so time 1234 gives
	 * job=getlist&time=1234&version=1.0. kid, tid and lastid are sent in the query but are not
	 * part of the string that key is derived from.
	 */
	private RequestParams getItems(String kid, String tid, String lastid) {
		// 时间戳
		long time = System.currentTimeMillis();
		// 拼凑加密字符串
		StringBuffer keyStr = new StringBuffer();
		keyStr.append("job=").append("getlist").append("&time=").append(time).append("&version=").append("1.0");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "getlist");
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("kid", kid);
		params.addQueryStringParameter("tid", tid);
		params.addQueryStringParameter("lastid", lastid);
		params.addQueryStringParameter("version", "1.0");
		params.addQueryStringParameter("key", Md5Utils.Md5(keyStr.toString()));
		return params;
	}
	
	/**
	 * Same scheme with job gettype: time 1234 gives job=gettype&time=1234&version=1.0, and its
	 * digest becomes key.
	 */
	private RequestParams getAllClass(String kid) {
		//时间戳
		long time = System.currentTimeMillis();
		// 拼凑加密字符串
		StringBuffer keyStr = new StringBuffer();
		keyStr.append("job=").append("gettype").append("&time=").append(time).append("&version=").append("1.0");
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "gettype");
		params.addQueryStringParameter("time", time+"");
		params.addQueryStringParameter("kid", kid);
		params.addQueryStringParameter("version", "1.0");
		
		params.addQueryStringParameter("key",Md5Utils.Md5(keyStr.toString()));
		return params;
	}
	
	/**
	 * Builds the getOrderKindList request. It shares job getlist and the same signed string with
	 * getItems, and differs only in lacking the tid and lastid parameters.
	 */
	private RequestParams getRequestParams(String kid) {
		//时间戳
		long time = System.currentTimeMillis();
		// 拼凑加密字符串
		StringBuffer keyStr = new StringBuffer();
		keyStr.append("job=").append("getlist").append("&time=").append(time).append("&version=").append("1.0");
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "getlist");
		params.addQueryStringParameter("time", time+"");
		params.addQueryStringParameter("kid", kid);
		params.addQueryStringParameter("version", "1.0");
		params.addQueryStringParameter("key",Md5Utils.Md5(keyStr.toString()));
		return params;
	}
	
	/**
	 * 设置请求响应接口的监听
	 * 
	 * @param listener
	 */
	public void setHttpReqEndListener(HttpReqEndListener listener) {
		// Replaces any earlier listener. The one listener receives results from all three request
		// methods, including replies to requests already sent.
		this.httpReqEndListener = listener;
	}
}
