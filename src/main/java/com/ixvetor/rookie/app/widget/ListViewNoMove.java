/*
 * Keeps vertical drags from reaching the rows: the down position is saved, and a later move more
 * than 10 px away from it vertically makes the list take over the gesture.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewNoMove extends ListView {

	private float lastX;
	private float lastY;

	public ListViewNoMove(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewNoMove(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewNoMove(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch (ev.getAction()) {
		// Returning false on down lets the children still receive the start of each gesture.
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) Math.abs(ev.getX() - lastX);
			int dy = (int) Math.abs(ev.getY() - lastY);
			if (dy > 10) {
				result = true;
			} else {
				result = false;
			}
			break;
		}
		return result;
	}
}
