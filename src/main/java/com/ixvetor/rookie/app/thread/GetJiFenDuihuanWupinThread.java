/*
 * Fetches the items that can be bought with points of a given type and passes them to a listener.
 * getJiFenDuihuanWupin can show a wait dialog, builds signed parameters through getRequestParams,
 * and starts a BaseUrlConnThread whose callback parses the JSON reply. A "200" code with count "0"
 * goes to resultZero. A "200" code with a non-empty data array goes to resultOk, with one
 * JiFenTuijianEntity per element. Any other code toasts the server's info text and goes to
 * resultErr, and a transport failure goes to httpErr. The dialog flag is read when the request
 * starts, and the listener is read only when the reply arrives.
 */
package com.ixvetor.rookie.app.thread;

import android.app.Activity;
import android.content.Context;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.bean.JiFenTuijianEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetJiFenDuihuanWupinThread {

	/**
	 * Used for the wait dialog and for toasts. The callbacks cast it to Activity, so anything else
	 * makes the cast throw ClassCastException.
	 */
	private Context context;
	
	private HttpReqEndListener httpReqEndListener;
	
	/**
	 * Defaults to true, so a dialog is shown unless it is turned off before the request starts.
	 */
	private boolean isShowWaitDialog = true;
	
	public GetJiFenDuihuanWupinThread(Context ctx) {
		this.context = ctx;
	}
	
	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}
	
	/**
	 * 获取可兑换物品信息
	 * @param type 物品类型
	 */
	public void getJiFenDuihuanWupin(final String type) {
		if(isShowWaitDialog) {
			ToastUtils.showWaitDialog(context, "加载中...",true);
		}
		BaseUrlConnThread urlThread = new BaseUrlConnThread();
		urlThread.setUrl("http://www.shop.example/apis/app/?reqfrom=ANDROID");
		NameValuePair[] urlData = getRequestParams(type);
		urlThread.setUrlData(urlData);
		urlThread.setHttpListener(new BaseUrlConnThread.HttpListener() {

			@Override
			public void httpOk(String result) {
				// Dismissed before parsing, so the dialog closes whether the reply parses or not.
				ToastUtils.missWaitDialog();
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if("200".equals(code)) {
						String count = json.getString("count");
						// The count field is read as text, so an empty result is detected by
						// comparing it with "0" rather than by looking at the data array.
						if("0".equals(count)) {
							if(httpReqEndListener != null) {
								httpReqEndListener.resultZero();
							}
							return;
						} else {
							List<JiFenTuijianEntity> jifenTuijianList = new ArrayList<JiFenTuijianEntity>();
							String jifenTuijianData = json.getString("data");
							if(!StringUtils.isEmpty(jifenTuijianData)) {
								JSONArray jsonArray = new JSONArray(jifenTuijianData);
								for(int i=0;i<jsonArray.length();i++) {
									JiFenTuijianEntity info = new JiFenTuijianEntity();
									JSONObject jsonData = (JSONObject) jsonArray.get(i);
									// Every listed key must be present in each element. Otherwise
									// getString throws JSONException and the catch block discards
									// the partly built list.
									info.setId(jsonData.getString("id"));
									info.setImages(jsonData.getString("images"));
									// The large image comes from the imagesa key.
									info.setIamgeBig(jsonData.getString("imagesa"));
									info.setTitle(jsonData.getString("title"));
									info.setScore(jsonData.getString("score"));
									info.setDescription(jsonData.getString("description"));
									jifenTuijianList.add(info);
								}
								if(httpReqEndListener != null) {
									httpReqEndListener.resultOk(jifenTuijianList);
								}
								return;
							}
						}
					} else {
						// Read into a final local so the Runnable below can capture it.
						final String info = json.getString("info");
						((Activity)context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ToastUtils.showToast(context, info, 1000);
								
							}
						});
						if(httpReqEndListener != null) {
							httpReqEndListener.resultErr();
						}
					}
				} catch (JSONException e) {
					((Activity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ToastUtils.showToast(context, "获取兑换物品,服务器数据解析错误", 1000);
							
						}
					});
					// A malformed reply or a missing key also ends in resultErr, so the listener
					// gets the same call as for a non-200 code.
					if(httpReqEndListener != null) {
						httpReqEndListener.resultErr();
					}
					e.printStackTrace();
				}
				
			}

			@Override
			public void httpErr(String errorInfo) {
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Here the dialog is dismissed inside the UI runnable, whereas httpOk
						// dismisses it directly.
						ToastUtils.missWaitDialog();
						ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err), 1000);
						
					}
				});
				if(httpReqEndListener != null) {
					httpReqEndListener.httpErr();
				}
				
			}
			
		});
		urlThread.start();
	}
	
	/**
	 * 创建请求参数
	 */
	private NameValuePair[] getRequestParams(String type) {
		// The same timestamp goes into both the signed text and the time parameter, so the two
		// always match.
		long time = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("exchange_getlist");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");
		
		NameValuePair[] urlData = new NameValuePair[5]; 
		urlData[0] = new BasicNameValuePair("job", "exchange_getlist");
		urlData[1] = new BasicNameValuePair("time",""+time);
		urlData[2] = new BasicNameValuePair("type",type);
		urlData[3] = new BasicNameValuePair("version","1.0");
		// The key is an MD5 of job, time and version only, and type is sent unsigned. For time
		// 1000 the hashed text is job=exchange_getlist&time=1000&version=1.0.
		urlData[4] = new BasicNameValuePair("key",Md5Utils.Md5(sb.toString()));
		
		return urlData;
	}
	
	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}
	
	/**
	 * Outcome callbacks for getJiFenDuihuanWupin. None is called when no listener has been set.
	 */
	public interface HttpReqEndListener{
		public void resultOk(List<JiFenTuijianEntity> jifenList);
		public void resultZero();
		public void resultErr();
		public void httpErr();
	}
	
}
