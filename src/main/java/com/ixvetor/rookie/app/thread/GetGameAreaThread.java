/*
 * Fetches the server areas for a tid and delivers them as a list of GameAreaEntity. It passes a
 * URL and NameValuePair parameters to BaseUrlConnThread, starts that thread, and receives the raw
 * reply through its HttpListener. The wait dialog opens synchronously in getGameArea. Toasts from
 * the callbacks are posted with runOnUiThread, which needs the context to be an Activity.
 */
package com.ixvetor.rookie.app.thread;

import android.app.Activity;
import android.content.Context;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.GameAreaEntity;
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
 * 获取游戏分区的线程
 * 
 */
public class GetGameAreaThread {
	//请求完成的监听接口
	private HttpReqEndListener httpReqEndListener;
	//是否需要显示等待加载框
	private boolean isShowWaitDialog = true;
	private Context context;
	//应用的APPContext
	private AppContext appContext;
	/**
	 * 获取游戏分区线程
	 * 
	 * @param context
	 *            上下文
	 */
	public GetGameAreaThread(Context context) {
		this.context = context;
		// The cast requires the application object to be an AppContext, or a ClassCastException is
		// thrown.
		appContext = (AppContext) context.getApplicationContext();
	}
	/**
	 * 是否需要显示等待加载框
	 * 
	 * @param isShowWaitDialog
	 *            true 显示 false 不显示
	 */
	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}
	/**
	 * 获取游戏分区
	 * 
	 * @param tid
	 *            请求的tid
	 */
	public void getGameArea(String tid) {
		// The dialog is shown before the request thread starts, so the flag must be set before
		// getGameArea is called.
		if (isShowWaitDialog == true) {
			// 显示加载窗口
			ToastUtils.showWaitDialog(context, "加载中...", true);
		}
		// 创建访问服务器的线程
		BaseUrlConnThread urlThread = new BaseUrlConnThread();
		// 设置URL
		urlThread.setUrl("http://www.takeout.example/apis/app/?reqfrom=ANDROID");
		// 获取请求参数
		NameValuePair[] urlData = getRequestParams(tid);
		// 设置请求参数
		urlThread.setUrlData(urlData);
		// 设置监听事件
		urlThread.setHttpListener(new BaseUrlConnThread.HttpListener() {

			@Override
			public void httpOk(String result) {
				ToastUtils.missWaitDialog();
				try {
					JSONObject json = new JSONObject(result);
					// 若服务器返回的消息编码是200,则业务操作成功
					if ("200".equals(json.getString("code"))) {
						// 获取服务器返回的data
						JSONArray dataArr = new JSONArray(json.getString("data"));
						// 设置游戏分区列表
						List<GameAreaEntity> infoList = new ArrayList<>();
						// 遍历游戏分区信息并加入到列表中
						for (int i = 0; i < dataArr.length(); i++) {
							JSONObject obj = dataArr.getJSONObject(i);
							
							GameAreaEntity data = new GameAreaEntity();
							data.setArea(obj.getString("area"));// 分区名称
							// The server list is kept as raw text on the entity.
							data.setServerList(obj.getString("server"));// 服务器列表
							
							infoList.add(data);
						}
						//判断结果是否正确处理
						if (httpReqEndListener != null) {
							httpReqEndListener.resultOk(infoList);
						}
					} else {
						// 获取info信息
						String errInfo = json.getString("info");
						// A non-200 reply reaches the listener only when its info text contains
						// the no-area marker, and then as resultZero. Any other non-200 reply
						// gives no callback and no toast.
						if(errInfo.contains("无分区")) {
							//判断结果是否正确处理
							if (httpReqEndListener != null) {
								httpReqEndListener.resultZero();
							}
						}
					}
				} catch (JSONException e) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 给予提示用户
							ToastUtils.showToast(context, "获取游戏分区,服务器数据解析错误",
									1000);
						}
					});
					// On a parse error only the toast and the stack trace happen; no listener
					// method is called.
					e.printStackTrace();
				}
			}

			@Override
			public void httpErr(String errorInfo) {
				((Activity) context).runOnUiThread(new Runnable() {
					// Dismissal and toast are wrapped in runOnUiThread, but the listener's httpErr
					// below runs directly on whichever thread called this method.
					@Override
					public void run() {
						ToastUtils.missWaitDialog();
						// 给予提示用户
						ToastUtils.showToast(context, context.getResources()
								.getString(R.string.net_connect_err), 1000);
					}
				});
				
				//判断结果是否正确处理
				if (httpReqEndListener != null) {
					httpReqEndListener.httpErr();
				}
				
			}
		});
		// 开始访问服务器
		urlThread.start();
	}
	/**
	 * 设置请求参数
	 * 
	 * @param tid
	 *            请求的tid
	 * @return NameValuePair[] 请求集合对象
	 */
	private NameValuePair[] getRequestParams(String tid) {
		// One timestamp feeds both the signed string and the time pair, so they always match.
		long time = System.currentTimeMillis();
		
		// The key signs only job, time and version. For time 1000 the hashed text is
		// job=exchange_gameareaserver&time=1000&version=1.0, and tid is not included.
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("exchange_gameareaserver");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");
		
		// 设置参数
		NameValuePair[] urlData = {
				new BasicNameValuePair("job",
						"exchange_gameareaserver"),
				new BasicNameValuePair("tid", tid),
				new BasicNameValuePair("time", time + ""),
				new BasicNameValuePair("version",
						"1.0"),
				new BasicNameValuePair("key", Md5Utils.Md5(sb.toString())), };
		
		return urlData;
	}
	/**
	 * 设置请求处理接口
	 * 
	 */
	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

	/**
	 * 类说明：请求服务器的监听，用来判断请求是否正常处理端
	 * 
	 */
	public interface HttpReqEndListener {
		// 处理返回结果正常的操作
		void resultOk(List<GameAreaEntity> areaList);
		//请求服务器返回的无分区的信息
		void resultZero();
		// 处理返回结果错误的操作
		void resultErr();

		// 请求不正常
		void httpErr();
	}
}
