/*
 * Provides a list row with a left label, a middle value, a left hint and a right icon. The label
 * text and the row background can come from XML attributes in the WidgetListItem styleable, read
 * once at construction. After that, each setter replaces one part. setMiddleText also makes the
 * middle view visible, so a row whose value is hidden appears once a value is set.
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

public class WidgetListItem extends RelativeLayout {
	private TextView leftText,middleText,left_hinttxt;
	private ImageView rightImage;

	public WidgetListItem(Context context) {
		super(context);
		intiUi(context,null);
	}

	public WidgetListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context,attrs);
	}

	public WidgetListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context,attrs);
	}

	private void intiUi(Context context,AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.widget_listitem, this);
		leftText = (TextView) findViewById(R.id.left_txt);
		middleText = (TextView) findViewById(R.id.middle_txt);
		rightImage = (ImageView) findViewById(R.id.right_pic);
		left_hinttxt=(TextView)findViewById(R.id.left_hinttxt);
			// 读取自定义属性
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.WidgetListItem);
			// With null attrs both are null.
			String leftTextVal = a.getString(R.styleable.WidgetListItem_test);
			leftText.setText(leftTextVal);
			// 获取到 图片 资源 ，需要使用 getDrawable
			Drawable drawable = a.getDrawable(R.styleable.WidgetListItem_background);
			// Padding is zeroed right after the background is set, because setting a background
			// drawable applies that drawable's own padding.
			setBackgroundDrawable(drawable);
			setPadding(0, 0, 0, 0);
			// 释放资源
			a.recycle();
		}

	public void setLeftText(String text) {
		this.leftText.setText(text);
	}

	public void setMiddleText(String text) {
		this.middleText.setText(text);
		this.middleText.setVisibility(View.VISIBLE);
	}

	public String getMiddleText() {
		return this.middleText.getText().toString();
	}

	public void setRightImage(int resId) {
		// The icon is set as the ImageView's background, not its image source, so it stretches to
		// the view's bounds.
		rightImage.setBackgroundResource(resId);
	}
	
	public void setLefeHintTxt(String text){
		this.left_hinttxt.setText(text);
	}

}
