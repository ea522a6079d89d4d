/*
 * Runs a payment for an order string on a new worker thread through PayTask, which is bound to the
 * constructor's activity, and passes four characters cut from the result to the registered
 * listener. The listener runs on that worker thread. If no listener is set when pay returns, the
 * result is dropped.
 */
package com.ixvetor.rookie.app.alipay;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

/**支付宝工具类*/
public class AlipayUtils {
	public interface ResultListener {
		public void result(String status);
	}
	private ResultListener listener;
	private Handler mHandler = new Handler() {};
	private Activity mActivity;
	public AlipayUtils(Activity act){
		this.mActivity = act;
	}

	public void goAlipay(String info) {
		Log.e("wbl", info);
		final String orderInfo = info;

		new Thread() {
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mActivity);
				// 调用支付接口，获取支付结果，截取其中的状态码
				String result = alipay.pay(orderInfo);
				// Keeps the characters at indexes 14 to 17. A result shorter than 18 characters
				// throws here, and no listener call follows.
				result = result.substring(14, 18);
				if (listener != null) {
					listener.result(result);
				}
			}

		}.start();
	}
	public void setResultListener(ResultListener listener){
		this.listener = listener;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
