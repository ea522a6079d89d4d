/*
 * Account settings row with left, middle and right text views. They are filled at inflation from
 * custom XML attributes and can be changed afterwards through the three setters. The middle text
 * is shown only when the middleTestShow attribute is true.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;

/**
 * 账户管理条目控件
 * 
 * @category WidgetZhanhuGuanli
 */
public class WidgetZhanhuGuanli extends RelativeLayout {

	public WidgetZhanhuGuanli(Context context) {
		super(context);
		intiUi(context, null);
	}

	public WidgetZhanhuGuanli(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context, attrs);
	}

	public WidgetZhanhuGuanli(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context, attrs);
	}

	private void intiUi(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.widget_zhanghuguanli,
				this);

		leftTitle = (TextView) findViewById(R.id.left_txt);
		middleTxt = (TextView) findViewById(R.id.middle_txt);
		rightTxt = (TextView) findViewById(R.id.right_txt);

		// With the one-argument constructor attrs is null, so each getString returns null and the
		// texts start empty, while the boolean falls back to false.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.WidgetZhanhuGuanli);

		String leftTextVal = typedArray.getString(R.styleable.WidgetZhanhuGuanli_leftTest);
		leftTitle.setText(leftTextVal);

		String midTextVal = typedArray.getString(R.styleable.WidgetZhanhuGuanli_middleTest);
		middleTxt.setText(midTextVal);

		String rightTextVal = typedArray.getString(R.styleable.WidgetZhanhuGuanli_rightTest);
		rightTxt.setText(rightTextVal);

		boolean isShow = typedArray.getBoolean(R.styleable.WidgetZhanhuGuanli_middleTestShow, false);
		// Visibility is set only here. The setters change text but never show a hidden middle
		// view, so setMiddleTxt has no visible effect unless the attribute was true.
		if (isShow) {
			middleTxt.setVisibility(View.VISIBLE);
		} else {
			middleTxt.setVisibility(View.GONE);
		}
		
		// The TypedArray must be recycled after its last read, so any further reads have to come
		// before this line.
		typedArray.recycle();
	}

	private TextView leftTitle;
	private TextView middleTxt;
	private TextView rightTxt;
	

	public void setLeftTitle(String text) {
		leftTitle.setText(text);
	}

	public void setMiddleTxt(String text) {
		middleTxt.setText(text);
	}

	public void setRightTxt(String text) {
		rightTxt.setText(text);
	}
}
