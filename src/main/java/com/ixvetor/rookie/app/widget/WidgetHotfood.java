/*
 * Card for a hot food item. setData fills the name and the price with its unit, loads the picture
 * through AppContext, and makes a tap on the whole card open HotFoodBuyActivity with the
 * OrderEntity attached. setData has to be called before the card is shown, since the click
 * behavior is only set there.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.OrderEntity;
import com.ixvetor.rookie.app.ui.HotFoodBuyActivity;

public class WidgetHotfood extends RelativeLayout {

	private Context context;
	private ImageView pic;
	private TextView title;
	private TextView price;
	private OrderEntity info;
	private AppContext appContext;
	
	public WidgetHotfood(Context context){
		super(context);
		intiUi(context);
	}
	public WidgetHotfood(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}

	public WidgetHotfood(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context);
	}

	private void intiUi(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_hot_food, this);
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
		pic = (ImageView)findViewById(R.id.pic);
		title = (TextView)findViewById(R.id.title);
		price = (TextView)findViewById(R.id.price);
	}

	public void setData(final OrderEntity info) {
		title.setText(info.getName());
		// The price reads as the sale price followed by 元/ and the unit, so a price of 12 with
		// unit 份 shows "12元/份".
		price.setText(info.getSaleprice()+"元/"+info.getUnit());
		appContext.disPlayImg(pic, info.getImages());
		// Each setData replaces the previous listener, so a reused card always opens the item it
		// shows now.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,HotFoodBuyActivity.class);
				// putExtra accepts the entity only because OrderEntity is Serializable or
				// Parcelable; HotFoodBuyActivity reads it back under the key "info".
				intent.putExtra("info", info);
				context.startActivity(intent);	
			}
		});
	}
}
