/*
 * Sets up the screen once in onCreate: it inflates the layout, titles the header, calls
 * hidRightImg on it and loads the address into the WebView.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.widget.WidgetHeader;

/** The page at the "url" extra under the "title" extra. */
public class LoadUrlActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_detail);
		WidgetHeader header = (WidgetHeader) findViewById(R.id.header);
		// getStringExtra returns null when an extra is absent, and that null is passed on
		// unchanged here and to loadUrl.
		header.setTitle(getIntent().getStringExtra("title"));
		header.hidRightImg();
		((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("url"));
	}
}
