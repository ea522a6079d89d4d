/*
 * Loads one takeout item's details and hands them to a listener as a FoodDetailEntity.
 * getFoodDetail signs the request in getRequestParams and posts it with xUtils HttpUtils. The
 * callback unwraps the nested data object field by field. A parsed entity goes to resultOk,
 * malformed JSON to resultErr and a network failure to httpErr. A non-200 code only shows the
 * server's message.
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
import com.ixvetor.rookie.app.bean.FoodDetailEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取外卖详情数据
 * 
 */
public class GetFoodDetailThread {
	//请求完成的监听接口
	private HttpReqEndListener httpReqEndListener;
	//是否需要显示等待加载框
	private boolean isShowWaitDialog = true;
	private Context context;
	//应用的APPContext
	private AppContext appContext;
	/**
	 * 获取外卖详情数据
	 * 
	 * @param context
	 *            上下文
	 */
	public GetFoodDetailThread(Context context) {
		this.context = context;
		// The cast requires the application object to be an AppContext, or a ClassCastException is
		// thrown at construction.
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
	 * 获取外卖详情数据
	 * 
	 * @param id
	 *            外卖id
	 */
	public void getFoodDetail(String id) {
		RequestParams params = getRequestParams(id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://www.takeout.example/apis/app/?reqfrom=ANDROID",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// Read when xUtils starts the request, so setIsShowWaitDialog must be
						// called before getFoodDetail to take effect.
						if (isShowWaitDialog == true) {
							ToastUtils.showWaitDialog(context, "加载中...", true);
						}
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
							// 若服务器返回的消息编码是200,则业务操作成功
							if ("200".equals(json.getString("code"))) {
								// 获取服务器返回的data
								FoodDetailEntity info = new FoodDetailEntity();
								// data is read back as text and parsed again, so it must hold a
								// JSON object. A missing or non-object data throws JSONException,
								// which leads to resultErr.
								JSONObject jsonData = new JSONObject(json.getString("data"));
								info.setContent(jsonData.getString("content"));// 详情
								info.setId(jsonData.getString("id"));// id
								info.setName(jsonData.getString("name"));// 外卖名称
								info.setDefaultprice(jsonData.getString("defaultprice"));// 外卖价格
								info.setSaleprice(jsonData.getString("saleprice"));// 外卖售价
								// Only the first image is kept. An empty or missing images array
								// throws JSONException, and the whole reply then takes the
								// parse-failure path.
								info.setImages(jsonData.getJSONArray("images").getString(0));// 外卖图片,取第一个
								info.setScore(jsonData.getString("score"));// 分数
								info.setStock(jsonData.getString("stock"));// 外卖库存
								info.setPraise(jsonData.getString("praise"));// 外卖点赞数量
								info.setScorenum(jsonData.getString("scorenum"));// 评价量
								// showurl is the only optional field here; every other key must be
								// present.
								if(jsonData.has("showurl")) {
									info.setShowurl(jsonData.getString("showurl"));// 展示地址
								}
								//判断结果是否正确处理
								if (httpReqEndListener != null) {
									httpReqEndListener.resultOk(info);
								}
							} else {
								// 获取info信息
								String errInfo = json.getString("info");
								// 给予提示用户
								ToastUtils.showToast(context, errInfo, 1000);
							}
						} catch (JSONException e) {
							// Only JSON errors reach this branch. A non-200 reply above shows the
							// server's info text for one second and calls no listener method.
							ToastUtils.showToast(context, "获取产品详情,服务器数据解析失败", 2000);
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
							// Network failures close the dialog and report httpErr, separate from
							// the parse failure above.
							httpReqEndListener.httpErr();
						}
					}
				});
	}
	/**
	 * 设置请求结果的参数
	 * 
	 * @param id
	 *            外卖id
	 * @return RequestParams 请求集合对象
	 */
	private RequestParams getRequestParams(String id) {
		// One timestamp feeds both the signed string and the time parameter, so they always match.
		long time = System.currentTimeMillis();
		// The key signs only job, time and version. For time 1000 the hashed text is
		// job=getcontent&time=1000&version=1.0, and id is not included.
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("getcontent");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "getcontent");
		params.addQueryStringParameter("id", id);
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
		this.httpReqEndListener = httpReqEndListener;
	}

	/**
	 * 类说明：请求服务器的监听，用来判断请求是否正常处理端
	 * 
	 */
	public interface HttpReqEndListener {
		// 返回结果正常则返回产品详情Entity
		void resultOk(FoodDetailEntity info);

		// 返回结果错误
		void resultErr();

		// 请求不正常
		void httpErr();
	}
}
