/*
 * Requests the discount packages available for a given amount of money and passes them to a
 * listener. getCompound signs the request through getRequestParams and posts it with xUtils. The
 * callback then turns the data array into CompoundEntity objects. The listener and the wait-dialog
 * flag are plain fields read when the callbacks run, so set them before calling getCompound. A
 * code of 200 yields resultOk, another code or malformed JSON yields resultErr, and a transport
 * failure yields httpErr.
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
import com.ixvetor.rookie.app.bean.CompoundEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取优惠套餐 Thread
 */
public class GetCompoundThread {
	private Context context;
	private HttpReqEndListener httpReqEndListener;
	private boolean isShowWaitDialog = true;

	public GetCompoundThread(Context context) {
		this.context = context;
	}

	/**
	 * 是否显示http提示框 默认为true
	 */
	public void setIsShowWaitDialog(boolean isShowWaitDialog) {
		this.isShowWaitDialog = isShowWaitDialog;
	}

	public void getCompound(String money) {
		HttpUtils httpUtils = new HttpUtils();
		String url = "http://www.shop.example/apis/app/?reqfrom=ANDROID";
		RequestParams params = getRequestParams(money);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						if (isShowWaitDialog) {
							ToastUtils.showWaitDialog(context, "加载中...", true);
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ToastUtils.missWaitDialog();
						String result = responseInfo.result;
						try {
							JSONObject resultObj = new JSONObject(result);
							String code = resultObj.getString("code");
							// Any code other than the string 200 counts as a failure, and the
							// server's info text is shown as a toast with duration 1000.
							if ("200".equals(code)) {
								String data = resultObj.getString("data");
								JSONArray array = new JSONArray(data);
								List<CompoundEntity> compoundList = new ArrayList<CompoundEntity>();
								// An empty data array still reaches resultOk, with an empty list.
								for (int i = 0; i < array.length(); i++) {
									JSONObject itemObj = array.getJSONObject(i);
									CompoundEntity info = new CompoundEntity();
									info.setId(itemObj.getString("id"));
									info.setCount(itemObj.getString("count"));
									info.setName(itemObj.getString("name"));
									info.setMin_amount(itemObj
											.getString("min_amount"));
									info.setMax_num(itemObj
											.getString("max_num"));
									// getString returns an array or object value as its JSON text,
									// so each package's contents are stored unparsed.
									info.setCompoundList(itemObj
											.getString("data"));

									compoundList.add(info);
								}
								if (httpReqEndListener != null) {
									httpReqEndListener.resultOk(compoundList);
								}
							} else {
								String errInfo = resultObj.getString("info");
								ToastUtils.showToast(context, errInfo, 1000);
								if (httpReqEndListener != null) {
									httpReqEndListener.resultErr();
								}
							}
						} catch (JSONException e) {
							// A missing field in any item lands here, and items already parsed are
							// discarded.
							ToastUtils.showToast(context, "获取优惠套餐,服务器数据解析失败",
									2000);
							if (httpReqEndListener != null) {
								httpReqEndListener.resultErr();
							}
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.missWaitDialog();
						ToastUtils.showToast(context, context.getResources()
								.getString(R.string.net_connect_err), 2000);
						if (httpReqEndListener != null) {
							httpReqEndListener.httpErr();
						}
					}

				});
	}

	/**
	 * Only job, time and version are hashed into key; money is sent but not hashed. With time 42
	 * the hashed text is job=get_compound&time=42&version=1.0.
	 */
	private RequestParams getRequestParams(String money) {
		long time = System.currentTimeMillis();
		StringBuffer buffer = new StringBuffer();
		buffer.append("job=");
		buffer.append("get_compound");
		buffer.append("&time=");
		buffer.append(time);
		buffer.append("&version=");
		buffer.append("1.0");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "get_compound");
		params.addQueryStringParameter("money", money);
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version", "1.0");
		params.addQueryStringParameter("key", Md5Utils.Md5(buffer.toString()));
		return params;
	}

	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
		this.httpReqEndListener = httpReqEndListener;
	}

	/**
	 * Outcomes of getCompound: the parsed packages, a server or parse error, or a network failure.
	 */
	public interface HttpReqEndListener {
		public void resultOk(List<CompoundEntity> compoundList);

		public void resultErr();

		public void httpErr();
	}
}
