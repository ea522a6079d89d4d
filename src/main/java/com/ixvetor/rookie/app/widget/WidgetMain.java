/*
 * Inflates the widget_main layout into this LinearLayout at construction and adds no behavior, so
 * that layout can be used as one view.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rallevel.takeout.R;

public class WidgetMain extends LinearLayout {

	public WidgetMain(Context context) {
		super(context);
		intiUi(context);
	}

	public WidgetMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}

	private void intiUi(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_main, this);
	}

}
