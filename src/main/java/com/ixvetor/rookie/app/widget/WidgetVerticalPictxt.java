/*
 * Inflates its layout into itself in the constructor and keeps the image and text views for the
 * two setters.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;

/**
 * An icon above a title, inflated from widget_vertical_pictxt.
 */
public class WidgetVerticalPictxt extends LinearLayout {

	private ImageView pic;
	private TextView title;

	public WidgetVerticalPictxt(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}

	private void intiUi(Context context) {
		setOrientation(VERTICAL);
		// Inflating with this as the root attaches the layout's views as children of this
		// LinearLayout, so the lookups below find them.
		LayoutInflater.from(context).inflate(R.layout.widget_vertical_pictxt, this);
		pic = (ImageView) findViewById(R.id.pic);
		title = (TextView) findViewById(R.id.title);
	}

	/**
	 * Both setters write straight to the views found in intiUi.
	 */
	public void setPic(int resId) {
		pic.setImageResource(resId);
	}

	public void setTitle(String text) {
		title.setText(text);
	}
}
