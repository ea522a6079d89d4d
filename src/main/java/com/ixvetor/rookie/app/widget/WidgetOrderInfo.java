/*
 * Shows an order summary of three values: order number, payment method and amount. Each setter
 * writes its string straight into the matching text view, so callers format the text, including
 * any currency sign.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;

public class WidgetOrderInfo extends RelativeLayout {
	private TextView orderId, payWay, orderMoney;

	public WidgetOrderInfo(Context context) {
		super(context);
		intiUi(context);
	}

	public WidgetOrderInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}

	public WidgetOrderInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context);
	}

	private void intiUi(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widgetorder_info, this);
		orderId = (TextView) findViewById(R.id.order_id_val);
		payWay = (TextView) findViewById(R.id.pay_way_val);
		orderMoney = (TextView) findViewById(R.id.order_count_val);
		
	}

	public void setOrderId(String text) {
		orderId.setText(text);
	}

	public void setPayWay(String text) {
		payWay.setText(text);
	}

	/**
	 * orderMoney was found by order_count_val, so the amount goes to that view.
	 */
	public void setOrderMoney(String text) {
		orderMoney.setText(text);
	}
}
