/*
 * Loads one page of the user's points history and delivers it as JiFenUserEntity objects.
 * getJifenRecord uses getRequestParams, which puts the job, page, device name, timestamp and MD5
 * key in the query string and the stored login name and password in the POST body. It then sends
 * the request with xUtils HttpUtils. The callback can show the wait dialog on start and parses a
 * "200" reply into a list for resultOk. Other codes or bad JSON toast a message and go to
 * resultErr, and a transport failure goes to httpErr.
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
import com.ixvetor.rookie.app.bean.JiFenUserEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetJiFenRecordThread {

	private AppContext appContext;
	private Context context;
	
	private HttpReqEndListener httpReqEndListener;
	
	/**
	 * Defaults to true. It is checked in onStart, not before send.
	 */
	private boolean isShowWaitDialog = true;
	
	public GetJiFenRecordThread(Context ctx) {
		this.context = ctx;
		// The application context must be an AppContext, since getRequestParams reads the login
		// name and password from it.
		appContext = (AppContext) ctx.getApplicationContext();
	}
	
	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}
	
	/**
	 * 获取积分记录
	 * @param page 页码
	 */
	public void getJifenRecord(String page) {
		HttpUtils http = new HttpUtils();
		RequestParams params = getRequestParams(page);
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/apis/app/?reqfrom=ANDROID", params,
				new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if(isShowWaitDialog) {
					ToastUtils.showWaitDialog(context, "加载中...",true);
				}
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissed before parsing, so the dialog closes whatever the reply holds.
				ToastUtils.missWaitDialog();
				String result = responseInfo.result;
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if("200".equals(code)) {
						String data = json.getString("data");
						List<JiFenUserEntity> infoList = new ArrayList<JiFenUserEntity>();
						// There is no count or emptiness check. An empty array gives an empty list
						// to resultOk, and a data value that is not array text throws
						// JSONException.
						JSONArray jsonArray = new JSONArray(data);
						for(int i=0;i<jsonArray.length();i++) {
							JiFenUserEntity info = new JiFenUserEntity();
							JSONObject jsonData = (JSONObject) jsonArray.get(i);
							info.setId(jsonData.getString("id"));
							info.setOrdername(jsonData.getString("ordername"));
							info.setScore(jsonData.getString("score"));
							info.setTime(jsonData.getString("time"));
							// The server key is else, a Java keyword, so the value goes through
							// setElseinfo.
							info.setElseinfo(jsonData.getString("else"));
							infoList.add(info);
						}
						if(httpReqEndListener != null) {
							httpReqEndListener.resultOk(infoList);
						}
						return;
					} else {
						String errInfo = json.getString("info");
						ToastUtils.showToast(context,errInfo, 2000);
						if(httpReqEndListener != null) {
							httpReqEndListener.resultErr();
						}
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing key ends in resultErr, the same call as a
					// non-200 code.
					ToastUtils.showToast(context, "获取积分记录,服务器数据解析失败", 2000);
					if(httpReqEndListener != null) {
						httpReqEndListener.resultErr();
					}
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error,
					String msg) {
				ToastUtils.missWaitDialog();
				ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err),2000);
				if(httpReqEndListener != null) {
					httpReqEndListener.httpErr();
				}
			}
		});	
	}
	
	/**
	 * 创建请求参数
	 */
	private RequestParams getRequestParams(String page) {
		// One timestamp is used for the signed text and the time parameter, so they match.
		long time = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("score_history");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "score_history");
		// The credentials go in the POST body while the other values are query parameters. The
		// name comes from getUserAgentname and the password from the userPwd field.
		params.addBodyParameter("loginname", appContext.getUserAgentname());
		params.addBodyParameter("loginpwd",appContext.userPwd);
		params.addQueryStringParameter("deivcename","android");
		params.addQueryStringParameter("page",page);
		params.addQueryStringParameter("time",""+time);
		params.addQueryStringParameter("version","1.0");
		// The key covers only job, time and version, not page, device name or credentials. For
		// time 1000 the hashed text is job=score_history&time=1000&version=1.0.
		params.addQueryStringParameter("key",Md5Utils.Md5(sb.toString()));
		return params;
	}
	
	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}
	
	/**
	 * There is no resultZero here, so an empty page arrives as resultOk with an empty list.
	 */
	public interface HttpReqEndListener{
		public void resultOk(List<JiFenUserEntity> jifenList);
		public void resultErr();
		public void httpErr();
	}
	
}
