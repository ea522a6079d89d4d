/*
 * Downloads the full tree of default delivery points and stores it, flattened, on the application
 * object. getKitchen posts a signed request built by getRequestParams. The callback walks four
 * nested JSON levels (province, city, district, point) and produces one KitChenEntity per point,
 * carrying the names of its enclosing levels. The result goes only to
 * appContext.setDefaultKitchenList. getKitchen reports to no listener, opens no wait dialog and
 * reports problems only by toast.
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
import com.ixvetor.rookie.app.bean.AllOrderEntity;
import com.ixvetor.rookie.app.bean.KitChenEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDefaultContactThread {
	private Context context;
	/**
	 * Receives the flattened list of delivery points.
	 */
	private AppContext appContext;

	public GetDefaultContactThread(Context context) {
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
	}

	// 获取默认配送点
	public void getKitchen() {
		HttpUtils httpUtils = new HttpUtils();
		String url = "http://www.shop.example/apis/app/?reqfrom=ANDROID";
		RequestParams params = getRequestParams();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					// No wait dialog is opened for this request.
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
							JSONObject resultObj = new JSONObject(result);
							String code = resultObj.getString("code");
							if ("200".equals(code)) {
								String data = resultObj.getString("data");
								JSONArray jsonArr = new JSONArray(data);

								// 省 -> 市 -> 区 -> 配送点，逐层展开
								List<KitChenEntity> infoList = new ArrayList<KitChenEntity>();
								// Each level keeps its children under content; getString returns
								// that array as JSON text, which is parsed again at the next
								// level.
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject provinceObj = jsonArr
											.getJSONObject(i);
									String provinceName = provinceObj
											.getString("name");

									String cityStr = provinceObj
											.getString("content");
									JSONArray jsonCity = new JSONArray(cityStr);

									for (int j = 0; j < jsonCity.length(); j++) {
										JSONObject cityOjb = jsonCity
												.getJSONObject(j);
										String cityName = cityOjb
												.getString("name");

										String quStr = cityOjb
												.getString("content");
										JSONArray jsonQu = new JSONArray(quStr);
										for (int k = 0; k < jsonQu.length(); k++) {
											JSONObject quObj = jsonQu
													.getJSONObject(k);
											String quName = quObj
													.getString("name");

											String dianStr = quObj
													.getString("content");
											JSONArray jsonDian = new JSONArray(
													dianStr);

											// Only the innermost level creates entities. For
											// example, one province with two cities, each holding
											// one district with three points, yields six entities,
											// while a level with an empty content array
											// contributes none.
											for (int m = 0; m < jsonDian
													.length(); m++) {
												JSONObject dianObj = jsonDian
														.getJSONObject(m);
												
												KitChenEntity info = new KitChenEntity();
												info.setProvince(provinceName);
												info.setCity(cityName);
												info.setArea(quName);

												// Point fields are read with getString, so a point
												// missing any of them aborts the whole tree and
												// nothing is stored.
												info.setName(dianObj
														.getString("name"));
												info.setLat(dianObj
														.getString("lat"));
												// The JSON key lon is stored through setLongi.
												info.setLongi(dianObj
														.getString("lon"));
												info.setRange(dianObj
														.getString("range"));
												info.setOpen_area(dianObj
														.getString("open_area"));

												infoList.add(info);
												
											}
										}
									}

								}
								// The list is replaced only after the whole tree has parsed;
								// non-200 replies and parse errors leave the previous list
								// untouched.
								appContext.setDefaultKitchenList(infoList);
							} else {
								String errInfo = resultObj.getString("info");
								ToastUtils.showToast(context, errInfo, 1000);
							}
						} catch (JSONException e) {
							ToastUtils.showToast(context, "获取默认配送点,服务器数据解析失败",
									2000);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.missWaitDialog();
						ToastUtils.showToast(context, context.getResources()
								.getString(R.string.net_connect_err), 2000);
					}

				});
	}

	private RequestParams getRequestParams() {
		long time = System.currentTimeMillis();
		StringBuffer buffer = new StringBuffer();
		buffer.append("job=");
		buffer.append("get_kitchen");
		buffer.append("&time=");
		buffer.append(time);
		buffer.append("&version=");
		buffer.append("1.0");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("job", "get_kitchen");
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version", "1.0");
		// key hashes job=get_kitchen&time=<time>&version=1.0; for time 9 that is
		// job=get_kitchen&time=9&version=1.0.
		params.addQueryStringParameter("key", Md5Utils.Md5(buffer.toString()));
		return params;
	}

	public interface HttpReqEndListener {
		public void resultOk(List<AllOrderEntity> infoList);

		public void resultErr();

		public void httpErr();
	}

}
