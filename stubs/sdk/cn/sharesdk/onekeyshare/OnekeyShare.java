// Stand-in for ShareSDK OnekeyShare: keeps what is to be shared; no share service here, so show() says so in a toast.
package cn.sharesdk.onekeyshare;

import java.util.HashMap;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {

	private HashMap<String, Object> params = new HashMap<String, Object>();

	public void setAddress(String address) {
		params.put("address", address);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setTheme(OnekeyShareTheme theme) {
		params.put("theme", theme);
	}

	public void show(Context context) {
		Toast.makeText(context, "分享不可用：" + params.get("title"), Toast.LENGTH_SHORT).show();
	}
}
