/*
 * Downloads the server configuration, caches the raw reply in the private "serverconfig"
 * preferences file and delivers it as a ServerConfigEntity. getWelcomePic sends a signed POST
 * built by getRequestParams. On success the reply is stored under "config" and then parsed by
 * getConfigInfo. When the network fails, the cached reply, if there is one, is parsed instead, so
 * a configuration saved on an earlier run still reaches the listener offline.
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
import com.ixvetor.rookie.app.bean.ServerConfigEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取欢迎图片线程
 * 
 */
public class GetWelcomePicThread {

	private Context context;
	private SharedPreferences sp;
	private HttpReqEndListener httpReqEndListener;

	public GetWelcomePicThread(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("serverconfig",
				Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取服务器配置信息 PS:该方法为异步方法，可以监听返回结果
	 */
	public void getWelcomePic() {
		RequestParams params = getRequestParams();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.takeout.example/apis/app/?reqfrom=ANDROID", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							if ("200".equals(json.getString("code"))) {
								// The reply is stored before it is parsed. A body with code "200"
								// but missing config keys is therefore still cached, and later
								// offline parses of it fail the same way.
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("config", result);
								editor.commit();
								ServerConfigEntity configEntity = getConfigInfo(result);
								if (httpReqEndListener != null) {
									httpReqEndListener.resultOk(configEntity);
								}
							} else {
								// 获取失败
								String errInfo = json.getString("info");
								// This error toast lasts 1000 ms, shorter than the 2000 ms used
								// for parse and network errors.
								ToastUtils.showToast(context, errInfo,
										1000);
								if (httpReqEndListener != null)
									httpReqEndListener.resultErr();
							}
						} catch (JSONException e) {
							ToastUtils
									.showToast(context, "获取服务器配置信息" + "," + "服务器数据解析失败",
											2000);
							if (httpReqEndListener != null)
								httpReqEndListener.resultErr();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showToast(context, context.getResources()
								.getString(R.string.net_connect_err),
								2000);
						// 网络失败时使用缓存的配置
						String serverConfig = sp.getString("config", "");
						// With no cached reply, only httpErr reaches the listener.
						if (!StringUtils.isEmpty(serverConfig)) {
							try {
								ServerConfigEntity configEntity = getConfigInfo(serverConfig);
								if (httpReqEndListener != null) {
									httpReqEndListener.resultOk(configEntity);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (httpReqEndListener != null)
									httpReqEndListener.resultErr();
							}
						}
						
						// httpErr is sent on every network failure. With a usable cache the
						// listener gets resultOk and then httpErr; with an unparsable cache it
						// gets resultErr and then httpErr.
						if (httpReqEndListener != null)
							httpReqEndListener.httpErr();
					}
				});
	}
	
	/**
	 * Reads eight fields from the top level of the reply, not from a nested data object. Any
	 * missing key throws JSONException, which both callers turn into resultErr.
	 */
	private ServerConfigEntity getConfigInfo(String result) throws JSONException {
		JSONObject json = new JSONObject(result);
		ServerConfigEntity configEntity = new ServerConfigEntity();
		configEntity.setServiceInfo(json.getString("service"));
		configEntity.setBgcolor(json.getString("bgcolor"));
		configEntity.setLoginInfo(json.getString("login"));
		configEntity.setPayInfo(json.getString("pay"));
		configEntity.setUrl(json.getString("url"));
		configEntity.setIsdetail(json.getString("isdetail"));
		configEntity.setIspj(json.getString("ispj"));
		configEntity.setScore_shop(json.getString("score_shop"));
		return configEntity;
	}
	

	/**
	 * The signed text is "job=welcome&time=<ms>&version=1.0", and its MD5 is sent as key alongside
	 * the same time value.
	 */
	private RequestParams getRequestParams() {
		long time = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("welcome");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "welcome");
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version", "1.0");
		params.addQueryStringParameter("key",
				Md5Utils.Md5(sb.toString()));// 请求签名
		return params;
	}

	// 获取服务器配置请求结束的监听器
	public interface HttpReqEndListener {
		public void resultOk(ServerConfigEntity configEntity);

		// 连接异常
		public void httpErr();

		// 解析结果错误
		public void resultErr();
	}

	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

}
