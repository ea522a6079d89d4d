/*
 * Feeds the home page list with three row kinds. Row 0 holds four shortcut entries plus an
 * advertisement pager, and row 1 hands the middle category data to WidgetMainPageMid. Each later
 * row shows one hot-food group with up to three order pictures. The setters only store lists, so
 * callers set them and then notify the adapter before rows redraw. Coupon, points mall and balance
 * shortcuts open the login screen when AppContext reports no login. Order and ad picture clicks
 * check the network first and show a toast when offline.
 */
package com.ixvetor.rookie.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.lidroid.xutils.BitmapUtils;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.adv.AdvViewPager;
import com.ixvetor.rookie.app.bean.AdvEntity;
import com.ixvetor.rookie.app.bean.HotFoodEntity;
import com.ixvetor.rookie.app.bean.MidTypeInfo;
import com.ixvetor.rookie.app.bean.OrderEntity;
import com.ixvetor.rookie.app.ui.HotFoodBuyActivity;
import com.ixvetor.rookie.app.ui.HuoDongDetailActivity;
import com.ixvetor.rookie.app.ui.JifenShangcheActivity;
import com.ixvetor.rookie.app.ui.LoginActivity;
import com.ixvetor.rookie.app.ui.QuanbuFenleiActivity;
import com.ixvetor.rookie.app.ui.YouhuiQuanActivity;
import com.ixvetor.rookie.app.ui.ZhanghuChongzhiActivity;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.NetConnectUtils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.WidgetMainPageMid;
import com.ixvetor.rookie.app.widget.WidgetVerticalPictxt;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表的适配器
 * 
 */
public class MainPageListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	public final static String ADVINFO_KEY = "advinfo";

	/**
	 * Cleared once the ad pager has been filled with at least one image. After that, later binds
	 * of row 0 keep the existing pager, and a later setAdvInfos call does not rebuild it.
	 */
	private boolean isAddView = true;
	private List<AdvEntity> advInfos;
	private List<MidTypeInfo> midTypeInfos;
	private List<HotFoodEntity> hotTypeInfos;
	/**
	 * One image loader serves both ads and order pictures, with adv_bg as both its loading and its
	 * failure picture.
	 */
	private BitmapUtils bmpUtils;

	private AppContext appContext;

	private int screenWidth;

	public MainPageListAdapter(Context context) {
		this.context = context;
		bmpUtils = new BitmapUtils(context);
		bmpUtils.configDefaultLoadFailedImage(R.drawable.adv_bg);
		bmpUtils.configDefaultLoadingImage(R.drawable.adv_bg);
		appContext = (AppContext) context.getApplicationContext();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The context must be an Activity, because its window manager is used here and the ad
		// pager is later started with it. The width read here sizes the ad row.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	/**
	 * 设置广告数据
	 */
	public void setAdvInfos(List<AdvEntity> advInfos) {
		this.advInfos = advInfos;
	}

	/**
	 * 设置中间分类数据
	 * 
	 * @param midTypeInfos
	 */
	public void setMidTypeInfos(List<MidTypeInfo> midTypeInfos) {
		this.midTypeInfos = midTypeInfos;
	}

	/**
	 * Each group becomes one list row after the two fixed rows.
	 */
	public void setHotTypeInfos(List<HotFoodEntity> hotTypeInfos) {
		this.hotTypeInfos = hotTypeInfos;
	}

	@Override
	public int getCount() {
		// The two fixed rows always exist. With three hot groups the count is 5, and with a null
		// list it is 2.
		int nCount = 2;
		if (hotTypeInfos != null) {
			nCount += hotTypeInfos.size();
		}
		return nCount;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the range getItemViewType returns, 0 to 2. The list view then recycles a row
		// only into a row of the same kind, which keeps the tag casts below valid.
		return 3;
	}

	public int getItemViewType(int position) {
		int type;
		if (position == 0) {
			type = 0;
		} else if (position == 1) {
			type = 1;
		} else {
			type = 2;
		}
		return type;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder0 vieHolder0 = null;
		ViewHolder1 vieHolder1 = null;
		ViewHolder2 vieHolder2 = null;

		// A recycled convertView already carries the holder in its tag. Its view type guarantees
		// that the tag holds the matching holder class.
		int viewType = getItemViewType(position);
		if (convertView == null) {
			switch (viewType) {
			case 0:
				convertView = mInflater.inflate(R.layout.item_mainpager_type1,
						null);
				vieHolder0 = new ViewHolder0();
				vieHolder0.type1 = (WidgetVerticalPictxt) convertView
						.findViewById(R.id.type1);
				vieHolder0.type2 = (WidgetVerticalPictxt) convertView
						.findViewById(R.id.type2);
				vieHolder0.type3 = (WidgetVerticalPictxt) convertView
						.findViewById(R.id.type3);
				vieHolder0.type4 = (WidgetVerticalPictxt) convertView
						.findViewById(R.id.type4);

				vieHolder0.ll_model_type = (LinearLayout) convertView
						.findViewById(R.id.ll_model_type);

				vieHolder0.advViewPager = (AdvViewPager) convertView
						.findViewById(R.id.myvp);
				vieHolder0.vb = (LinearLayout) convertView.findViewById(R.id.vb);
				convertView.setTag(vieHolder0);
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.item_mainpager_type2,
						null);
				vieHolder1 = new ViewHolder1();
				vieHolder1.lay = (WidgetMainPageMid) convertView
						.findViewById(R.id.lay);
				convertView.setTag(vieHolder1);
				break;
			case 2:
				convertView = mInflater.inflate(R.layout.item_mainpager_type3,
						null);
				vieHolder2 = new ViewHolder2();

				vieHolder2.type_title = (TextView) convertView
						.findViewById(R.id.type_title);
				vieHolder2.all_txt = (TextView) convertView
						.findViewById(R.id.all_txt);
				vieHolder2.arrow_pic = (ImageView) convertView
						.findViewById(R.id.arrow_pic);

				vieHolder2.left_pic = (ImageView) convertView
						.findViewById(R.id.left_pic);
				vieHolder2.right_toppic = (ImageView) convertView
						.findViewById(R.id.right_toppic);
				vieHolder2.right_bottompic = (ImageView) convertView
						.findViewById(R.id.right_bottompic);
				convertView.setTag(vieHolder2);
				break;
			default:
				break;
			}
		} else {
			switch (viewType) {
			case 0:
				vieHolder0 = (ViewHolder0) convertView.getTag();
				break;
			case 1:
				vieHolder1 = (ViewHolder1) convertView.getTag();
				break;
			case 2:
				vieHolder2 = (ViewHolder2) convertView.getTag();
				break;
			default:
				break;
			}

		}

		// Titles and pictures are reset on every bind and the listeners are reattached. The login
		// check runs at click time, so a login made after the row was drawn is honoured.
		if (viewType == 0) {
			vieHolder0.type1.setPic(R.drawable.type_pic1);
			vieHolder0.type1.setTitle("超市");
			vieHolder0.type2.setPic(R.drawable.type_pic2);
			vieHolder0.type2.setTitle("优惠券");
			vieHolder0.type3.setPic(R.drawable.type_pic3);
			vieHolder0.type3.setTitle("积分商城");
			vieHolder0.type4.setPic(R.drawable.type_pic4);
			vieHolder0.type4.setTitle("账户余额");
			vieHolder0.type1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ActivityUtils.startActivityLeftIn(context,
							QuanbuFenleiActivity.class);

				}
			});

			vieHolder0.type2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!appContext.isLogin()) {
						ActivityUtils.startActivityLeftIn(context,
								LoginActivity.class);
					} else {
						ActivityUtils.startActivityLeftIn(context,
								YouhuiQuanActivity.class);
					}

				}
			});

			vieHolder0.type4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!appContext.isLogin()) {
						ActivityUtils.startActivityLeftIn(context,
								LoginActivity.class);
					} else {
						ActivityUtils.startActivityLeftIn(context,
								ZhanghuChongzhiActivity.class);
					}

				}
			});
			// The server config is read on every bind. When the points mall is closed, the layout
			// containing it is hidden and type3 gets no new listener.
			if (appContext.getServerConfig().isOpenScoreShop()) {
				vieHolder0.ll_model_type.setVisibility(View.VISIBLE);
				vieHolder0.type3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!appContext.isLogin()) {
							ActivityUtils.startActivityLeftIn(context,
									LoginActivity.class);
						} else {
							ActivityUtils.startActivityLeftIn(context,
									JifenShangcheActivity.class);
						}

					}
				});
			} else {
				vieHolder0.ll_model_type.setVisibility(View.GONE);
			}

		}
		if (viewType == 1) {

			// Rebound on every call with the current middle category list, which is null if
			// setMidTypeInfos was never called.
			vieHolder1.lay.initData(midTypeInfos);
		}
		// Builds one full-width image per ad, each a third of the screen width tall: a 1080 px
		// screen gives 360 px images. If advInfos is empty, no image is made, so isAddView stays
		// true and this block runs again on the next bind.
		if (advInfos != null && viewType == 0 && isAddView) {
			List<View> listViews = new ArrayList<View>();

			int advHeight = screenWidth / 3;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, advHeight);
			for (int j = 0; j < advInfos.size(); j++) {
				ImageView img = new ImageView(context);
				img.setLayoutParams(params);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				bmpUtils.display(img, advInfos.get(j).getImagesurl());
				isAddView = false;
				listViews.add(img);

				// A final copy of j for the listener, which reads the ad at that index from
				// advInfos when clicked.
				final int nFinalIndex = j;
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A click is refused with the no-network toast both when offline and when
						// the ad has no image URL. Otherwise the ad entity goes to
						// HuoDongDetailActivity as the "info" extra.
						if (!NetConnectUtils.isNetworkConnected(context)
								|| StringUtils.isEmpty(advInfos.get(nFinalIndex)
										.getImagesurl())) {
							ToastUtils.showToast(context,
									context.getResources().getString(
											R.string.no_net_connect),
									2000);

						} else {
							Intent intent = new Intent(context,
									HuoDongDetailActivity.class);
							intent.putExtra("info",
									advInfos.get(nFinalIndex));
							context.startActivity(intent);
						}

					}
				});

			}
			// Existing children are removed before start so the pager holds only this list. It
			// switches every 4000 ms and draws dot_focused and dot_normal indicators into vb.
			vieHolder0.advViewPager.removeAllViews();
			vieHolder0.advViewPager.start((Activity) context, listViews, 4000,
					vieHolder0.vb, R.layout.ad_bottom_item, R.id.ad_item_v,
					R.drawable.dot_focused, R.drawable.dot_normal);
		}

		// 热卖的类型
		if (hotTypeInfos != null && viewType == 2
				&& position - 2 < hotTypeInfos.size()) {
			// Reached only when position - 2 is a valid group index. With two groups, rows 2 and 3
			// show groups 0 and 1.
			final HotFoodEntity info = hotTypeInfos.get(position - 2);
			vieHolder2.type_title.setText(info.getType());

			// Both the arrow and the "all" text open QuanbuFenleiActivity, passing the group's
			// type as "nowSelType".
			vieHolder2.arrow_pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							QuanbuFenleiActivity.class);
					intent.putExtra("nowSelType", info.getType());
					context.startActivity(intent);

				}
			});

			vieHolder2.all_txt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							QuanbuFenleiActivity.class);
					intent.putExtra("nowSelType", info.getType());
					context.startActivity(intent);

				}
			});

			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int screenWidth = dm.widthPixels;

			// Sizes follow a 320-unit design width applied to the screen width minus one pixel. On
			// a 1080 px screen the large picture is 1079*210/320 = 708 wide and 708*135/210 = 455
			// tall. Each small picture is 1079*110/320 = 370 wide and 455/2 = 227 tall, so the two
			// stacked small ones span 454 px beside the large one.
			int longPicWidth = (screenWidth - 1) * 210 / 320;
			int longPicHeight = longPicWidth * 135 / 210;

			int shortPicWidth = (screenWidth - 1) * 110 / 320;
			int shortPicHeight = longPicHeight / 2;
			RelativeLayout.LayoutParams bigParam = new RelativeLayout.LayoutParams(
					longPicWidth, longPicHeight);
			RelativeLayout.LayoutParams topSmallParam = new RelativeLayout.LayoutParams(
					shortPicWidth, shortPicHeight);

			// The small pictures sit to the right of left_pic, with the bottom one also below
			// right_toppic. This gives one large picture beside two stacked ones.
			topSmallParam.addRule(RelativeLayout.RIGHT_OF, R.id.left_pic);
			RelativeLayout.LayoutParams bottomSmallParam = new RelativeLayout.LayoutParams(
					shortPicWidth, shortPicHeight);

			bottomSmallParam.addRule(RelativeLayout.RIGHT_OF, R.id.left_pic);
			bottomSmallParam.addRule(RelativeLayout.BELOW, R.id.right_toppic);

			vieHolder2.left_pic.setLayoutParams(bigParam);
			vieHolder2.left_pic.setScaleType(ImageView.ScaleType.FIT_XY);
			vieHolder2.right_toppic.setLayoutParams(topSmallParam);
			vieHolder2.right_bottompic.setLayoutParams(bottomSmallParam);

			// Orders 0, 1 and 2 go to the left, top-right and bottom-right pictures, and each
			// click sends its order to HotFoodBuyActivity as "info" when online. getOrderList must
			// not return null, since isEmpty is called on it.
			final List<OrderEntity> orders = info.getOrderList();
			if (!orders.isEmpty()) {
				if (!StringUtils.isEmpty(orders.get(0).getImages())) {
					// An image is loaded only when its URL is non-empty; else the placeholder
					// replaces a recycled row's picture.
					bmpUtils.display(vieHolder2.left_pic, orders.get(0)
							.getImages());
				} else {
					vieHolder2.left_pic.setImageResource(R.drawable.adv_bg);
				}

				vieHolder2.left_pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!NetConnectUtils.isNetworkConnected(context)) {
							ToastUtils.showToast(context,
									context.getResources().getString(
											R.string.no_net_connect),
									2000);

						} else {
							Intent intent = new Intent(context,
									HotFoodBuyActivity.class);
							intent.putExtra("info",
									orders.get(0));
							context.startActivity(intent);
						}
					}
				});
			} else {
				// The placeholder and the removed listener stop a recycled row from showing or
				// opening the previous group's order.
				vieHolder2.left_pic.setImageResource(R.drawable.adv_bg);
				vieHolder2.left_pic.setOnClickListener(null);
			}

			// With fewer than two orders, the top-right picture is reset to the placeholder and
			// loses its listener, the same way the left picture does for an empty list.
			if (orders.size() >= 2) {
				if (!StringUtils.isEmpty(orders.get(1).getImages())) {
					bmpUtils.display(vieHolder2.right_toppic, orders.get(1)
							.getImages());
				} else {
					vieHolder2.right_toppic.setImageResource(R.drawable.adv_bg);
				}

				vieHolder2.right_toppic
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!NetConnectUtils.isNetworkConnected(context)) {
									ToastUtils
											.showToast(
													context,
													context.getResources()
															.getString(
																	R.string.no_net_connect),
													2000);

								} else {
									Intent intent = new Intent(context,
											HotFoodBuyActivity.class);
									intent.putExtra("info", orders
											.get(1));
									context.startActivity(intent);
								}

							}
						});
			} else {
				vieHolder2.right_toppic.setImageResource(R.drawable.adv_bg);
				vieHolder2.right_toppic.setOnClickListener(null);
			}

			// The third order fills the bottom-right picture under the same rules, so a group with
			// only one order shows two placeholders on the right that ignore taps.
			if (orders.size() >= 3) {
				if (!StringUtils.isEmpty(orders.get(2).getImages())) {
					bmpUtils.display(vieHolder2.right_bottompic, orders.get(2)
							.getImages());
				} else {
					vieHolder2.right_bottompic.setImageResource(R.drawable.adv_bg);
				}

				vieHolder2.right_bottompic
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (!NetConnectUtils.isNetworkConnected(context)) {
									ToastUtils
											.showToast(
													context,
													context.getResources()
															.getString(
																	R.string.no_net_connect),
													2000);

								} else {
									Intent intent = new Intent(context,
											HotFoodBuyActivity.class);
									intent.putExtra("info", orders
											.get(2));
									context.startActivity(intent);
								}

							}
						});
			} else {
				vieHolder2.right_bottompic.setImageResource(R.drawable.adv_bg);
				vieHolder2.right_bottompic.setOnClickListener(null);
			}

		}
		return convertView;

	}

	/**
	 * Holds the views of row 0. vb receives the pager's dot indicators, and ll_model_type is shown
	 * or hidden with the points mall setting.
	 */
	private final class ViewHolder0 {
		/**
		 * 超市
		 */
		public WidgetVerticalPictxt type1;
		/**
		 * 优惠券
		 */
		public WidgetVerticalPictxt type2;
		/**
		 * 积分商城
		 */
		public WidgetVerticalPictxt type3;
		/**
		 * 账户余额
		 */
		public WidgetVerticalPictxt type4;
		/**
		 * 广告ViewPager
		 */
		public AdvViewPager advViewPager;
		/**
		 * ViewPager底部指示器
		 */
		public LinearLayout vb;
		/**
		 * 包含积分商城的ViewGroup
		 */
		public LinearLayout ll_model_type;
	}

	private final class ViewHolder1 {
		public WidgetMainPageMid lay;

	}

	/**
	 * Holds one hot-group row: the title, the two links to the full category, and the three order
	 * pictures.
	 */
	private final class ViewHolder2 {
		public TextView type_title;
		public ImageView arrow_pic;
		public TextView all_txt;

		public ImageView left_pic;
		public ImageView right_toppic;
		public ImageView right_bottompic;

	}

}
