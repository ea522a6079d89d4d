/*
 * Shows an event's detail page in a WebView, taken from the AdvEntity passed as the serializable
 * extra info, with a share button only when the server config enables sharing.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.AdvEntity;
import com.ixvetor.rookie.app.utils.ShareUtils;
import com.ixvetor.rookie.app.widget.WidgetHeader;

/**
 * 广告详情Activity
 */
public class HuoDongDetailActivity extends Activity {
	private WidgetHeader header;
	private AppContext appContext;
	private WebView webView;

	private AdvEntity advInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_detail);
		appContext = (AppContext) getApplicationContext();

		advInfo = (AdvEntity) getIntent().getSerializableExtra("info");

		// findViews must run before the page loads, since it assigns webView.
		findViews();

		webView.loadUrl(advInfo.getUrl());
	}

	private void findViews() {
		header = (WidgetHeader) findViewById(R.id.header);
		header.setTitle("活动详情");

		// When sharing is off, the header's right image is hidden.
		if (appContext.getServerConfig().isOpenShare()) {
			header.setOkBtnImg(R.drawable.btn_share);
			header.setOkBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showShare();
				}
			});
		} else {
			header.hidRightImg();
		}

		webView = (WebView) findViewById(R.id.webview);
	}

	private void showShare() {
		// Shares the entry's content and image together with a fixed download-page link.
		ShareUtils.share(this, getString(R.string.share), advInfo
				.getContent(), "http://www.takeout.example/apphtml/alldownload.html",advInfo.getImagesurl());
	}
}
