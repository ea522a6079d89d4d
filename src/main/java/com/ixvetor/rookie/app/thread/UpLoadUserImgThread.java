/*
 * Uploads a user's avatar file and reports the outcome through toasts and an optional listener.
 * uploadUserImg opens a wait dialog and gives a BaseFileUrlConnThread the file, the endpoint and
 * the signed parameters from getRequestParams, then starts that thread. Its HttpListener closes
 * the dialog and parses the reply. The constructor's context must be an Activity, because every
 * result toast is posted through runOnUiThread on a cast of it. Its application context must be an
 * AppContext, which supplies the login name and password.
 */
package com.ixvetor.rookie.app.thread;

import android.app.Activity;
import android.content.Context;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.io.File;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpLoadUserImgThread
 * 
 * 上传用户头像的线程
 * 
 *
 */
public class UpLoadUserImgThread {

	private Context context;
	private AppContext appContext;
	private boolean isShowWaitDialog = false;
	private HttpReqEndListener httpReqEndListener;
	
	public UpLoadUserImgThread(Context context) {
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
	
	public void uploadUserImg(File file){
		ToastUtils.showWaitDialog(context, "上传中...", true);
		BaseFileUrlConnThread uploadThread = new BaseFileUrlConnThread();
		uploadThread.setUrl("https://www.shop.example/apis/app/?reqfrom=ANDROID");
		uploadThread.setFile(file);
		// The parameters are built when the upload starts, so the timestamp, the key and the login
		// fields all reflect AppContext at that moment.
		NameValuePair[] urlData = getRequestParams();
		uploadThread.setUrlData(urlData);
		uploadThread.setHttpListener(new BaseFileUrlConnThread.HttpListener() {
			@Override
			public void httpOk(String result) {
				ToastUtils.missWaitDialog();
				try {
					JSONObject job = new JSONObject(result);
					String serverCode = job.getString("code");
					// Only the string "200" in code counts as success, and only then is the
					// listener called. Any other code shows the server's info text. A reply with
					// no code, or a failure with no info, gets the parse-error toast instead.
					if(!"200".equals(serverCode)){
						final String info = job.getString("info");
						((Activity)context).runOnUiThread(new Runnable() {
							public void run() {
								ToastUtils.showToast(context, info, 1000);
							}
						});
					}else{
						((Activity)context).runOnUiThread(new Runnable() {
							public void run() {
								ToastUtils.showToast(context, "头像上传成功", 1000);
							}
						});
						// The listener field is read when the reply arrives, so a listener set
						// after uploadUserImg but before the response is still called.
						if(httpReqEndListener != null){
							httpReqEndListener.resultOk();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					((Activity)context).runOnUiThread(new Runnable() {
						public void run() {
							ToastUtils.showToast(context, "上传头像，服务器数据错误", 1000);
						}
					});
				}
				
			}
			@Override
			public void httpErr(String errorInfo) {
				ToastUtils.missWaitDialog();
				((Activity)context).runOnUiThread(new Runnable() {
					public void run() {
						ToastUtils.showToast(context, context.getResources().getString(R.string.net_connect_err), 1000);
					}
				});
			}
		});
		uploadThread.start();
	}
	
	
	/**
	 * 拼接传输参数
	 * @return NameValuePair[]
	 */
	private NameValuePair[] getRequestParams(){
		// One timestamp feeds both the signed string and the time parameter, so the two agree.
		// With time 12345, the string passed to Md5Utils.Md5 is
		// job=uploadheaderimage&time=12345&version=1.0. It covers only job, time and version, not
		// the login fields.
		long time = System.currentTimeMillis();
		StringBuffer sbf = new StringBuffer();
		sbf.append("job=");
		sbf.append("uploadheaderimage");
		sbf.append("&time=");
		sbf.append(time);
		sbf.append("&version=");
		sbf.append("1.0");
		
		NameValuePair[] urlData = {  
	    	  new BasicNameValuePair("job", "uploadheaderimage"),
	    	  new BasicNameValuePair("loginname", appContext.getUserAgentname()),
	    	  new BasicNameValuePair("loginpwd", appContext.userPwd),
	    	  new BasicNameValuePair("time", time + ""),
	    	  new BasicNameValuePair("version", "1.0"),
	    	  new BasicNameValuePair("key", Md5Utils.Md5(sbf.toString()))
	      };
		
		return urlData;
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
		public void resultOk();
		public void resultErr();
		public void httpErr();
	}
}
