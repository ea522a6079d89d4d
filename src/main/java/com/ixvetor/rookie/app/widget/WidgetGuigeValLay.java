/*
 * Displays one spec option and holds its SpecItem. setVal shows spec_value and selects the view
 * when is_selected is "1", and getVal hands the item back to the parent group.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.bean.OrderEntity;

public class WidgetGuigeValLay extends RelativeLayout {
	
	private Context context;
	private TextView tv_val;
	private OrderEntity.SpecItem info;

	public WidgetGuigeValLay(Context context){
		super(context);
		intiUi(context);
	}
	public WidgetGuigeValLay(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}

	public WidgetGuigeValLay(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context);
	}
	
	private void intiUi(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.item_guigeval_lay, this);
		tv_val = (TextView)findViewById(R.id.tv_val);
	}
	
	public void setVal(OrderEntity.SpecItem info) {
		this.info = info;
		tv_val.setText(info.getSpec_value());
		// Written this way it returns false for null; any other value leaves the current selected
		// state unchanged rather than clearing it.
		if("1".equals(info.getIs_selected())) {
			setSelected(true);
		}
	}
	
	public OrderEntity.SpecItem getVal(){
		return info;
	}
}
