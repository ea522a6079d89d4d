/*
 * Provides a selector row with a left label, a middle value and a right icon, inflated from the
 * widget_gouwuche_selcompand layout. It reads the WidgetListItem styleable, so the test attribute
 * becomes the label and the background attribute becomes the row background. setMiddleText also
 * makes the middle view visible.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;

public class WidgetSelCompound extends RelativeLayout {
	private TextView leftText, middleText;
	private ImageView rightImage;

	public WidgetSelCompound(Context context) {
		super(context);
		intiUi(context, null);
	}

	public WidgetSelCompound(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context, attrs);
	}

	public WidgetSelCompound(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context, attrs);
	}

	private void intiUi(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.widget_gouwuche_selcompand, this);
		leftText = (TextView) findViewById(R.id.left_txt);
		middleText = (TextView) findViewById(R.id.middle_txt);
		rightImage = (ImageView) findViewById(R.id.right_pic);
		// 读取自定义属性
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.WidgetListItem);
		String leftTextVal = a.getString(R.styleable.WidgetListItem_test);
		leftText.setText(leftTextVal);
		// 获取到 图片 资源 ，需要使用 getDrawable
		Drawable drawable = a.getDrawable(R.styleable.WidgetListItem_background);
		setBackgroundDrawable(drawable);
		// Padding is cleared after the background because a background drawable brings its own
		// padding into the view.
		setPadding(0, 0, 0, 0);
		// 释放资源
		a.recycle();
	}

	public void setLeftText(String text) {
		this.leftText.setText(text);
	}

	public void setMiddleText(String text) {
		this.middleText.setText(text);
		// The middle view is shown whenever a value is written, even an empty one.
		this.middleText.setVisibility(View.VISIBLE);
	}

	public String getMiddleText() {
		return this.middleText.getText().toString();
	}

	public void setRightImage(int resId) {
		// The resource becomes the ImageView's background rather than its image.
		rightImage.setBackgroundResource(resId);
	}

}
