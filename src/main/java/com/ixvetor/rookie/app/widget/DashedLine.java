/*
 * Draws a dashed horizontal line through the vertical middle of the view, with the paint set up
 * once in the constructor and the path rebuilt on each draw.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.rallevel.takeout.R;

/**
 * A horizontal dashed line across the view's width, in xuxian_gray.
 */
public class DashedLine extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.xuxian_gray));
		// The stroke is one dp wide but never thinner than 1 px.
		paint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		// Dashes are 8 px drawn and 4 px blank, measured in pixels, not dp.
		paint.setPathEffect(new DashPathEffect(new float[] { 8, 4 }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Resetting clears the previous draw's segments, and rebuilding from the current size
		// keeps the line spanning the full width after a resize.
		path.reset();
		path.moveTo(0, getHeight() / 2f);
		path.lineTo(getWidth(), getHeight() / 2f);
		canvas.drawPath(path, paint);
	}
}
