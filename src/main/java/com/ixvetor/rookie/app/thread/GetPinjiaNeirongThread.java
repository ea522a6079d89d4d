/*
 * Requests the rating summary and reviews for one item, given its id, from the shop API through
 * xUtils HttpUtils. getPinjiaNeirong sends a POST with signed query parameters, and onStart shows
 * a wait dialog when the flag is on. The reply's score, scorenum and raw data fields are packed
 * into a PinjiaNeirongEntity for the listener. Each reply or network failure leads to exactly one
 * of resultOk, resultErr or httpErr when a listener is set.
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
import com.ixvetor.rookie.app.bean.PinjiaNeirongEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取评价内容
 *
 */

public class GetPinjiaNeirongThread {

	private Context context;
	/**
	 * Defaults to true; onStart reads it, so it must be set before getPinjiaNeirong is called.
	 */
	private boolean isShowWaitDialog=true;
	private HttpReqEndListener httpReqEndListener;

	public GetPinjiaNeirongThread(Context context) {
		super();
		this.context = context;
	}

	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}
	
	public void getPinjiaNeirong(String id){

		String url="http://www.shop.example/apis/app/?reqfrom=ANDROID";
		//job=food_score_show&id=145&time=1481776369068&version=1.0&key=Md5(job,time,version)
		RequestParams params=getRequestParams(id);
    	HttpUtils http = new HttpUtils();
    	http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {


			@Override
			public void onStart() {
				// The dialog opens only once the request has begun, and both onSuccess and
				// onFailure dismiss it.
				if(isShowWaitDialog){
					ToastUtils.showWaitDialog(context, "加载中...", true);
				}
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ToastUtils.missWaitDialog();
				String result=responseInfo.result;
				try {
					JSONObject json = new JSONObject(result);
					if (!"200".equals(json.getString("code"))) { // 请求失败，返回错误信息
						String errInfo=json.getString("info");
						ToastUtils.showToast(context, errInfo, 1000);
						if(httpReqEndListener!=null){
							httpReqEndListener.resultErr();
						}
					} else {
						//获取到的评价内容解析保存
						PinjiaNeirongEntity entity=new PinjiaNeirongEntity();
						// score and scorenum sit at the top level of the reply, next to code, not
						// inside data.
						entity.setScore(json.getString("score"));
						entity.setScorenum(json.getString("scorenum"));
						// data is stored as raw JSON text; this callback does not parse it.
						entity.setPinjiaList(json.getString("data"));
						if(httpReqEndListener!=null){
							httpReqEndListener.resultOk(entity);
						}					
					}
				} catch (JSONException e) {
					// A malformed reply or any missing field shows a parse-error toast and calls
					// resultErr.
					ToastUtils.showToast(context, "获取评价内容,服务器数据解析失败", 2000);
					if(httpReqEndListener!=null){
						httpReqEndListener.resultErr();
					}
					e.printStackTrace();
				}

				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.missWaitDialog();
				ToastUtils.showToast(context,context.getResources().getString(R.string.net_connect_err), 2000);
				if(httpReqEndListener!=null){
					httpReqEndListener.httpErr();
				}
			}
		
		});
		
	}
	
	/**
	 * The id is sent but not signed: the key is the MD5 of
	 * "job=food_score_show&time=T&version=1.0". For id 145 and time 1481776369068 the signed text
	 * is "job=food_score_show&time=1481776369068&version=1.0".
	 */
	private RequestParams getRequestParams(String id) {
		  long time=System.currentTimeMillis();
		  StringBuffer sBuffer=new StringBuffer();
		  sBuffer.append("job=");
		  sBuffer.append("food_score_show");
		  sBuffer.append("&time=");
		  sBuffer.append(time);
		  sBuffer.append("&version=");
		  sBuffer.append("1.0");
		  
		  RequestParams params=new RequestParams();
		  params.addQueryStringParameter("job", "food_score_show");
		  params.addQueryStringParameter("id", id);
		  params.addQueryStringParameter("time", time+"");
		  params.addQueryStringParameter("version", "1.0");
		  params.addQueryStringParameter("key", Md5Utils.Md5(sBuffer.toString()));
		return params;
	}
	

	
	
	
	
	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}




	public interface HttpReqEndListener{
		void resultOk(PinjiaNeirongEntity entity);
		
		void httpErr();
		
		void resultErr();
		
	}

}
