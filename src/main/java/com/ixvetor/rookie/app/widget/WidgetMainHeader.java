/*
 * Implements a header bar whose title can be set, read and made clickable, and whose location icon
 * can be shown or hidden. intiUi finds both views once, and every other method forwards to one of
 * them.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;

public class WidgetMainHeader extends RelativeLayout {
	private TextView tv_title;
	private ImageView iv_locateicon;

	public WidgetMainHeader(Context context) {
		super(context);
		intiUi(context, null);
	}

	public WidgetMainHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context, attrs);
	}

	public WidgetMainHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context, attrs);
	}

	private void intiUi(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.widget_main_header, this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_locateicon = (ImageView) findViewById(R.id.iv_locateicon);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public String getTitle() {
		return tv_title.getText().toString();
	}

	public void setTitleClickListener(OnClickListener l) {
		// The listener goes on the title view only, so taps elsewhere on the header do not trigger
		// it.
		tv_title.setOnClickListener(l);
	}

	public void showIvLocateicon() {
		// VISIBLE undoes hiddenIvLocateicon.
		iv_locateicon.setVisibility(VISIBLE);
	}

	public void hiddenIvLocateicon() {
		// GONE, unlike INVISIBLE, also frees the icon's space in the layout.
		iv_locateicon.setVisibility(GONE);
	}
}
