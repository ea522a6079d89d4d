/*
 * Payment-method row for the recharge screen that shows a left icon, a title and a check image.
 * setChecked and setUnChecked swap the check drawable and update ischecked together, so isChecked
 * reports whichever of the two ran last. The flag starts false, and this class handles no clicks,
 * so callers have to switch the rows themselves.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;

/**
 * 充值页面选择支付方式
 * 
 *
 */
public class WidgetChongzhiFangshi extends RelativeLayout {

	private ImageView leftPic;
	private TextView titles;
	private ImageView checkBtn;
	/**
	 * Changed only by setChecked and setUnChecked. Setting the image elsewhere would leave this
	 * flag out of step.
	 */
	private boolean ischecked;

	public WidgetChongzhiFangshi(Context context) {
		super(context);
		intiUi(context);
	}
	
	public WidgetChongzhiFangshi(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}
	
	public WidgetChongzhiFangshi(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context);
	}
	
	private void intiUi(Context context) {
		
		LayoutInflater.from(context).inflate(R.layout.widget_chongzhifangshi, this);
		
		leftPic = (ImageView) findViewById(R.id.left_pic);
		titles = (TextView) findViewById(R.id.text);
		checkBtn = (ImageView) findViewById(R.id.check_btn);
	}
	
	public void setChecked() {
		checkBtn.setImageResource(R.drawable.checkbtn_selected);
		ischecked = true;
	}
	
	public void setUnChecked() {
		checkBtn.setImageResource(R.drawable.checkbtn);
		ischecked = false;
	}
	
	public boolean isChecked() {
		return ischecked;
	}
	
	public void setLeftPic(int res) {
		leftPic.setImageResource(res);
	}
	
	public void setTitle(String title) {
		titles.setText(title);
	}
}
