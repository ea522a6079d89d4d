/*
 * Fetches discount rules for each payment type from the shop API on a BaseUrlConnThread. The
 * request sends the logged-in user's name and password along with a signed job, time and version.
 * A successful reply is parsed into PayTypeYouHuiEntity objects, stored on AppContext through
 * setPayTypeYouhuiList and then passed to the listener. The context must be an Activity, because
 * toasts are posted by casting it and calling runOnUiThread.
 */
package com.ixvetor.rookie.app.thread;

import android.app.Activity;
import android.content.Context;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.PayTypeYouHuiEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取支付方式优惠信息
 * 
 */

public class GetPayTypeYouHuiThread {
	
	private Context context;
	private AppContext appContext;
	private boolean isShowWaitDialog = true;
	private HttpReqEndListener httpReqEndListener;
	

	public GetPayTypeYouHuiThread(Context context) {
		super();
		this.context = context;
		appContext=(AppContext)context.getApplicationContext();
	}


	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}


	/**
	 * Returns right after starting the thread; the parsed list reaches callers through AppContext
	 * and the listener only once the reply arrives.
	 */
	public void getPaytypeYouhui(){
		
		//使用系统的urlconnection
		BaseUrlConnThread urlThread=new BaseUrlConnThread();
		urlThread.setUrl("https://www.shop.example/apis/app/?reqfrom=ANDROID");
		NameValuePair[] urlData=getPaytypeYouhuiRequestParams();
		urlThread.setUrlData(urlData);
		
		urlThread.setHttpListener(new BaseUrlConnThread.HttpListener() {
			
			@Override
			public void httpOk(String result) {
				
				try {
					JSONObject json = new JSONObject(result);
					// A non-200 code only shows the server's info text; no listener method is
					// called on this path.
					if (!"200".equals(json.getString("code"))) { // 请求失败，返回错误信息
						final String info=json.getString("info");
						((Activity)context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ToastUtils.showToast(context,info , 1000);
								
							}
						});
					
					} else {
						// A success reply without a data key ends quietly: no list is stored on
						// AppContext and no listener method runs.
						if(!json.has("data")){
							return ;
						}
						String data = json.getString("data");
						JSONArray arr = new JSONArray(data);
						List<PayTypeYouHuiEntity> infoList=new ArrayList<PayTypeYouHuiEntity>();
						for(int i=0;i<arr.length();i++){
							// Each element needs content, isfirst, money and paytype; a missing
							// key throws, and the list built so far is thrown away without
							// reaching AppContext.
							JSONObject jsonItem = arr.getJSONObject(i);
							PayTypeYouHuiEntity youhuiEntity = new PayTypeYouHuiEntity();
							youhuiEntity.setContent(jsonItem.getString("content"));
							youhuiEntity.setIsfirst(jsonItem.getString("isfirst"));
							youhuiEntity.setMoney(jsonItem.getString("money"));
							youhuiEntity.setPaytype(jsonItem.getString("paytype"));
							infoList.add(youhuiEntity);
						}
						// The shared list on AppContext is replaced before resultOk runs, so
						// listeners that read AppContext see the new list.
						appContext.setPayTypeYouhuiList(infoList);
						
						if (httpReqEndListener != null) {
							httpReqEndListener.resultOk(infoList);
						}
					}
				} catch (JSONException e) {
					((Activity) context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ToastUtils.showToast(context, "获取支付方式优惠，服务器数据错误", 1000);
						}
					});
					
			
					e.printStackTrace();

				}
			}
			
			@Override
			public void httpErr(String errorInfo) {
				ToastUtils.missWaitDialog();
				((Activity) context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err), 1000);
					}
				});
				if (httpReqEndListener != null) {
					httpReqEndListener.httpErr();
				}
			}
		});
		
		urlThread.start();
		
	
	}
	
	
	/**
	 * The key is the MD5 of "job=get_paytype_youhui&time=T&version=1.0"; loginname and loginpwd
	 * are sent with the request but are not part of the signed text.
	 */
	private NameValuePair[] getPaytypeYouhuiRequestParams() {
		
			long time=System.currentTimeMillis();
			StringBuffer sBuffer=new StringBuffer();
			sBuffer.append("job=");
			sBuffer.append("get_paytype_youhui");
			sBuffer.append("&time=");
			sBuffer.append(time);
			sBuffer.append("&version=");
			sBuffer.append("1.0");	
			NameValuePair[] urlData=new NameValuePair[]{new  BasicNameValuePair("job","get_paytype_youhui"),new  BasicNameValuePair("loginname",appContext.getUserAgentname()),
					new  BasicNameValuePair("loginpwd",appContext.userPwd),new  BasicNameValuePair("time",""+time),
					new  BasicNameValuePair("version","1.0"),new  BasicNameValuePair("key",Md5Utils.Md5(sBuffer.toString()))};
			return urlData;
		
	}


	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}
	public interface HttpReqEndListener {
		void resultOk(List<PayTypeYouHuiEntity> infoList);

		void httpErr();
		
		void resultErr();
	}

}
