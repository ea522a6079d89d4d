/*
 * Lets the user choose a delivery time: the top row takes the estimate after payment, the bottom
 * row books a later time that day. Tapping the bottom row fetches the server time, checks the hour
 * and opens a picker popup at the bottom of parentView, keeping the picked value in selSendTime.
 * getArriveTime turns the current choice into the returned time. setParentView must be called
 * before the popup can open.
 */
package com.ixvetor.rookie.app.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.thread.GetServerTimeThread;
import com.ixvetor.rookie.app.utils.ToastUtils;

public class WidgetSelSendTime extends RelativeLayout {
	private TextView leftTxt;
	private TextView bottomTxt;
	private ImageView radioBtn;
	private ImageView bottomBtn;
	private RelativeLayout topLayout,bottomLayout;
	/**
	 * This is false before any tap, so getArriveTime returns selSendTime, still empty, until a row
	 * is picked.
	 */
	private boolean isDefSendTime;
	private String selSendTime = "";
	private View parentView;
	private Context mContext;
	private int orangeColor,blackColor;
	
	public WidgetSelSendTime(Context context) {
		super(context);
		intiUi(context);
	}

	public WidgetSelSendTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}

	public WidgetSelSendTime(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context);
	}
	
	public void setParentView(View parentView){
		this.parentView=parentView;
	}

	private void intiUi(Context context) {
		mContext = context;
		orangeColor=context.getResources().getColor(R.color.orange);
		blackColor=context.getResources().getColor(R.color.black);
		LayoutInflater.from(context).inflate(R.layout.widget_sel_sendtime, this);
		leftTxt = (TextView) findViewById(R.id.left_txt);
		bottomTxt = (TextView) findViewById(R.id.bottom_left_txt);
		radioBtn = (ImageView) findViewById(R.id.radio_btn);
		bottomBtn = (ImageView) findViewById(R.id.bottom_radio_btn);
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);

		// The top row swaps the radio images and colors and resets the bottom text, but keeps
		// selSendTime, which getArriveTime then ignores.
		topLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				radioBtn.setImageResource(R.drawable.radio_selected);
				isDefSendTime = true;
				bottomBtn.setImageResource(R.drawable.radio);
				bottomTxt.setText("预约当日稍晚时间");
				leftTxt.setTextColor(orangeColor);
				bottomTxt.setTextColor(blackColor);
			}
		});

		bottomLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getServerTime();
			}
		});
	}

	public String getArriveTime() {
		// After a popup pick of val, this returns val; a later top-row tap makes it return an
		// empty string again.
		return isDefSendTime ? "" : selSendTime;
	}

	public void setDefaultArrivetime(String time) {
		// For a time of 30, the label reads 预计支付成功后,30分钟左右送达.
		StringBuffer sb=new StringBuffer();
		sb.append("预计支付成功后,");
		sb.append(time);
		sb.append("分钟左右送达");
		leftTxt.setText(sb.toString());
	}

	private void getServerTime() {
		GetServerTimeThread thread = new GetServerTimeThread(mContext);
		thread.setHttpReqEndListener(new GetServerTimeThread.HttpReqEndListener() {

			// Views are touched only inside runOnUiThread below, so resultOk can run on a worker
			// thread. That call casts mContext to Activity, which must hold.
			@Override
			public void resultOk(final String time) {
				// Characters 11 and 12 of the server string are parsed as the hour, so 08 gives 8
				// and the too-early toast, while 14 opens the popup. A shorter string or
				// non-digits there throw before any UI update.
				final int nowTime = Integer.valueOf(time.substring(11, 13));
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Booking is only offered for hours 9 to 19 inclusive, as the popup starts
						// an hour later and its last hour is 20. Hour 20 and later is rejected.
						if (nowTime < 9) {
							ToastUtils.showToast(mContext, "未到预约服务时间", 2000);
						} else if (nowTime > 19) {
							ToastUtils.showToast(mContext, "已过预约时间", 2000);
						} else {
							// The popup gets the raw server time string, and is anchored to
							// parentView.
							PopWindowSelectSendTime popWindow = new PopWindowSelectSendTime(
									mContext, time);
							popWindow.showAtLocation(parentView, Gravity.BOTTOM, 0,
									0);
							popWindow.setSubMitListener(new PopWindowSelectSendTime.SubMitListener() {

								@Override
								public void myClick(String val) {
									bottomBtn
											.setImageResource(R.drawable.radio_selected);
									isDefSendTime = false;
									radioBtn.setImageResource(R.drawable.radio);
									bottomTxt.setTextColor(orangeColor);
									bottomTxt.setText("预计" + val + "左右送达");
									leftTxt.setTextColor(blackColor);
									selSendTime = val;
								}
							});
						}
					}
				});
			}

			// Request errors return silently and leave the current selection unchanged.
			@Override
			public void resultErr() {
			}

			@Override
			public void httpErr() {
			}
		});
		thread.getServerTime();
	}
	public void hiddenYuyueUi(){
		bottomLayout.setVisibility(View.GONE);
	}
}
