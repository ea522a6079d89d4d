/*
 * Radio-style row with a left icon, left and right texts, and a radio image. Its starting icon and
 * texts come from the WidgetComplexRadio XML attributes. The checked flag is derived in
 * setRadioBtnPic from the drawable passed in: R.drawable.radio means unchecked and any other
 * resource means checked. setChecked sets only the flag and leaves the image unchanged. Clicks on
 * the radio image go to whatever listener the caller supplies through setRadioBtnClickListener.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;

/**
 * 多加点内容的radio
 * 
 * 
 */
public class WidgetComplexRadio extends RelativeLayout {

	private ImageView radioBtn;
	private TextView rightTxt;
	private TextView leftTxt;
	private ImageView leftPic;
	private boolean isChecked;
	
	public WidgetComplexRadio(Context context) {
		super(context);
		intiUi(context , null);
	}

	public WidgetComplexRadio(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context , attrs);
	}

	public WidgetComplexRadio(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context , attrs);
	}

	private void intiUi(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.widget_complex_radio, this);
		
		leftTxt = (TextView) findViewById(R.id.left_txt);
		rightTxt = (TextView) findViewById(R.id.right_txt);
		leftPic = (ImageView) findViewById(R.id.left_pic);
		// 单选按钮
		radioBtn = (ImageView) findViewById(R.id.radio_btn);
		// With the one-argument constructor attrs is null and every value falls back to its
		// default.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WidgetComplexRadio);
		// Falls back to -1 when leftPic is not given in XML.
		int picRes = array.getResourceId(R.styleable.WidgetComplexRadio_leftPic, -1);
		leftPic.setImageResource(picRes);
		// getString returns null when the attribute is absent, and the text is then left empty.
		String leftTxtStr = array.getString(R.styleable.WidgetComplexRadio_leftTxt);
		leftTxt.setText(leftTxtStr);
		String rightTxtStr = array.getString(R.styleable.WidgetComplexRadio_rightTxt);
		rightTxt.setText(rightTxtStr);
	
		// The TypedArray is returned to the pool here, so it must not be read after this line.
		array.recycle();
	}
	
	/**
	 * 设置radio btn 的点击事件
	 * 
	 * @param listener
	 */
	public void setRadioBtnClickListener(OnClickListener listener) {
		radioBtn.setOnClickListener(listener);
	}
	
	/**
	 * 设置radiobtn 图片
	 * 
	 * @param res
	 */
	public void setRadioBtnPic(int res) {
		radioBtn.setImageResource(res);
		// For example, passing R.drawable.radio clears the flag, while passing a selected-state
		// drawable sets it.
		if(R.drawable.radio == res) {
			isChecked = false;
		} else {
			isChecked = true;
		}
	}
	
	/**
	 * 设置右边的文字
	 * 
	 * @param content
	 */
	public void setRightTxt(String content) {
		rightTxt.setText(content);
	}
	
	/**
	 * 设置右边文字的颜色
	 * 
	 * @param color
	 */
	public void setRightTxtColor(int color) {
		rightTxt.setTextColor(color);
	}
	
	/**
	 * ischecked
	 * 
	 * @return
	 */
	public boolean isChecked() {
		return isChecked;
	}
	
	/**
	 * 设置checked状态
	 * 
	 * @param checked
	 */
	public void setChecked(boolean checked) {
		// Only the flag changes, so the radio image can show a different state until
		// setRadioBtnPic is called.
		this.isChecked = checked;		
	}
	
}
