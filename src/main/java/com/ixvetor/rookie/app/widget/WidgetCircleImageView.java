/*
 * Falls back to normal ImageView drawing until setMap supplies a bitmap; after that every draw
 * builds a shader whose matrix scales and centers the bitmap, and only a circle is painted with
 * it.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Draws the setMap bitmap centre-cropped into a circle. */
public class WidgetCircleImageView extends ImageView {

	private Bitmap map;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WidgetCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMap(Bitmap map) {
		// Only stores the bitmap; the view shows it on its next draw.
		this.map = map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (map == null) {
			super.onDraw(canvas);
			return;
		}
		float size = Math.min(getWidth(), getHeight());
		// Scales the bitmap's shorter side to the circle's diameter, so the longer side overflows
		// and is cut: a 200x400 bitmap in a 100x100 view gets 0.5, becomes 100x200 and shifts up
		// by 50.
		float scale = size / Math.min(map.getWidth(), map.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - map.getWidth() * scale) / 2, (getHeight() - map.getHeight() * scale) / 2);
		// CLAMP repeats edge pixels beyond the bitmap, though the circle lies within the scaled
		// image.
		BitmapShader shader = new BitmapShader(map, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2, paint);
	}
}
