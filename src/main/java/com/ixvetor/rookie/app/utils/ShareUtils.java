package com.ixvetor.rookie.app.utils;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

/**
 * 社交分享工具类
 */
public class ShareUtils {
	/**
	 * @param context 要传当前的activity
	 * @param shareTitle 长标题
	 * @param shareContent 短内容
	 * @param url 用户点击之后跳转的地址
	 * @param picUrl 分享的图片的地址
	 */
	public static void share(Context context, String shareTitle, String shareContent, 
			String url, String picUrl) {
		// One url fills the title link, the content link and the site link alike.
		final OnekeyShare oks = new OnekeyShare();
		oks.setAddress("12345678901");
		// title标题
		oks.setTitle(shareTitle);
		// text是分享文本
		oks.setText(shareContent);
		// titleUrl标题的超链接
		oks.setTitleUrl(url);
		oks.setUrl(url);
		// imageUrl是图片的网络路径
		oks.setImageUrl(picUrl);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);
		// Uses the classic share UI. show() takes the context passed in, which should be the
		// current activity.
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// 启动分享GUI
		oks.show(context);
	}
}
