/*
 * Keeps app-wide static state: which of the second screen's views is shown, the view index
 * constants, app id strings, and a hook that passes a shop count to the bottom bar of
 * SecondActivity.
 */
package com.ixvetor.rookie.app.bean;

import com.ixvetor.rookie.app.ui.SecondActivity;

public class Status {
	public static SecondActivity secondActivity;
	public static final int youhuiViewShow = 0;
	public static final int yulanViewShow = 1;
	public static final int gouwuCheViewShow = 2;
	public static final int myViewShow = 3;//我的
	public static final int defaultViewShow = 4;//默认的界面
	public static final int NET_PIC_SCANL = 3;
	public static int SECONDACTIVITY_SHOW_VIEW = youhuiViewShow;//显示的是第几个界面
	
	public static final int[] viewShow = {youhuiViewShow,yulanViewShow,gouwuCheViewShow,myViewShow};
    public static final String weiXinAppId = "YOUR_WEIXIN_APP_ID"; //微信支付APPID
    public static final String weiXinLoginAppId = "YOUR_WEIXIN_APP_ID"; //微信登录的APPID

    public static void clearInfo(){
		SECONDACTIVITY_SHOW_VIEW = youhuiViewShow;
	}

	/**
	 * Forwards the count only while SecondActivity.bottomLay is set; otherwise the update is
	 * dropped.
	 */
	public static void setUiShopCount(int shopCount) {
		if (SecondActivity.bottomLay != null) {
			SecondActivity.bottomLay.setShopCount(shopCount);
		}
	}
}
