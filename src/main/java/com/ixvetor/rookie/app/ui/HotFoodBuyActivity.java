/*
 * Shows one product for purchase, starting from the OrderEntity passed in the launching intent,
 * and fetches a fuller record and a detail link in the background. Adding to the cart stores the
 * item in the cart that AppContext holds for the whole application, then flies a scaled copy of
 * the product picture along a parabola toward the cart icon. Buying now swaps the cart list for a
 * separate buy-now list before it opens the cart screen, and onResume swaps the list back. For
 * products with specs, a bottom dialog asks the server for each chosen value combination, and
 * confirming replaces goodsInfo and redraws the screen. goodsInfo, nowSelGoods and goodsInfoSource
 * carry the product state between these paths.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.AsyncDrawable;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.FoodDetailEntity;
import com.ixvetor.rookie.app.bean.OrderEntity;
import com.ixvetor.rookie.app.thread.BaseHttpUtils;
import com.ixvetor.rookie.app.thread.GetFoodDetailThread;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.AlertDialogUtil;
import com.ixvetor.rookie.app.utils.ShareUtils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.AddCutLayout;
import com.ixvetor.rookie.app.widget.WidgetGuigeLay;
import com.ixvetor.rookie.app.widget.WidgetHeader;
import com.ixvetor.rookie.app.widget.WidgetListItem;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品购买的activity
 */
public class HotFoodBuyActivity extends Activity {

	private WidgetHeader header;
	// 一些组件的
	private RelativeLayout shop_count_lay;
	private TextView shop_count;
	private TextView goto_buy;
	private ImageView shop_pic;
	private ImageView foodPic;
	private TextView foodname;
	private TextView foodprice;
	private TextView add_toshop;
	private WidgetListItem food_detail;
	private WidgetListItem wd_selguige;
	private WidgetListItem food_pingjia;
	private TextView send_time;
	private TextView phone;
	private AddCutLayout count_add_cut;

	private RelativeLayout bottom_lay;
	private RelativeLayout nostock_lay;
	private TextView nosel_text;

	private BitmapUtils bmpUtils;
	/**
	 * The product on screen; replaced by the getcontent reply and by a confirmed spec choice, and
	 * read by add-to-cart, buy-now, share and the detail and review rows.
	 */
	private OrderEntity goodsInfo;// 商品信息

	/**
	 * Created on the first add-to-cart tap and kept, so later flying images are added to the same
	 * overlay.
	 */
	private ViewGroup anim_mask_layout;// 动画层
	/**
	 * Side of the square flying image, a third of the screen width; a 1080 px wide screen gives
	 * 360 px.
	 */
	private int animPicSize;// 动画图片大小
	/**
	 * Used by initCurve to place the top of the flight curve a third of the screen height above
	 * its start.
	 */
	private int screenHeight;// 屏幕高度
	private AppContext appContext;

	// 抛物线 y = a*x*x + b*x + c 的系数
	float curveA;
	float curveB;
	float curveC;

	/**
	 * 有获取数据的动作时用这个
	 */
	private BaseHttpUtils getListHttpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_hotfood);
		appContext = (AppContext) getApplicationContext();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 动画图片大小为屏幕宽度的1/3
		animPicSize = dm.widthPixels / 3;
		screenHeight = dm.heightPixels;
		bmpUtils = new BitmapUtils(this, null);
		// 设置异常图片及加载中图片
		bmpUtils.configDefaultLoadFailedImage(R.drawable.adv_bg);
		bmpUtils.configDefaultLoadingImage(R.drawable.adv_bg);
		// The intent must carry a serializable OrderEntity under "info"; if it is missing,
		// goodsInfo is null and the getId call below throws.
		goodsInfo = (OrderEntity) getIntent().getSerializableExtra("info");
		// All three product references start on the same object until the getcontent reply or a
		// spec choice separates them.
		nowSelGoods = goodsInfo;
		goodsInfoSource = goodsInfo;
		// The request starts before the views are looked up; its reply handler only swaps product
		// objects and touches no views, so this order is harmless.
		getFoodContent(goodsInfo.getId());
		
		// findViews must run first, because setOnclickListener and initDatas both use the view
		// fields it fills.
		findViews();
		setOnclickListener();
		initDatas();
		ToastUtils.showToast(this, goodsInfo.getDetailPicUrl(), 2000);
		bmpUtils.display(foodPic, goodsInfo.getDetailPicUrl(),
				new DefaultBitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(ImageView container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						// Once the superclass has shown the bitmap, it is read back into oldBmp as
						// the source for the add-to-cart animation; the cast expects the view to
						// hold a BitmapDrawable by now.
						super.onLoadCompleted(container, uri, bitmap, config,
								from);
						// 图片已经加载成功，在这里可以执行其他操作。
						oldBmp = ((BitmapDrawable) foodPic.getDrawable())
								.getBitmap();
					}

					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {

					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the regular cart list that the buy-now button saved before it swapped in the
		// buy-now list, so returning from the cart screen shows the normal cart again.
		appContext.setGouwuCheList(appContext.getGouwuCheStoreList());
		initShopCount();
	}

	private void initShopCount() {
		// An empty cart hides the badge; its text is still set, so the badge shows the right
		// number when it reappears.
		if (appContext.getGouWucheAllCount() == 0) {
			shop_count_lay.setVisibility(View.GONE);
			shop_count.setText(appContext.getGouWucheAllCount() + "");
		} else {
			shop_count_lay.setVisibility(View.VISIBLE);
			shop_count.setText(appContext.getGouWucheAllCount() + "");
		}
	}

	/**
	 * Runs from onCreate and again after a spec choice is confirmed, so every view here is redrawn
	 * from whatever goodsInfo is then, and the detail link is requested again.
	 */
	private void initDatas() {
		header.setTitle(goodsInfo.getName());
		send_time.setText(appContext.getServerConfig().getOpenServeTime());
		phone.setText(appContext.getServerConfig().getTel());
		// Main-dish (ZHUCAN_TYPE) products are shown without their size.
		if(OrderEntity.ZHUCAN_TYPE.equals(goodsInfo.getClsid())) {
			foodname.setText(goodsInfo.getName());
		} else {
			foodname.setText(goodsInfo.getName() + " " + goodsInfo.getSize());
		}
		foodprice.setText("￥" + goodsInfo.getSaleprice());
		food_pingjia.setMiddleText(goodsInfo.getScorenum());
		getFoodDetail(goodsInfo.getId());
		// An empty stock string counts as 0, so the product shows as sold out; a fractional value
		// such as "0.5" is also below 1 and sold out.
		double stock = 0;
		if (!StringUtils.isEmpty(goodsInfo.getStock())) {
			stock = Double.valueOf(goodsInfo.getStock());
		}
		// A closed shop overrides stock: with stock 10 but isOpened false, the buy bar is hidden
		// and the paused-business text is shown.
		if (appContext.isOpened) {
			if (stock < 1) {
				bottom_lay.setVisibility(View.GONE);
				nostock_lay.setVisibility(View.VISIBLE);
				nosel_text.setText("产品已售罄");
			} else {
				bottom_lay.setVisibility(View.VISIBLE);
				nostock_lay.setVisibility(View.GONE);
			}
		} else {
			bottom_lay.setVisibility(View.GONE);
			nostock_lay.setVisibility(View.VISIBLE);
			nosel_text.setText("暂停营业");
		}
	}

	private void findViews() {
		header = (WidgetHeader) findViewById(R.id.header);
		header.setOkBtnImg(R.drawable.btn_share);
		shop_count = (TextView) findViewById(R.id.shop_count);
		shop_count_lay = (RelativeLayout) findViewById(R.id.shop_count_lay);
		goto_buy = (TextView) findViewById(R.id.goto_buy);
		shop_pic = (ImageView) findViewById(R.id.shop_pic);
		foodPic = (ImageView) findViewById(R.id.pic);
		foodname = (TextView) findViewById(R.id.foodname);
		foodprice = (TextView) findViewById(R.id.foodprice);
		add_toshop = (TextView) findViewById(R.id.add_toshop);
		food_detail = (WidgetListItem) findViewById(R.id.food_detail);
		food_pingjia = (WidgetListItem) findViewById(R.id.food_pingjia);
		send_time = (TextView) findViewById(R.id.send_time);
		phone = (TextView) findViewById(R.id.phone);
		count_add_cut = (AddCutLayout) findViewById(R.id.count_add_cut);

		bottom_lay = (RelativeLayout) findViewById(R.id.bottom_lay);
		nostock_lay = (RelativeLayout) findViewById(R.id.nostock_lay);
		nosel_text = (TextView) findViewById(R.id.nosel_text);
		food_detail.setLefeHintTxt("(建议在WIFI环境下查看)");

		// 给产品的图片设置高度为屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Makes the picture square at the screen width, so a 1080 px wide screen gives a 1080 by
		// 1080 px picture.
		int screenWidth = dm.widthPixels;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				screenWidth);
		foodPic.setLayoutParams(params);

		wd_selguige = (WidgetListItem) findViewById(R.id.wd_selguige);

		// 监听购买数量的回调
		count_add_cut.setCountClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ToastUtils.showInputDialog(HotFoodBuyActivity.this, "");
				ToastUtils
						.setInputDialogConfirmListener(new AlertDialogUtil.InputDialogConfirmClick() {

							@Override
							public void confirmClick(String content) {
								if (StringUtils.isEmpty(content)) {
								}
								// The typed text goes to the widget unchanged as the new count;
								// add-to-cart and buy-now later parse it with Integer.valueOf.
								count_add_cut.setCount(content);
								ToastUtils.missInputDialog();
							}
						});
			}
		});
	}

	private void setOnclickListener() {
		// The share button only works when the server config enables sharing; otherwise its image
		// is hidden.
		if (appContext.getServerConfig().isOpenShare()) {
			header.setOkBtnListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showShare();
				}
			});
		} else {
			header.hidRightImg();
		}
		shop_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty cart the tap only shows a toast and stays on this screen.
				if (appContext.getGouWucheAllCount() == 0) {
					ToastUtils.showToast(HotFoodBuyActivity.this, "购物车暂无商品",
							2000);
					return;
				} else {
					ActivityUtils.startActivityLeftIn(HotFoodBuyActivity.this,
							GouWuCheActivity.class);
				}
			}
		});

		// The detail row is shown only when the server config allows it.
		if (appContext.getServerConfig().isShowDetail()) {
			food_detail.setVisibility(View.VISIBLE);
			food_detail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// showurl is filled by the getFoodDetail reply, so a tap before that reply
					// arrives, or when it brings no link, shows the no-detail toast.
					if (StringUtils.isEmpty(goodsInfo.getShowurl())) {
						ToastUtils.showToast(HotFoodBuyActivity.this,
								"暂无商品详情", 3000);
					} else {
						Intent intent = new Intent(HotFoodBuyActivity.this,
								LoadUrlActivity.class);
						intent.putExtra("title", goodsInfo.getName());
						intent.putExtra("url", goodsInfo.getShowurl());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			});
		} else {
			food_detail.setVisibility(View.GONE);
		}

		if (appContext.getServerConfig().isOpenPingjia()) {
			food_pingjia.setVisibility(View.VISIBLE);
			food_pingjia.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The review count is expected to be "暂无" or an integer string; "暂无" and any
					// number below 1, such as "0", give a toast, and a count like "5" opens the
					// review list for this product id.
					if ("暂无".equals(goodsInfo.getScorenum())) {
						ToastUtils.showToast(HotFoodBuyActivity.this,
								"当前产品暂无评价", 2000);
					} else if (!StringUtils
							.isEmpty(goodsInfo.getScorenum())
							&& Integer.valueOf(goodsInfo
									.getScorenum()) < 1) {
						ToastUtils.showToast(HotFoodBuyActivity.this,
								"当前产品暂无评价", 2000);
					} else {
						Intent intent = new Intent(HotFoodBuyActivity.this,
								PingjiaInfoActivity.class);
						intent.putExtra("id", goodsInfo.getId());
						startActivity(intent);
					}
				}
			});
		} else {
			food_pingjia.setVisibility(View.GONE);
		}

		add_toshop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen count is added to the cart, then reset to "1" for the next add.
				appContext.addIntoGouwuCheCache(
						goodsInfo,
						Integer.valueOf(count_add_cut.getCount()));
				count_add_cut.setCount("1");

				// The first tap builds the overlay, computes the curve from the cart icon's
				// position and picks the source bitmap; later taps reuse all three.
				if (anim_mask_layout == null) {
					anim_mask_layout = createAnimLayout();
					initCurve();
					Drawable drawable = foodPic.getDrawable();
					// An AsyncDrawable means the product image is still loading, so the
					// placeholder resource is decoded instead.
					if (drawable instanceof AsyncDrawable) {
						oldBmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.adv_bg);
					} else if (foodPic.getDrawable() != null) {
						oldBmp = ((BitmapDrawable) foodPic.getDrawable())
								.getBitmap();
					}
				}
				// Each tap gets its own holder with a fresh scaled bitmap, so several flights can
				// run at once; onAnimationEnd recycles that bitmap.
				ViewHolder holder = new ViewHolder();
				holder.bmp = Bitmap.createScaledBitmap(oldBmp,
						animPicSize, animPicSize, true);
				holder.drawable = new BitmapDrawable(holder.bmp);
				holder.imgView = new ImageView(HotFoodBuyActivity.this);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						animPicSize, animPicSize);
				// The image starts at the overlay's bottom-left corner, which is the point (0,0)
				// of the flight curve.
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				holder.imgView.setLayoutParams(lp);
				holder.imgView.setBackgroundDrawable(holder.drawable);
				anim_mask_layout.addView(holder.imgView);
				setAnim(holder);
			}
		});

		goto_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves the current cart list, adds this product to the buy-now cache and makes
				// the buy-now list the active cart list before opening the cart screen; onResume
				// swaps the saved list back.
				appContext.setGouwuCheStoreList(appContext
						.getGouwuCheList());
				appContext.addGotoBuyCache(
						goodsInfo,
						Integer.valueOf(count_add_cut.getCount()));
				appContext
						.setGouwuCheList(appContext.getGotoBugStoreList());
				ActivityUtils.startActivityLeftIn(HotFoodBuyActivity.this,
						GouWuCheActivity.class);
			}
		});

		// Decided once, when the listeners are set in onCreate; the dialog is built from
		// goodsInfoSource, the base product with its spec list, because variants built in
		// getGuigeInfo get no spec info.
		if (goodsInfo.IsSpec()) {
			wd_selguige.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showSelSpecDialog(goodsInfoSource);
				}
			});
		} else {
			wd_selguige.setVisibility(View.GONE);
		}

	}

	// 获取商品详情信息
	private void getFoodDetail(String id) {
		GetFoodDetailThread thread = new GetFoodDetailThread(this);
		thread.setIsShowWaitDialog(false);
		thread.setHttpReqEndListener(new GetFoodDetailThread.HttpReqEndListener() {

			@Override
			public void resultOk(FoodDetailEntity infoTmp) {
				// Writes to whatever goodsInfo is when the reply arrives; getFoodContent copies
				// showurl across when it swaps goodsInfo, so the link survives either order of
				// replies.
				goodsInfo.setShowurl(infoTmp.getShowurl());
			}

			@Override
			public void resultErr() {

			}

			@Override
			public void httpErr() {

			}
		});
		thread.getFoodDetail(id);
	}

	/**
	 * 分享
	 */
	private void showShare() {
		// Shares a fixed title string, the product name, a download page link and the product
		// image.
		ShareUtils.share(HotFoodBuyActivity.this,
				getString(R.string.share), goodsInfo.getName(),
				"http://www.shop.example/apphtml/alldownload.html", goodsInfo.getImages());
	}

	/**
	 * Keyframe holders for the flight path, built on the first setAnim call and reused by every
	 * later flight.
	 */
	private PropertyValuesHolder pvhX;
	private PropertyValuesHolder pvhY;

	/**
	 * Window x of the cart icon, set by initCurve; it is both the horizontal distance and the
	 * number of keyframes.
	 */
	private int animXDistance;

	private void setAnim(final ViewHolder v) {

		if (pvhX == null) {
			// One keyframe per pixel of horizontal distance, at fractions 1/N, 2/N … 1, so the
			// path follows the parabola point by point. The curve is built once and cached in
			// pvhX/pvhY, because initCurve only runs on the first add.
			Keyframe[] keyframes = new Keyframe[animXDistance];
			float keyStep = 1.0f / animXDistance;
			float key = keyStep;
			for (int i = 0; i < animXDistance; i++) {
				// Keyframe k sits at fraction k/N with value k px; with N = 600, keyframe 300 sits
				// at 0.5 and moves the image 300 px right.
				keyframes[i] = Keyframe.ofFloat(key, i + 1);
				key += keyStep;
			}
			pvhX = PropertyValuesHolder.ofKeyframe("translationX", keyframes);

			key = keyStep;
			for (int i = 0; i < animXDistance; i++) {
				// Negated because screen y grows downward; with the example curve getY(300) = 400,
				// so the image is 400 px above its start halfway along.
				keyframes[i] = Keyframe.ofFloat(key, -getY(i + 1));
				key += keyStep;
			}
			pvhY = PropertyValuesHolder.ofKeyframe("translationY", keyframes);
		}

		// The bounce interpolator works on the whole 1600 ms flight, so progress along the curve
		// rebounds near the end and the image settles at the icon.
		ObjectAnimator yxBouncer = ObjectAnimator.ofPropertyValuesHolder(
				v.imgView, pvhY, pvhX);
		yxBouncer.setInterpolator(new BounceInterpolator());
		yxBouncer.setDuration(1600);

		// The image shrinks to a fifth of its size in the first 1000 ms, while the flight itself
		// lasts 1600 ms.
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(v.imgView, "scaleX",
				new float[] { 1, .2f });
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(v.imgView, "scaleY",
				new float[] { 1, .2f });
		anim1.setDuration(1000);
		anim2.setDuration(1000);

		ObjectAnimator anim4 = ObjectAnimator.ofFloat(v.imgView, "pivotY",
				new float[] { 180 });
		anim4.setDuration(300);

		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(anim1, anim2, anim4, yxBouncer);

		animSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Removes the finished image, detaches its drawable and recycles its bitmap, then
				// refreshes the badge so the new count shows when the image reaches the icon.
				v.imgView.setVisibility(View.GONE);
				anim_mask_layout.removeView(v.imgView);
				v.drawable.setCallback(null);
				v.bmp.recycle();
				v.bmp = null;
				initShopCount();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});

		animSet.start();
	}

	// 根据x计算y
	private float getY(float x) {

		// Evaluates the parabola set up by calculate; with the example coefficients, x = 600 gives
		// 0, back at the starting height.
		return curveA * x * x + curveB * x + curveC;
	}

	/**
	 * 创建一个覆盖整个窗口的透明动画层并加入到根布局
	 */
	private ViewGroup createAnimLayout() {
		// The overlay is added to the window's decor view and matches its size, so flying images
		// can cross the whole window above the normal layout.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		RelativeLayout animLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Keeps one flight's bitmap, view and drawable together so onAnimationEnd can release exactly
	 * those.
	 */
	public class ViewHolder {
		public Bitmap bmp;
		public ImageView imgView;
		public Drawable drawable;
	}

	/**
	 * Source picture for flying images, set when the product image loads or on the first
	 * add-to-cart tap.
	 */
	private Bitmap oldBmp;

	/**
	 * Points are relative to the flying image's start and measured upward: the start (0,0), the
	 * end (iconX,0) and a middle point at half of iconX, a third of the screen height up.
	 */
	private void initCurve() {
		int[] start_location = new int[2];
		start_location[0] = 0;
		start_location[1] = 0;
		int[] end_location = new int[2];
		// Read at tap time, after layout, so the icon's window position is known; only its x is
		// used.
		shop_pic.getLocationInWindow(end_location);
		animXDistance = end_location[0];
		// The end height is forced to 0, so the image lands at the height it started from.
		end_location[1] = 0;

		int[] mid_location = new int[2];
		mid_location[0] = end_location[0] / 2;
		mid_location[1] = screenHeight / 3;

		int point[][] = new int[3][2];
		point[0] = start_location;
		point[1] = mid_location;
		point[2] = end_location;
		calculate(point);
	}

	// 由三个点求抛物线的系数
	private void calculate(int[][] point) {
		float x1 = point[0][0];
		float y1 = point[0][1];
		float x2 = point[1][0];
		float y2 = point[1][1];
		float x3 = point[2][0];
		float y3 = point[2][1];

		// Solves y = a*x*x + b*x + c through the three points; the three x values must differ or a
		// denominator is zero. With the points initCurve builds, an end x of 600 and a screen height
		// of 1200 give (0,0), (300,400), (600,0), so a ≈ -0.004444, b ≈ 2.6667 and c = 0.
		curveB = ((y1 - y3) * (x1 * x1 - x2 * x2) - (y1 - y2)
				* (x1 * x1 - x3 * x3))
				/ ((x1 - x3) * (x1 * x1 - x2 * x2) - (x1 - x2)
						* (x1 * x1 - x3 * x3));
		curveA = (y1 - y2 - curveB * (x1 - x2)) / (x1 * x1 - x2 * x2);
		curveC = y1 - x1 * x1 * curveA - curveB * x1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only the getcontent request is held in a field, so it is the only request cancelled
		// here.
		if(getListHttpUtils != null) {
			getListHttpUtils.cancelPost();
		}
	}
	
	/**
	 * 选择规格部分
	 */
	private Dialog selSpecDialog;
	private TextView tv_title;
	private TextView tv_price;
	private LinearLayout ll_specval;
	private ImageView iv_pic;
	private Button btn_add;

	/**
	 *显示规格选择的dialog 
	 */
	private void showSelSpecDialog(final OrderEntity info) {
		// The dialog and its views are built on the first show and reused; each later show only
		// refreshes its content.
		if (selSpecDialog == null) {
			selSpecDialog = new Dialog(HotFoodBuyActivity.this,
					R.style.FullHeightDialog);
			View selView = LayoutInflater.from(HotFoodBuyActivity.this).inflate(
					R.layout.dialog_spacsel, null);
			tv_title = (TextView) selView.findViewById(R.id.tv_title);
			tv_price = (TextView) selView.findViewById(R.id.tv_price);
			ll_specval = (LinearLayout) selView.findViewById(R.id.ll_guigelay);
			iv_pic = (ImageView) selView.findViewById(R.id.iv_pic);
			btn_add = (Button) selView.findViewById(R.id.btn_add);

			// Anchored to the bottom of the window and stretched to the full screen width.
			selSpecDialog.getWindow().setGravity(Gravity.BOTTOM);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(
					dm.widthPixels, LayoutParams.WRAP_CONTENT);
			selSpecDialog.setContentView(selView, la);
		}
		tv_title.setText(info.getName());
		tv_price.setText("￥" + info.getSaleprice());
		bmpUtils.display(iv_pic, info.getImages());

		btn_add.setText("确定");
		// The listener is replaced on each show; confirming applies nowSelGoods, which holds the
		// last variant fetched, or the base product if none was fetched since getcontent.
		btn_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selSpecDialog.dismiss();
				// initDatas then redraws every view from the chosen variant.
				goodsInfo = nowSelGoods;		
				bmpUtils.display(foodPic, goodsInfo.getImages());		
				initDatas();
			}
		});

		// Rows are cleared and rebuilt on each show, so the dialog never lists the same spec
		// twice.
		ll_specval.removeAllViews();
		for (int i = 0; i < info.getSpecList().size(); i++) {
			WidgetGuigeLay lay = new WidgetGuigeLay(HotFoodBuyActivity.this);
			final OrderEntity.Spec specItem = info.getSpecList().get(i);
			lay.setGuigeTag(specItem.getSpec_name());
			lay.setGuigeVal(specItem.getSpecItems());
			lay.setGuiGeClickListener(new WidgetGuigeLay.GuiGeClickListener() {

				@Override
				public void guigeClick(OrderEntity.SpecItem spec) {
					// Any tap reads the current value of every row to build "specId:valueId" pairs
					// joined by commas, with the trailing comma cut; rows 3:11 and 4:20 give
					// "3:11,4:20". Each row must report a selected value.
					int layCount = ll_specval.getChildCount();
					StringBuffer sb = new StringBuffer();
					for (int j = 0; j < layCount; j++) {
						WidgetGuigeLay layItem = (WidgetGuigeLay) ll_specval
								.getChildAt(j);
						OrderEntity.SpecItem valItem = layItem.getNowSelViewVaL();
						// 每一层对应规格列表中同一位置的规格
						sb.append(info.getSpecList().get(j).getSpec_id());
						sb.append(":");
						sb.append(valItem.getSpec_value_id());
						sb.append(",");
					}
					getGuigeInfo(
							info.getId(),
							sb.toString().substring(0, sb.toString().length() - 1));

				}
			});
			ll_specval.addView(lay);
		}
		selSpecDialog.show();
	}

	/**
	 * Latest variant returned by get_spec_pro; it reaches goodsInfo only when the dialog is
	 * confirmed.
	 */
	private OrderEntity nowSelGoods;
	/**
	 * Base product with its spec list; the spec dialog is built from it.
	 */
	private OrderEntity goodsInfoSource;
	/**
	 * 获取某种商品下的某种规格的信息
	 * 
	 * @param id
	 *            商品id
	 * @param params
	 *            规格id和属性id
	 */
	private void getGuigeInfo(String id, String params) {
		// 组件各种参数
		BaseHttpUtils httpUtils = new BaseHttpUtils(HotFoodBuyActivity.this);
		// Shows a wait dialog that the user cannot cancel while the variant is fetched.
		httpUtils.setIsShowWaitDialog(true);
		httpUtils.setWaitDialogCanCalcel(false);
		httpUtils.setServerApiStr("获取规格接口");
		httpUtils.setWaitDialogStr("加载中...");
		// Sends the action get_spec_pro with the shop kid, the product id and the combined spec
		// string.
		httpUtils.setRequestParams("get_spec_pro", new String[] { "kid", "id",
				"params" }, new String[] { appContext.kid, id, params });
		httpUtils.setHttpReqEndListener(new BaseHttpUtils.HttpReqEndListener() {

			@Override
			public void resultOkDataStr(String string) {
				// The reply is an array; each element overwrites the dialog's title, price and
				// image and nowSelGoods, so the last element wins and an empty array changes
				// nothing.
				try {
					List<OrderEntity> orderInfos = new ArrayList<OrderEntity>();
					JSONArray jsonArr = new JSONArray(string);
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonItem = (JSONObject) jsonArr.get(i);
						OrderEntity advInfo = new OrderEntity();
						advInfo.setId(jsonItem.getString("id"));
						advInfo.setName(jsonItem.getString("name"));
						advInfo.setUnit(jsonItem.getString("unit"));
						advInfo.setDefaultprice(jsonItem
								.getString("defaultprice"));
						advInfo.setSaleprice(jsonItem.getString("saleprice"));
						advInfo.setContent(jsonItem.getString("content"));
						advInfo.setImages((jsonItem.getString("images")));
						advInfo.setScore(jsonItem.getString("score"));
						advInfo.setStock((jsonItem.getString("stock")));
						advInfo.setScorenum((jsonItem.getString("scorenum")));
						advInfo.setSize(jsonItem.getString("size"));
						if (jsonItem.has("clsname")) {
							advInfo.setClsname((jsonItem.getString("clsname")));
						}					

						tv_title.setText(advInfo.getName());
						tv_price.setText("￥" + advInfo.getSaleprice());
						bmpUtils.display(iv_pic, advInfo.getImages());

						// A later element replaces this one, so only the last variant in the reply
						// can be applied on confirm.
						nowSelGoods = advInfo;

						orderInfos.add(advInfo);
					}
				} catch (JSONException e) {
					ToastUtils.showToast(HotFoodBuyActivity.this, "获取商品规格数据解析失败",
							2000);
					e.printStackTrace();
				}
			}

			@Override
			public void resultOk(String resultStr) {

			}

			@Override
			public void resultErr(String errInfo) {

			}

			@Override
			public void httpErr() {

			}
		});
		httpUtils.doPost();
	}

	// 获取产品详情
	public void getFoodContent(String id) {
		// Kept in a field so onDestroy can cancel this request.
		getListHttpUtils = new BaseHttpUtils(HotFoodBuyActivity.this);
		getListHttpUtils.setWaitDialogCanCalcel(false);
		getListHttpUtils.setIsShowWaitDialog(true);
		getListHttpUtils.setServerApiStr("获取分类产品接口");
		getListHttpUtils.setWaitDialogStr("加载中...");
		getListHttpUtils.setRequestParams("getcontent", new String[] { "kid",
				"id" }, new String[] { appContext.kid, id });
		getListHttpUtils.setHttpReqEndListener(new BaseHttpUtils.HttpReqEndListener() {

			@Override
			public void resultOkDataStr(String string) {
				try {
					// Every key read with getString must be present; a missing key lands in the
					// catch, which shows a toast and leaves goodsInfo unchanged.
					JSONObject jsonItem = new JSONObject(string);
					OrderEntity advInfo = new OrderEntity();
					advInfo.setId(jsonItem.getString("id"));
					advInfo.setName(jsonItem.getString("name"));
					advInfo.setUnit(jsonItem.getString("unit"));
					advInfo.setDefaultprice(jsonItem
							.getString("defaultprice"));
					advInfo.setSaleprice(jsonItem.getString("saleprice"));
					advInfo.setContent(jsonItem.getString("content"));
					advInfo.setScore(jsonItem.getString("score"));
					advInfo.setStock((jsonItem.getString("stock")));
					advInfo.setScorenum((jsonItem.getString("scorenum")));
					advInfo.setSize(jsonItem.getString("size"));
					if (jsonItem.has("clsname")) {
						advInfo.setClsname((jsonItem.getString("clsname")));
					}
					// The spec list is stored only when is_spec is "1".
					String is_spec = jsonItem.getString("is_spec");
					advInfo.setIs_spec(is_spec);
					if("1".equals(is_spec)) {
						advInfo.setSpecInfo(jsonItem.getString("specs"));
					}
					// The first entry of imagess becomes the detail picture URL; an empty array
					// throws and lands in the catch.
					if(jsonItem.has("imagess")) {
						JSONArray picsJson = new JSONArray(jsonItem.getString("imagess"));
						advInfo.setDetailPicUrl(picsJson.getString(0));
					}
					// The response's images field is not read; the image from the incoming product
					// is kept, and so is the showurl the detail request may already have set.
					// goodsInfo is swapped here without calling initDatas, so the views
					// keep the data they already show.
					advInfo.setImages(HotFoodBuyActivity.this.goodsInfo.getImages());
					advInfo.setShowurl(HotFoodBuyActivity.this.goodsInfo.getShowurl());
					HotFoodBuyActivity.this.goodsInfo = advInfo;
					// Both references move to the fetched record, so the spec dialog is built from
					// its spec list and confirming with no variant fetched keeps it.
					nowSelGoods = goodsInfo;
					goodsInfoSource = goodsInfo;
				} catch (Exception e) {
					ToastUtils.showToast(HotFoodBuyActivity.this, "获取产品详情数据解析失败",
							2000);
				}
			}

			@Override
			public void resultOk(String resultStr) {

			}

			@Override
			public void resultErr(String errInfo) {
				
			}

			@Override
			public void httpErr() {
				
			}
		});
		getListHttpUtils.doPost();
	}
}
