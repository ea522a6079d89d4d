/*
 * Header row with left and right icons, a title and a discount count, built from one inflated
 * layout. Every setter writes straight to one of these views. The caller controls the left icon's
 * visibility and attaches a click listener to the right icon only. hiddenYouHuiCount removes the
 * count, and no method in this class shows it again.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;

/**
 * title header: 左右图标、标题、优惠数量
 * 
 * 
 */
public class WidgetGouWucheSel extends RelativeLayout {


	private ImageView leftPic;
	private ImageView rightPic;
	private TextView title;
	private TextView youhuicount;
	
	public WidgetGouWucheSel(Context context) {
		super(context);
		intiUi(context , null);
	}
	
	public WidgetGouWucheSel(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context , attrs);
	}

	public WidgetGouWucheSel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context , attrs);
	}

	private void intiUi(Context context, AttributeSet attrs) {
		
		LayoutInflater.from(context).inflate(R.layout.widget_gouwuche_sel, this);
		
		
		leftPic = (ImageView) findViewById(R.id.left_icon);
		rightPic = (ImageView) findViewById(R.id.right_icon);
		title = (TextView) findViewById(R.id.title);
		youhuicount = (TextView) findViewById(R.id.youhuicount);
		
	}
	
	/**
	 * 设置标题文字
	 * 
	 * @param titleStr
	 */
	public void setTitle(String titleStr) {
		title.setText(titleStr);
	}
	
	/**
	 * set the right icon
	 * 
	 * @param res
	 */
	public void setRightPic(int res) {
		rightPic.setImageResource(res);
	}
	
	/**
	 * set the left icon
	 * 
	 * @param res
	 */
	public void setLeftPic(int res) {
		leftPic.setImageResource(res);
	}
	
	/**
	 * Expects a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setLeftpicVisiable(int status) {
		leftPic.setVisibility(status);
	}
	
	/**
	 * 设置右边按钮的点击事件
	 * 
	 * @param listener
	 */
	public void setRightPicClick(OnClickListener listener) {
		// Only the right icon receives clicks. The left icon, the title and the count get no
		// handlers in this class.
		rightPic.setOnClickListener(listener);
	}
	
	/**
	 * The string is shown exactly as given, so any formatting has to be done by the caller.
	 */
	public void setYouHuiCount(String count) {
		youhuicount.setText(count);
	}
	
	public void hiddenYouHuiCount(){
		// GONE also removes the view's space from the layout, unlike INVISIBLE.
		youhuicount.setVisibility(View.GONE);
	}
}
