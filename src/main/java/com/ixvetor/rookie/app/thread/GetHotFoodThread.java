/*
 * Loads the hot takeout list for a kid, caches the raw list, and delivers parsed HotFoodEntity
 * items to a listener. getHotFood posts signed parameters with xUtils HttpUtils. The success
 * callback first saves the data text under hotinfo in the mainPageInfo preferences, then parses
 * it. Results reach resultOk, resultErr or httpErr, and a non-200 code only shows the server's
 * info text.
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
import com.ixvetor.rookie.app.bean.HotFoodEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取热门外卖数据
 * 
 */
public class GetHotFoodThread {
	//请求完成的监听接口
	private HttpReqEndListener httpReqEndListener;
	//是否需要显示等待加载框
	private boolean isShowWaitDialog = false;
	private Context context;
	//应用的APPContext
	private AppContext appContext;
	/**
	 * 获取热门外卖数据
	 * 
	 * @param context
	 *            上下文
	 */
	public GetHotFoodThread(Context context) {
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
	 * 获取热门外卖数据
	 * 
	 * @param kid
	 *            请求的kid
	 */
	public void getHotFood(String kid) {
		RequestParams params = getRequestParams(kid);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://www.takeout.example/apis/app/?reqfrom=ANDROID",
				params, new RequestCallBack<String>() {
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
						ToastUtils.missWaitDialog();
						try {
							//服务器返回的是json字符串,我们进行解析
							JSONObject json = new JSONObject(result);
							// 若服务器返回的消息编码是200,则业务操作成功正常保存
							if ("200".equals(json.getString("code"))) {
								// 获取服务器返回的data
								String data = json.getString("data");
								// 读取首页信息
								SharedPreferences hotfoodSpStore = context.getSharedPreferences("mainPageInfo", Context.MODE_PRIVATE);
								// 打开编辑器,向缓存文件中写入文件
								SharedPreferences.Editor edit = hotfoodSpStore.edit();
								// The cache is written before parsing, so data that later fails to
								// parse as an array still replaces the stored hotinfo. commit
								// writes synchronously before the code continues.
								edit.putString("hotinfo", data);
								edit.commit();//提交更改
								
								// data must be JSON array text, and each element needs a type key
								// and a data key. One bad element throws and drops the whole list.
								JSONArray infoArr = new JSONArray(data);
								List<HotFoodEntity> infos = new ArrayList<>();
								// 用循环获取外卖信息
								for (int i = 0; i < infoArr.length(); i++) {
									JSONObject obj = infoArr.getJSONObject(i);
									HotFoodEntity item = new HotFoodEntity();
									// 外卖类别
									item.setType(obj.getString("type"));
									// 获取外卖类别的详细信息
									item.setOrderList(obj.getString("data"));
									
									infos.add(item);
								}
								
								//判断结果是否正确处理
								if (httpReqEndListener != null) {
									// An empty array still reaches resultOk, with an empty list.
									httpReqEndListener.resultOk(infos);
								}
								
							} else {
								// 获取info信息
								String errInfo = json.getString("info");
								// 给予提示用户
								ToastUtils.showToast(context, errInfo, 1000);
							}
						} catch (JSONException e) {
							// A missing code or info key also lands here, and so does any element
							// error.
							ToastUtils.showToast(context, "获取热门推荐,服务器数据解析失败",
									2000);
							//判断结果是否正确处理
							if (httpReqEndListener != null) {
								httpReqEndListener.resultErr();
							}
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.missWaitDialog();
						// 给予提示用户
						ToastUtils.showToast(context, context.getResources()
								.getString(R.string.net_connect_err), 2000);
						//判断结果是否正确处理
						if (httpReqEndListener != null) {
							// Network failures close the dialog, show the connection message for
							// two seconds and report httpErr.
							httpReqEndListener.httpErr();
						}
					}
				});
	}
	/**
	 * 设置请求结果的参数
	 * 
	 * @param kid
	 *            请求的kid
	 * @return RequestParams 请求集合对象
	 */
	private RequestParams getRequestParams(String kid) {
		// One timestamp feeds both the signed string and the time parameter, so they always match.
		long time = System.currentTimeMillis();
		// The key signs only job, time and version. For time 1000 the hashed text is
		// job=getlist_hot&time=1000&version=1.0, and kid is not included.
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("getlist_hot");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "getlist_hot");
		params.addQueryStringParameter("kid", kid);
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version",
				"1.0");
		params.addQueryStringParameter("key", Md5Utils.Md5(sb.toString()));
		return params;
	}
	/**
	 * 设置请求结果监听处理接口
	 * 
	 */
	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		// Replaces any earlier listener. If it stays null, results show only as toasts and the
		// cache write.
		this.httpReqEndListener = httpReqEndListener;
	}

	/**
	 * 类说明：请求服务器的监听，用来判断请求是否正常处理端
	 * 
	 */
	public interface HttpReqEndListener {
		// 返回结果正常则返回热门外卖列表数组
		void resultOk(List<HotFoodEntity> hotFoodList);

		// 返回结果错误
		void resultErr();

		// 请求不正常
		void httpErr();
	}
}
