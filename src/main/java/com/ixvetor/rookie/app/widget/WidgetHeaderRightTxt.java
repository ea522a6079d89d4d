/*
 * Title bar with a left back image, a title and a clickable right text. By default the back image
 * finishes the hosting Activity, whose context is cast on click. Callers can change the right
 * text, its visibility and its listener, and can swap the left picture and its listener.
 */
package com.ixvetor.rookie.app.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;

public class WidgetHeaderRightTxt extends RelativeLayout {

	private ImageView backBtn;
	private TextView title;
	
	private TextView rightTxt;
	
	public WidgetHeaderRightTxt(Context context){
		super(context);
		intiUi(context, null);
	}
	public WidgetHeaderRightTxt(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context, attrs);
	}

	public WidgetHeaderRightTxt(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context, attrs);
	}

	private void intiUi(final Context context,
			AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.widget_header_right_txt, this);
		backBtn = (ImageView)findViewById(R.id.back_btn);
		title = (TextView)findViewById(R.id.title);
		rightTxt = (TextView)findViewById(R.id.right_txt);
		
		// setLeftPicClickListener and setBackClickListener both replace this listener, since a
		// view keeps only one click listener.
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((Activity)context).finish();
			}
		});
	}
	
	public void setTitle(String text){
		title.setText(text);
	}
	
	public void setRightTxtClick(OnClickListener listener){
		rightTxt.setOnClickListener(listener);
	}
	
	public void setRightTxt(String val){
		rightTxt.setText(val);
	}

	/**
	 * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setRightTxtVisiable(int visiable){
		rightTxt.setVisibility(visiable);
	}
	public void setLeftPic(int resId){
		backBtn.setImageResource(resId);
	}
	public void setLeftPicClickListener(OnClickListener listener) {
		backBtn.setOnClickListener(listener);
	}

	public void setBackClickListener(OnClickListener listener) {
		backBtn.setOnClickListener(listener);
	}
}
