/*
 * Fetches the points-exchange recommendation list from the shop API on a BaseUrlConnThread, turns
 * each entry into a JiFenTuijianEntity and reports the result through HttpReqEndListener. Callers
 * set the wait-dialog flag and the listener, then call getJiFentuijian. The flag is read when the
 * request starts and the listener only when its callbacks fire. The supplied context must be an
 * Activity, because messages are posted by casting it and calling runOnUiThread.
 */
package com.ixvetor.rookie.app.thread;

import android.app.Activity;
import android.content.Context;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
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

/**
 * 获取积分推荐内容
 *
 */
public class GetJiFentuijianThread {

	/**
	 * Defaults to false, so no wait dialog appears unless the caller turns it on before calling
	 * getJiFentuijian.
	 */
	private boolean isShowWaitDialog=false;
	private Context context;
	private HttpReqEndListener httpReqEndListener;
	private AppContext appContext;

	
	
	public GetJiFentuijianThread(Context context) {
		super();
		this.context = context;
		appContext=(AppContext)context.getApplicationContext();
	}

	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	
	/**
	 * Builds the signed parameters, wires up the result callbacks and starts the thread, then
	 * returns at once; results arrive only through the listener.
	 */
	public void getJiFentuijian(){
		if(isShowWaitDialog){
			ToastUtils.showWaitDialog(context, "加载中...", true);
		}
		
		//使用系统的urlconnection
		BaseUrlConnThread urlThread=new BaseUrlConnThread();
		urlThread.setUrl("http://www.shop.example/apis/app/?reqfrom=ANDROID");
		NameValuePair[] urlData=getRequestParams();
		urlThread.setUrlData(urlData);
		
		urlThread.setHttpListener(new BaseUrlConnThread.HttpListener() {
			
			@Override
			public void httpOk(String result) {
				// The dialog is dismissed before parsing, so it closes on every server reply,
				// whether the reply succeeds or not.
				ToastUtils.missWaitDialog();
				try {
					JSONObject json = new JSONObject(result);
					// getString turns the code into text, so a numeric 200 and the string "200"
					// both count as success; any other code shows the server's info message and
					// calls resultErr.
					if (!"200".equals(json.getString("code"))) { // 请求失败，返回错误信息
						final String info=json.getString("info");
						((Activity)context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ToastUtils.showToast(context,info , 1000);
							}
						});
						
						if(httpReqEndListener!=null){
							httpReqEndListener.resultErr();
						}
					} else {
						List<JiFenTuijianEntity>  jifenTuijianList = new ArrayList<JiFenTuijianEntity>(); 
						String jifenTuijianData = json.getString("data");
						// An empty data field builds no list and calls no listener method.
						if(!StringUtils.isEmpty(jifenTuijianData)){
							JSONArray jsonArray = new JSONArray(jifenTuijianData);
							for(int i = 0 ; i <jsonArray.length();i ++){
								JiFenTuijianEntity info = new JiFenTuijianEntity();
								// If an entry lacks any of the seven keys read below, getString
								// throws and the whole list is abandoned in the catch block, with
								// no listener call.
								JSONObject jsonData = (JSONObject) jsonArray.get(i);
								info.setId(jsonData.getString("id"));
								info.setImages(jsonData.getString("images"));
								info.setIamgeBig(jsonData.getString("imagesa"));
								info.setTitle(jsonData.getString("title"));
								info.setScore(jsonData.getString("score"));
								info.setType(jsonData.getString("type"));
								info.setDescription(jsonData.getString("description"));
								jifenTuijianList.add(info);
							}
							
							if(httpReqEndListener!=null){
								httpReqEndListener.resultOk(jifenTuijianList);
							}	
							
						}
					}
				} catch (JSONException e) {
					((Activity) context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
						}
					});
					e.printStackTrace();

				}
				
			}
			
			@Override
			public void httpErr(String errorInfo) {
				((Activity) context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtils.missWaitDialog();
						ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err), 1000);

					}
				});

				if(httpReqEndListener!=null){
					httpReqEndListener.httpErr();
				}	
			}
		});
		
		urlThread.start();

	}
	
	
	
	/**
	 * Signs the request: the key is the MD5 of "job=exchange_gethotlist&time=T&version=1.0", where
	 * T is the same value sent as the time parameter. For time 1481776369068 the signed text is
	 * "job=exchange_gethotlist&time=1481776369068&version=1.0", so the two must stay in step.
	 */
	private NameValuePair[] getRequestParams() {
		//job=exchange_gethotlist&time=时间戳&version=1.0&key=Md5(job,time,version)
		  long time=System.currentTimeMillis();
		  StringBuffer sBuffer=new StringBuffer();
		  sBuffer.append("job=");
		  sBuffer.append("exchange_gethotlist");
		  sBuffer.append("&time=");
		  sBuffer.append(time);
		  sBuffer.append("&version=");
		  sBuffer.append("1.0");
		  NameValuePair[] urlData=new NameValuePair[]{new  BasicNameValuePair("job","exchange_gethotlist"),
				  new  BasicNameValuePair("time",""+time),new  BasicNameValuePair("version","1.0"),new  BasicNameValuePair("key",Md5Utils.Md5(sBuffer.toString()))};
		  
		return urlData;
	}



	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}
	/**
	 * Each request calls at most one of these methods: resultOk on a parsed list, resultErr on a
	 * non-200 code, httpErr on a network failure, and none when data is empty or parsing fails.
	 */
	public interface HttpReqEndListener{
		void resultOk(List<JiFenTuijianEntity>  jifenTuijianList);
		
		void httpErr();
		
		void resultErr();
	}
	
}
