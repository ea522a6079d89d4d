/*
 * Supplies a wheel's items: the count and texts come from the values list once setValues has given
 * one, otherwise from the integers minValue..maxValue inclusive. getItem turns an index into a
 * single-line centered TextView, reusing the passed view when it is not null.
 */
package com.ixvetor.rookie.wheel.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Wheel items minValue..maxValue as text, or the given values once setValues is called.
 */
public class NumericWheelAdapter {

	private Context context;
	private int minValue;
	private int maxValue;
	private int textSize = 24;
	private List<String> values;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getItemsCount() {
		// The range counts both ends: minValue 1 and maxValue 12 give 12 items, and index 0 reads
		// "1".
		return values != null ? values.size() : maxValue - minValue + 1;
	}

	// null outside 0..count-1
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount())
			return null;
		return values != null ? values.get(index) : Integer.toString(minValue + index);
	}

	View getItem(int index, View convertView) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Styling runs on reused views too, so a textSize set after the first view was made still
		// reaches later ones.
		configureTextView(view);
		view.setText(getItemText(index));
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(0xFF585858);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setLines(1);
	}
}
