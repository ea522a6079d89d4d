// Stand-in for ShareSDK OnekeyShare: no share service here, so show() says so in a toast naming the title to be shared.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {

	private String title;

	public void setAddress(String address) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setUrl(String url) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void show(Context context) {
		Toast.makeText(context, "分享不可用：" + title, Toast.LENGTH_SHORT).show();
	}
}
