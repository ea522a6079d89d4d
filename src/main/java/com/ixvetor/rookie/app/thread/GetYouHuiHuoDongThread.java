/*
 * Sends one signed POST for job advert, caches the raw data array in shared preferences and
 * converts it into AdvEntity objects for a listener. getYouHuiHuoDong builds its parameters
 * through getRequestParams, sends them with xUtils HttpUtils and handles the reply in an anonymous
 * RequestCallBack. The listener field is read only when the reply arrives, so
 * setHttpReqEndListener must have been called by then. If the field is still null at that point,
 * the data is parsed and cached but nobody is told.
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
import com.ixvetor.rookie.app.bean.AdvEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 获取优惠活动的线程 
 *
 */
public class GetYouHuiHuoDongThread {

	/**
	 * 上下文
	 */
	private Context context;
	private boolean isShowWaitDialog = true;
	private HttpReqEndListener httpReqEndListener;
	/**
	 * 构造方法
	 */
	public GetYouHuiHuoDongThread(Context context) {
		this.context = context;
	}
	
	/**
	 * 设置是否显示dialog
	 * */
	public void setIsShowWaitDialog(boolean isShowWaitDialog){
		this.isShowWaitDialog = isShowWaitDialog;
	}
	
	/**
	 * 获取优惠活动
	 */
	public void getYouHuiHuoDong() {
		
		RequestParams params = getRequestParams();
		HttpUtils http = new HttpUtils();
		// send returns at once, and the outcome arrives later through onSuccess or onFailure.
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/apis/app/?reqfrom=ANDROID", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// This is called before any parsing, so the dialog is dismissed whatever the JSON
				// turns out to hold.
				ToastUtils.missWaitDialog();
				String result = responseInfo.result;
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					// code is read as a string and compared to "200". A missing code key throws
					// JSONException and lands in the catch below.
					if("200".equals(jsonObj.getString("code"))){
						
						if(jsonObj.has("data")){
							//将优惠活动写入缓存sp
							String dataStr = jsonObj.getString("data");
							// The bare data string, not the whole response, overwrites advinfo in
							// the private mainPageInfo file. commit writes synchronously before
							// the loop, so the cache is updated even if item parsing below then
							// fails.
							SharedPreferences hotfoodSpStore = context.getSharedPreferences("mainPageInfo", Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = hotfoodSpStore.edit();
							edit.putString("advinfo", dataStr);
							edit.commit();
							
							JSONArray jsonArr = new JSONArray(dataStr);
							List<AdvEntity> advInfoListTmp = new ArrayList<AdvEntity>();
							// Each element must hold contents, imagesurl, title and url. One
							// missing key throws JSONException, and the listener gets resultErr
							// instead of a partial list. An empty array gives an empty list to
							// resultOk.
							for (int i=0; i < jsonArr.length(); i++){
								JSONObject itemObj = (JSONObject) jsonArr.get(i);
								AdvEntity advInfo = new AdvEntity();
								advInfo.setContents(itemObj.getString("contents"));
								advInfo.setImagesurl(itemObj.getString("imagesurl"));
								advInfo.setTitle(itemObj.getString("title"));
								advInfo.setUrl(itemObj.getString("url"));
								advInfoListTmp.add(advInfo);
							}
							if(null != httpReqEndListener){
								httpReqEndListener.resultOk(advInfoListTmp);
							}
							return;
						}
					}else{
						// For a non-200 code the server's info text is shown for two seconds. A
						// missing info key throws JSONException and is handled by the catch.
						String errInfo = jsonObj.getString("info");
						ToastUtils.showToast(context, errInfo, 2 * 1000);
					}
				} catch (JSONException e) {
					ToastUtils.showToast(context, "获取优惠活动,服务器数据解析失败", 1000);
					if(null != httpReqEndListener){
						httpReqEndListener.resultErr();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.missWaitDialog();
				// Transport failures show the app's net_connect_err string and report httpErr,
				// which is kept separate from resultErr used for bad payloads.
				ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err),  2 * 1000);
				if(null != httpReqEndListener){
					httpReqEndListener.httpErr();
				}
			}

		});
	}

	
	
	/**
	 * 获取优惠活动请求结束之后的回调接口
	 * 
	 * */
	public interface HttpReqEndListener {

		public void resultOk(List<AdvEntity> advList);
		public void resultErr();
		public void httpErr();

	}

	private RequestParams getRequestParams() {
		//时间戳
		long time = System.currentTimeMillis();
		// 拼凑加密字符串
		StringBuffer keyStr = new StringBuffer();
		// This builds the signed string. With time 1234 it is job=advert&time=1234&version=1.0,
		// and its Md5Utils.Md5 digest is sent as key. Both key and the time parameter use the one
		// time value read above.
		keyStr.append("job=").append("advert").append("&time=").append(time).append("&version=").append("1.0");
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "advert");
		params.addQueryStringParameter("time", time+"");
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
		this.httpReqEndListener = listener;
	}
}
