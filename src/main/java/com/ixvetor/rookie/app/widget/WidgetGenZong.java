/*
 * Order-tracking entry with a title, a time, a pay-now button and a divider image. The setters
 * pass their values straight to those views. showZhifuBtn makes the button visible and attaches
 * the caller's listener. Nothing here hides the button again, so until that call its visibility is
 * whatever the layout defines.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;

/**
 * 跟踪状态项: 标题、时间、立即支付按钮
 * 下端 包含一条分割线
 * 
 * 
 */
public class WidgetGenZong extends LinearLayout {

	private TextView time ;
	private TextView title;
	private ImageView zhifuBtn;
	private ImageView xianImg;
	
	public WidgetGenZong(Context context) {
		super(context);
		intiUi(context);
	}
	
	public WidgetGenZong(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}
	
	
	/**
	 * Inflating with this as root puts the title, time, button and divider directly inside this
	 * LinearLayout.
	 */
	private void intiUi(Context context) {
		
		LayoutInflater.from(context).inflate(R.layout.widget_genzong, this);
		
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		zhifuBtn = (ImageView) findViewById(R.id.zhifu_btn);
		xianImg = (ImageView) findViewById(R.id.xian);
		
	}
	
	
	/**
	 * 标题的文字
	 * 
	 * @param titleContent
	 */
	public void setTitle(String titleContent) {
		title.setText(titleContent);
	}
	
	
	/**
	 * 标题颜色
	 * 
	 * @param color
	 */
	public void setTitleColor(int color) {
		title.setTextColor(color);
	}
	
	/**
	 * 时间颜色
	 * 
	 * @param color
	 */
	public void setTimeColor(int color) {
		time.setTextColor(color);
	}
	
	
	/**
	 * 下面的时间
	 * 
	 * @param times
	 */
	public void setTime(String times) {
		time.setText(times);
	}
	
	/**
	 * 
	 * 分割线图片
	 * 
	 * @param res
	 */
	public void setXian(int res) {
		xianImg.setImageResource(res);
	}
	
	/**
	 * 显示立即支付按钮并设置点击事件
	 * 
	 * @param listener
	 */
	public void showZhifuBtn(final OnClickListener listener) {
		// Each call replaces the previous click listener, so only the most recent listener
		// receives clicks.
		zhifuBtn.setVisibility(View.VISIBLE);
		zhifuBtn.setOnClickListener(listener);
	}
	
	
}
