/*
 * Draws the adapter's items stacked one item height apart, with the current item centered over a
 * highlight band, and turns vertical drags into changes of the current item. The item height is
 * measured once from item 0 and cached in itemHeight, which setViewAdapter resets; onMeasure,
 * onDraw and onTouchEvent all read it through getItemHeight. A single itemView is reused both for
 * measuring and for drawing each row. scrollingOffset holds the drag's leftover pixels, kept
 * within half an item height, and shifts every row as it is drawn.
 */
package com.ixvetor.rookie.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rallevel.takeout.R;

import java.util.ArrayList;
import java.util.List;

/** The adapter's items around the current one in the middle band; dragging moves it. */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter viewAdapter;
	private int currentItem;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private View itemView;
	private int itemHeight;
	private int scrollingOffset;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(NumericWheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Keeps the current item inside the new adapter's range; an empty adapter gives min(x,
		// -1), which max then lifts to 0.
		currentItem = Math.max(0, Math.min(currentItem, viewAdapter.getItemsCount() - 1));
		scrollingOffset = 0;
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0)
			return;
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private int getItemHeight() {
		if (itemHeight == 0 && viewAdapter != null) {
			itemView = viewAdapter.getItem(0, itemView);
			itemView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = itemView.getMeasuredHeight();
		}
		// Never returns zero, so the division in onTouchEvent and the sizes stay valid before any
		// item has been measured.
		return Math.max(1, itemHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Five rows tall: an item 40 px high with no padding asks for 200 px.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		int width = Math.max(getSuggestedMinimumWidth(), itemView == null ? 0 : itemView.getMeasuredWidth() * 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewAdapter == null)
			return;
		int h = getItemHeight();
		int top = getHeight() / 2 - h / 2;
		Drawable band = getResources().getDrawable(R.drawable.wheel_val);
		band.setBounds(0, top, getWidth(), top + h);
		band.draw(canvas);
		// i runs from -3 to 3, one row beyond each edge of the five visible ones, so rows sliding
		// in during a drag are drawn as well.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= viewAdapter.getItemsCount())
				continue;
			itemView = viewAdapter.getItem(index, itemView);
			itemView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			itemView.layout(0, 0, getWidth(), h);
			canvas.save();
			canvas.translate(0, top + i * h + scrollingOffset);
			itemView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null)
			return false;
		int h = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging down brings the earlier items into the middle.
			scrollingOffset += (int) (event.getY() - lastY);
			lastY = event.getY();
			int old = currentItem;
			// Each half item height of drag moves one item: with h = 40, an offset of +25 rounds
			// to 1, so the item one earlier becomes current.
			setCurrentItem(currentItem - Math.round((float) scrollingOffset / h), false);
			// Takes back the pixels the item change used up: moving from item 5 to 4 subtracts 40
			// from 25, leaving -15; when clamping at either end keeps the item the same, nothing
			// is subtracted.
			scrollingOffset -= (old - currentItem) * h;
			scrollingOffset = Math.max(-h / 2, Math.min(h / 2, scrollingOffset));
			invalidate();
			break;
		default:
			// Up, cancel or any other action drops the leftover offset, so the current item snaps
			// back into the band.
			scrollingOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
