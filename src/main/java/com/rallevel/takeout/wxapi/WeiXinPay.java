/*
 * Sends a WeChat payment request built from a WeiXinPayEntity. The constructor creates the SDK API
 * using the entity's app id. sendPayReq copies the signed order fields into a PayReq and sends it
 * on a new thread, so the call returns immediately.
 */
package com.rallevel.takeout.wxapi;

import android.content.Context;

import com.ixvetor.rookie.app.bean.WeiXinPayEntity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXinPay{
	
	private IWXAPI api;
	
	private Context mContext;
	
	public WeiXinPay(Context context,WeiXinPayEntity weiXinEntity) {
		mContext=context;
		// 微信支付
		api = WXAPIFactory.createWXAPI(context, weiXinEntity.getAppid());
	}
	public void sendPayReq(WeiXinPayEntity weiXinPayEntity){
		new Thread(){
			@Override
			public void run() {
				PayReq req = new PayReq(); 
				// The request's appId comes from this argument, not from the entity given to the
				// constructor.
				req.appId = weiXinPayEntity.getAppid();
				req.partnerId = weiXinPayEntity.getPartnerid();
				req.prepayId = weiXinPayEntity.getPrepayid();
				req.nonceStr = weiXinPayEntity.getNoncestr();
				req.timeStamp = weiXinPayEntity.getTimestamp();
				req.packageValue = weiXinPayEntity.getMpackage();
				req.sign = weiXinPayEntity.getSign();
				// This is sent through the API created in the constructor.
				api.sendReq(req);  
			}
		}.start();
		
	}
	
	
	
}
