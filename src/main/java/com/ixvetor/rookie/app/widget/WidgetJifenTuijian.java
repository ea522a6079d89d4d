/*
 * Shows a card for a recommended points item with an image, a title and a point cost, plus a
 * button that opens the item's detail screen. intiUi inflates the layout, fixes the image to a
 * two-to-one box and gives the card bottom-margined LinearLayout params. setUiInfo must be called
 * to fill the views and wire the button; until then the button has no listener.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.JiFenTuijianEntity;
import com.ixvetor.rookie.app.ui.JifenDuihuanWuDetailActivity;

public class WidgetJifenTuijian extends RelativeLayout {
	private Context context;
	private AppContext appContext;
	private ImageView pic;
	private TextView title;
	private TextView jifencount;
	private Button right_btn;

	public WidgetJifenTuijian(Context context) {
		super(context);
		intiUi(context, null);
	}

	public WidgetJifenTuijian(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context, attrs);
	}

	public WidgetJifenTuijian(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context, attrs);
	}

	private int width, height;

	private void intiUi(Context context, AttributeSet attrs) {
		this.context = context;
		appContext=(AppContext)context.getApplicationContext();
		// Height comes from the yulan_pic_size dimension and width doubles it, so a height of 80
		// px gives a 160x80 image.
		height = context.getResources().getDimensionPixelOffset(
				R.dimen.yulan_pic_size);
		width = height * 2;
		LayoutInflater.from(context).inflate(R.layout.item_jifen_tuijian, this);
		pic = (ImageView) findViewById(R.id.jifen_pic);
		title = (TextView) findViewById(R.id.title);
		jifencount = (TextView) findViewById(R.id.jifencount);
		right_btn = (Button) findViewById(R.id.right_btn);

		RelativeLayout.LayoutParams paramsPic = new RelativeLayout.LayoutParams(
				width, height);
		pic.setLayoutParams(paramsPic);

		// These are LinearLayout params, which suit a LinearLayout parent; the size_small_space
		// bottom margin separates stacked cards.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.size_small_space));
		
		setLayoutParams(params);
	}
	
	public void setUiInfo(final JiFenTuijianEntity info){
		appContext.disPlayImg(pic, info.getImages());
		title.setText(info.getTitle());
		// The score is joined with the 积分 suffix, so a score of 300 shows as 300积分.
		jifencount.setText(info.getScore()+"积分");
		right_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, JifenDuihuanWuDetailActivity.class);
				intent.putExtra("flag", info.getType());
				// The whole entity is put in the intent, and this putExtra overload only compiles
				// if JiFenTuijianEntity is Serializable or Parcelable.
				intent.putExtra("duihuaninfo", info);
				context.startActivity(intent);
			}
			
		});
	}
}
