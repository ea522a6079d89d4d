/*
 * Builds in code a square picture, as wide as the screen less DensityUtil.dip2px(context, 20),
 * with a strip on its right edge that holds a toggle image and a semi-transparent black text
 * panel. Tapping the toggle hides or shows the panel and swaps its own drawable. setImagePic hands
 * the URL to AppContext.disPlayImg, and setContent replaces the placeholder text. The context must
 * be an Activity and its application an AppContext, or the casts throw ClassCastException.
 */
package com.ixvetor.rookie.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.utils.DensityUtil;

public class OrderPicLayout extends RelativeLayout {
	private ImageView imagePic;
	private TextView foodContent;
	private AppContext appContext;

	public OrderPicLayout(Context context) {
		super(context);
		initUi(context);
	}

	public OrderPicLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUi(context);
	}

	public OrderPicLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUi(context);
	}

	private void initUi(Context context) {
		appContext = (AppContext) context.getApplicationContext();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The same square size is used for both the outer layout and the image, so the picture
		// fills it exactly.
		int picSize = dm.widthPixels - DensityUtil.dip2px(context, 20);
		// The size is already in pixels and is later applied with COMPLEX_UNIT_PX, so it is not
		// scaled a second time.
		int textSize = getResources().getDimensionPixelOffset(R.dimen.orderinfo_mid_small_text_size);
		// 1. 整个大相对布局layout
		LayoutParams reLayoutParams = new android.widget.RelativeLayout.LayoutParams(picSize, picSize);
		RelativeLayout reLayout = new RelativeLayout(context);
		reLayout.setPadding(0, 0, 0, 0);
		reLayout.setLayoutParams(reLayoutParams);
		// 1.1 主背景图contentPic
		imagePic = new ImageView(context);
		LayoutParams imagePicParams = new android.widget.RelativeLayout.LayoutParams(picSize, picSize);
		// FIT_XY stretches any picture to the full square, ignoring its aspect ratio.
		imagePic.setScaleType(ImageView.ScaleType.FIT_XY);
		imagePic.setLayoutParams(imagePicParams);
		// 1.2 含有显示隐藏按钮和文字区域的线性布局liLayout
		LinearLayout liLayout = new LinearLayout(context);
		LayoutParams liLayoutParams = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		// The strip spans the full height and hugs the right edge, so the panel lies over the
		// right part of the picture.
		liLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		liLayout.setLayoutParams(liLayoutParams);
		// 1.2.1 半透明黑色背景的文字区域
		LinearLayout blackLinLayout = new LinearLayout(context);
		LayoutParams blackPicParams = new android.widget.RelativeLayout.LayoutParams(
				(dm.widthPixels / 2 - DensityUtil.dip2px(context, 20)), LayoutParams.FILL_PARENT);
		blackLinLayout.setBackgroundColor(getResources().getColor(R.color.toumingblack));
		blackLinLayout.setLayoutParams(blackPicParams);
		// 1.2.2 文字说明
		foodContent = new TextView(context);
		LayoutParams titleTextParams = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The margin here and the padding below are raw pixels, not dp.
		titleTextParams.topMargin = 20;
		foodContent.setLayoutParams(titleTextParams);
		foodContent.setText("上好肥牛秘制而成");
		foodContent.setPadding(10, 10, 10, 0);
		foodContent.setTextColor(Color.WHITE);
		foodContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		blackLinLayout.addView(foodContent);

		ImageView hidePic = getHiddenImg(context, blackLinLayout);

		liLayout.addView(hidePic);
		// The toggle is added first, so it sits to the left of the panel.
		liLayout.addView(blackLinLayout);
		// The image is added before the strip so the strip is drawn on top of it.
		reLayout.addView(imagePic);
		reLayout.addView(liLayout);

		addView(reLayout);
	}

	private ImageView getHiddenImg(Context context, final LinearLayout blackPic) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		final ImageView hidePic = new ImageView(context);
		// The button is a twentieth of the screen wide, 54 px on a 1080 px wide screen.
		LinearLayout.LayoutParams hidePicParams = new LinearLayout.LayoutParams(dm.widthPixels / 20, LayoutParams.WRAP_CONTENT);
		hidePic.setBackgroundResource(R.drawable.btn_toggle);
		hidePic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		hidePicParams.gravity = Gravity.CENTER_VERTICAL;
		hidePic.setLayoutParams(hidePicParams);
		hidePic.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The panel starts visible with btn_toggle; hiding it uses GONE, so the strip
				// shrinks to the toggle's width and btn_toggle_left is shown.
				if (View.GONE == blackPic.getVisibility()) {
					blackPic.setVisibility(View.VISIBLE);
					hidePic.setBackgroundResource(R.drawable.btn_toggle);
				} else {
					blackPic.setVisibility(View.GONE);
					hidePic.setBackgroundResource(R.drawable.btn_toggle_left);
				}
			}
		});
		return hidePic;
	}

	public void setImagePic(String picUrl) {
		appContext.disPlayImg(imagePic, picUrl);
	}

	public void setContent(String content) {
		foodContent.setText(content);
	}
}
