/*
 * Loads the home page's middle-module entries from the shop API with xUtils HttpUtils. It caches
 * the raw data array in SharedPreferences and turns each element into a MidTypeInfo for the
 * listener. getMidTypeInfo sends an asynchronous POST whose query holds a job, a timestamp, a
 * version and an MD5 key built by getRequestParams. The callback then ends in resultOk, resultErr,
 * httpErr, or a toast alone. The listener must be set before the response arrives, since only the
 * callbacks read it.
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
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.MidTypeInfo;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首页的中间模块信息
 * 
 */

public class GetMidTypeInfoThread {
	
	private Context context;
	private AppContext appContext;
	private boolean isShowWaitDialog = true;
	private HttpReqEndListener httpReqEndListener;
	

	public GetMidTypeInfoThread(Context context) {
		super();
		this.context = context;
		appContext=(AppContext)context.getApplicationContext();
	}


	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}


	public void getMidTypeInfo(){
		RequestParams params=getRequestParams();
		HttpUtils http = new HttpUtils();
		// send returns immediately, and every outcome comes back through the RequestCallBack
		// below.
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/apis/app/?reqfrom=ANDROID", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String result=responseInfo.result;
				// The dialog is dismissed before parsing, so it closes whatever the reply holds.
				ToastUtils.missWaitDialog();
				try {
					JSONObject json = new JSONObject(result);
					if ("200".equals(json.getString("code"))) {
						String data = json.getString("data");
						// The raw data string is saved under "midinfo" in the private
						// "mainPageInfo" store before it is parsed, so the stored copy stays even
						// if parsing then fails; commit writes synchronously.
						SharedPreferences hotfoodSpStore = context
								.getSharedPreferences("mainPageInfo",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = hotfoodSpStore.edit();
						edit.putString("midinfo", data);
						edit.commit();
						// data must be a JSON array; an object or any other text throws and
						// reaches the catch block, which shows a toast and calls resultErr.
						JSONArray array = new JSONArray(data);
						
						//遍历保存数据
						List<MidTypeInfo> infoList=new ArrayList<MidTypeInfo>();
						for (int i = 0; i < array.length(); i++) {
							MidTypeInfo info=new MidTypeInfo();
							JSONObject jb = array.getJSONObject(i);
							// Each element needs all six keys, including "imagesurl", which feeds
							// setImageurl; one missing key abandons the whole list.
							info.setTitle(jb.getString("title"));
							info.setTitle_1(jb.getString("title_1"));
							info.setWidth(jb.getString("width"));
							info.setHeight(jb.getString("height"));
							info.setImageurl(jb.getString("imagesurl"));
							info.setUrl(jb.getString("url"));
							infoList.add(info);
						}

						
						if (httpReqEndListener != null) {
							httpReqEndListener.resultOk(infoList);
						}
					} else {
						// A non-200 code only shows the server's info text; no listener method is
						// called on this path.
						String errInfo = json.getString("info");
						ToastUtils.showToast(context, errInfo, 2000);
					}
				} catch (JSONException e) {
					ToastUtils.showToast(context, "获取中间模块数据,服务器数据解析失败", 1000);
					if (httpReqEndListener != null) {
						httpReqEndListener.resultErr();
					}
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.missWaitDialog();
				ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err), 2000);
				if (httpReqEndListener != null) {
					httpReqEndListener.httpErr();
				}
				
			}
		});
	}
	
	
	
	/**
	 * Only job, time and version are signed: the key is the MD5 of
	 * "job=advert_index_news&time=T&version=1.0", where T is the same millisecond value sent as
	 * time.
	 */
	private RequestParams getRequestParams() {
		//job=advert_index_news&time=时间戳&version=1.0&key=Md5(job,time,version) 
		long time=System.currentTimeMillis();
		StringBuffer sBuffer=new StringBuffer();
		sBuffer.append("job=");
		sBuffer.append("advert_index_news");
		sBuffer.append("&time=");
		sBuffer.append(time);
		sBuffer.append("&version=");
		sBuffer.append("1.0");
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("job", "advert_index_news");
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version", "1.0");
		params.addQueryStringParameter("key", Md5Utils.Md5(sBuffer.toString()));

		return params;
	}


	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}
	public interface HttpReqEndListener {
		void resultOk(List<MidTypeInfo> infoList);

		void httpErr();
		
		void resultErr();
	}

}
