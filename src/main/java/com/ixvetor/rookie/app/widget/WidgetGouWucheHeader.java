/*
 * Cart summary box with total, subtotal and discount text views and a coupon image. Each setter
 * wraps the raw value in a label prefix and a yuan suffix, so setTotalPrice("12.50") shows the
 * total label followed by 12.50 and 元. setTotalPrice also stores the raw value, and
 * getNowSpendMondy returns it without the label. setNowSpendMondy changes only the stored value
 * and leaves the displayed total as it was.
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
import com.ixvetor.rookie.app.AppContext;

/**
 * 购物车的框框  总金额  小计 优惠
 * 包含 使用优惠券的图片
 * 
 *
 */
public class WidgetGouWucheHeader extends RelativeLayout {
	
	private TextView totalPrice;
	private TextView xiaoji;
	private TextView youhui;
	private ImageView useYouhuiQuan;
	private AppContext appContext;
	private Context context;
	/**
	 * Null until setTotalPrice or setNowSpendMondy is called.
	 */
	private String nowSpendMondy;

	public WidgetGouWucheHeader(Context context) {
		super(context);
		intiUi(context);
	}
	
	
	public WidgetGouWucheHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}
	
	
	public WidgetGouWucheHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context);
	}
	
	private void intiUi(Context context) {
		
		this.context = context;
		
		appContext = (AppContext) context.getApplicationContext();
		
		LayoutInflater.from(context).inflate(R.layout.widget_gouwuche_header, this);
	
		totalPrice = (TextView) findViewById(R.id.total_price);
		xiaoji = (TextView) findViewById(R.id.xiaoji_price);
		youhui = (TextView) findViewById(R.id.youhui);
		useYouhuiQuan = (ImageView) findViewById(R.id.use_youhui);
		
	}
	
	/**
	 * 设置总金额
	 * @param text
	 */
	public void setTotalPrice(String text) {
		StringBuffer sb = new StringBuffer();
		sb.append("总金额:");
		sb.append(text);
		sb.append("元");
		// The unformatted value is stored, so getNowSpendMondy returns "12.50" rather than the
		// labelled text.
		this.nowSpendMondy = text;
		totalPrice.setText(sb.toString() );
	}
	
	public String getNowSpendMondy() {
		return nowSpendMondy;
	}

	public void setNowSpendMondy(String nowSpendMondy) {
		this.nowSpendMondy = nowSpendMondy;
	}

	/**
	 * 设置小计
	 * @param text
	 */
	public void setXiaoji(String text) {
		StringBuffer sb = new StringBuffer();
		sb.append("小计:");
		sb.append(text);
		sb.append("元");
		// Like the other setters, the text is shown as given, with no numeric formatting or
		// checking.
		xiaoji.setText(sb.toString());
	}
	
	/**
	 * 设置优惠
	 * @param text
	 */
	public void setYouhui(String text) {
		StringBuffer sb = new StringBuffer();
		sb.append("优惠:");
		sb.append(text);
		sb.append("元");
		youhui.setText(sb.toString());
	}
	
	/**
	 * 设置优惠券的点击事件
	 * @param listener
	 */
	public void setBtnClickListener(OnClickListener listener) {
		// Only the coupon image is clickable. The price text views get no handlers in this class.
		useYouhuiQuan.setOnClickListener(listener);
	}
	
}
