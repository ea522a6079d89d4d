/*
 * Title bar with a back button that finishes the hosting Activity, a title that can take a click
 * listener, and an optional right image button. setOkBtnImg shows the right button and sets its
 * image, and hidRightImg removes it from the layout.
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

public class WidgetHeader extends RelativeLayout {

	private ImageView backBtn;
	private TextView title;
	private ImageView okBtn;
	
	public WidgetHeader(Context context){
		super(context);
		intiUi(context, null);
	}
	public WidgetHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context, attrs);
	}

	public WidgetHeader(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context, attrs);
	}
	private void intiUi(final Context context,
			AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.widget_header, this);
		backBtn = (ImageView)findViewById(R.id.back_btn);
		title = (TextView)findViewById(R.id.title);
		okBtn = (ImageView)findViewById(R.id.ok_btn);
		
		// The context is cast to Activity only when back is tapped, so a non-Activity context
		// throws ClassCastException at that point.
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
	public void setOkBtnListener(OnClickListener listener){
		okBtn.setOnClickListener(listener);
	}
	public void setTitleClickListener(OnClickListener listener){
		title.setOnClickListener(listener);
	}
	/**
	 * Setting an image also makes the button visible, so callers don't need to change visibility
	 * separately.
	 */
	public void setOkBtnImg(int resId){
		okBtn.setVisibility(View.VISIBLE);
		okBtn.setImageResource(resId);
	}
	public void hidRightImg(){
		okBtn.setVisibility(View.GONE);
	}

}
