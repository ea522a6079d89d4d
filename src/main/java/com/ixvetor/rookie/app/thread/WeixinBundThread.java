/*
 * Binds a WeChat openid to a mobile number by posting a signed request with xUtils HttpUtils, then
 * passes the server's answer to an optional HttpReqEndListener. weixinBund builds the parameters
 * and sends them. The callback shows and hides the wait dialog according to isShowWaitDialog and
 * toasts any error. On success it hands the returned login name and password to resultOk. The
 * listener and the dialog flag are fields, so their values are read only when the callbacks run,
 * not when weixinBund is called.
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
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeixinBundThread
 * 
 * 微信绑定账号线程
 * 
 *
 */
public class WeixinBundThread {

	private Context context;
	private AppContext appContext;
	/**
	 * Defaults to true, so the dialog appears unless the caller turns it off before the request
	 * starts.
	 */
	private boolean isShowWaitDialog = true;
	private HttpReqEndListener httpReqEndListener;
	
	public WeixinBundThread(Context context) {
		super();
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
	}
	
	/**
	 * 是否显示等待数据
	 * @param isShowWaitDialog
	 */
	public void setIsShowWaitDialog(boolean isShowWaitDialog){
		this.isShowWaitDialog = isShowWaitDialog;
	}
	
	/**
	 * 微信账号绑定手机号
	 * @param mobile
	 * @param openid
	 * @param verifycode
	 */
	public void weixinBund(String mobile, String openid, String verifycode){
		RequestParams params = getRequestParams(mobile, openid, verifycode);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/apis/app/?reqfrom=ANDROID", params, new RequestCallBack<String>() {
	        @Override
	        public void onStart() {
	        	if(isShowWaitDialog){
	        		ToastUtils.showWaitDialog(context, "提交中...", true);
	        	}
	        }
	
	        @Override
	        public void onLoading(long total, long current, boolean isUploading) {
	        }
	
	        @Override
	        public void onSuccess(ResponseInfo<String> responseInfo) {
	        	ToastUtils.missWaitDialog();
	        	String result = responseInfo.result;
	        	try {
	        		JSONObject job = new JSONObject(result);
					String resultCode = job.getString("code");
					// Any code other than the string "200" toasts the server's info text and calls
					// resultErr. If info is missing, the JSON catch block calls resultErr instead,
					// so each server-side failure reaches the listener exactly once.
					if(!"200".equals(resultCode)){
						String errInfo = job.getString("info");
						ToastUtils.showToast(context, errInfo, 2000);
						if(httpReqEndListener != null){
							httpReqEndListener.resultErr();
						}
					}else{
						// Both credentials are read before the listener runs. If either is
						// missing, resultOk is skipped and the catch block calls resultErr.
						String loginname = job.getString("loginname");
						String loginpwd = job.getString("loginpwd");
						if(httpReqEndListener != null){
							httpReqEndListener.resultOk(loginname, loginpwd);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast(context, "微信绑定账号,服务器数据解析失败", 2000);
					if(httpReqEndListener != null){
						httpReqEndListener.resultErr();
					}
				}
	        	
	        }
	
	        @Override
	        public void onFailure(HttpException error, String msg) {
	        	ToastUtils.missWaitDialog();
	        	ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err), 2000);
	        	// Transport failures reach httpErr rather than resultErr, which lets the listener
	        	// tell a network error apart from a rejection by the server.
	        	if(httpReqEndListener != null){
					httpReqEndListener.httpErr();
				}
	        }
	    });
	}
	
	
	/**
	 * 拼接传输参数
	 * @param mobile
	 * @param openid
	 * @param verifycode
	 * @return RequestParams
	 */
	private RequestParams getRequestParams(String mobile, String openid, String verifycode){
		// For time 12345 the signing string is job=login_weixin_bund&time=12345&version=1.0. The
		// same time value is sent as the time parameter, so the server receives both.
		long time = System.currentTimeMillis();
		StringBuffer sbf = new StringBuffer();
		sbf.append("job=");
		sbf.append("login_weixin_bund");
		sbf.append("&time=");
		sbf.append(time);
		sbf.append("&version=");
		sbf.append("1.0");
		
		// job, openid, time, version and key travel as query-string parameters, while mobile and
		// verifycode go as POST body fields.
		RequestParams params = new RequestParams();  
	    params.addQueryStringParameter("job", "login_weixin_bund");
	    params.addBodyParameter("mobile", mobile);
	    params.addQueryStringParameter("openid", openid);
	    params.addBodyParameter("verifycode", verifycode);
	    params.addQueryStringParameter("time", time + "");
	    params.addQueryStringParameter("version", "1.0");
	    params.addQueryStringParameter("key", Md5Utils.Md5(sbf.toString()));
	    return params;
	}
	
	/**
	 * 设置返回接口
	 * @param httpReqEndListener
	 */
	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener){
		this.httpReqEndListener = httpReqEndListener;
	}
	
	/**
	 * 获取http返回信息的接口
	 *
	 *
	 */
	public interface HttpReqEndListener{
		public void resultOk(String loginName, String loginPwd);
		public void resultErr();
		public void httpErr();
	}
}
