/*
 * Goods list widget that rebuilds its rows from a list of order entries. Each Order becomes one
 * inflated row showing the name, the quantity and a line total. ValueUtils computes that total
 * from sale price and quantity, and the yuan sign is put in front of it.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.bean.OrderInfoEntity;
import com.ixvetor.rookie.app.utils.ValueUtils;

import java.util.List;

/**
 * 商品清单控件
 * 
 * @category WidgetShanpinQingdan
 */
public class WidgetShanpinQingdan extends RelativeLayout {
	private LinearLayout rootLay;
	private LayoutInflater mInflater;
	private Context context;

	public WidgetShanpinQingdan(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}

	public WidgetShanpinQingdan(Context context) {
		super(context);
		intiUi(context);
	}

	public WidgetShanpinQingdan(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context);
	}

	private void intiUi(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.widget_shangpinqingdan,
				this);
		this.context = context;
		rootLay = (LinearLayout) this.findViewById(R.id.rootlay);
	}
	
	/**
	 * 设置清单列表信息：商品名称、数量及总价
	 * @param orderList 要显示的数据
	 */
	public void setListInfo(List<OrderInfoEntity.Order> orderList) {
		// Clearing first makes each call replace the previous rows instead of appending to them;
		// an empty list leaves the widget empty.
		rootLay.removeAllViews();

		for (OrderInfoEntity.Order info : orderList) {
			// The row is inflated with a null parent, so the row root's layout_ attributes are not
			// applied, and addView later gives it the LinearLayout's default params.
			View convertView = mInflater
					.inflate(R.layout.item_shangpin_qingdan, null);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			TextView count = (TextView) convertView.findViewById(R.id.count);

			title.setText(info.name);// 商品名
			count.setText(info.num);
			// 计算开支
            String totalSpend = ""+ ValueUtils.getMultiplayVal(info.saleprice, info.num);
			price.setText("￥" + totalSpend);

			rootLay.addView(convertView);
		}
	}
}
