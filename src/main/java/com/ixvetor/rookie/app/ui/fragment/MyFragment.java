/*
 * Shows the account page: a logged-in block with level, score, balance and coupon count, or a
 * login prompt, chosen by appContext.isLogin(). onCreateView looks up the views, measures the
 * screen width, wires the click handlers and fills the texts. onResume and onHiddenChanged(false)
 * refill them through setViewData, which also sets the service-hours text and the avatar. Most
 * rows open their own screen when logged in and LoginActivity otherwise. The avatar comes from an
 * LruCache held by AppContext, or is downloaded on a separate thread and drawn on the UI thread
 * when it arrives.
 */
package com.ixvetor.rookie.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.ContactEntity;
import com.ixvetor.rookie.app.bean.ServerConfigEntity;
import com.ixvetor.rookie.app.bean.UserEntity;
import com.ixvetor.rookie.app.bean.YouHuiQuanEntity;
import com.ixvetor.rookie.app.thread.DownLoadUserPicThread;
import com.ixvetor.rookie.app.thread.GetContactsThread;
import com.ixvetor.rookie.app.thread.GetYouHuiQuanThread;
import com.ixvetor.rookie.app.ui.AboutActivity;
import com.ixvetor.rookie.app.ui.AllOrderActivity;
import com.ixvetor.rookie.app.ui.JifenShangcheActivity;
import com.ixvetor.rookie.app.ui.LoginActivity;
import com.ixvetor.rookie.app.ui.ManageAddressActivity;
import com.ixvetor.rookie.app.ui.PinjiaGuanliActivity;
import com.ixvetor.rookie.app.ui.YouhuiQuanActivity;
import com.ixvetor.rookie.app.ui.ZhangHaoGuanliActivity;
import com.ixvetor.rookie.app.ui.ZhanghuChongzhiActivity;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.WidgetCircleImageView;

import java.util.List;

public class MyFragment extends Fragment {
	
	/**
	 * Text views for member level, score, balance and coupon count, filled only while logged in.
	 */
	private TextView huiyuan,jifenCount, yueCount,youhuiquanCount; // 用户等级，积分，余额，优惠券
	private RelativeLayout userinfo,jifenLayout, yueLayout,youhuiquanLayout;
	private RelativeLayout allorder,sendinfo,pinjia,aboutRookie;
	private TextView username,phone,tv_online_time;
	private LinearLayout login_lay;
	private RelativeLayout nologin_lay,nologin_clicklay,phone_lay;
	
	/**
	 * Set in onAttach to the host activity and its application, and every later method depends on
	 * them. The cast there throws ClassCastException if the application is not an AppContext.
	 */
	private Context context;
	private AppContext appContext;
	
	private WidgetCircleImageView userPic;
	/**
	 * Screen width in pixels, measured in onCreateView and passed as both size arguments of the
	 * avatar download; it is 0 until then.
	 */
	private int screenWidth;
	
	private View view;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.context = getActivity();
		this.appContext = (AppContext) context.getApplicationContext();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_my, container, false);
		// findViews must run first, because setClickListener and setViewTxt dereference the fields
		// it assigns.
		findViews();
		// 获取屏幕宽度像素
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Measured here, before the onResume call to setViewData reaches getUserPic.
		screenWidth = dm.widthPixels;
		setClickListener();
		UserEntity userInfo = appContext.getUserInfo();
		setViewTxt(userInfo);
		return view;
	}
	
 	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Fires when the fragment is shown again by a show/hide transaction, where onResume does
		// not run, so the data is refreshed here as well.
		if (!hidden) {
			setViewData();
		}
	}

	public void setViewData() {
		ServerConfigEntity serverConfig = appContext.getServerConfig();
		serverConfig.getTel();
		// Service hours come from the server config; the phone number is read again from it when a
		// call is confirmed.
		tv_online_time.setText(serverConfig.getTimestr());
		UserEntity userInfo = appContext.getUserInfo();
		setViewTxt(userInfo);
		
		// 设置用户头像
		if (!StringUtils.isEmpty(userInfo.getHeaderimages())) {
			Bitmap bmp = getUserPic(userInfo.getHeaderimages());
			// A null result means a download was started, and its callback sets the picture later.
			if (bmp != null) {
				userPic.setMap(bmp);
				userPic.postInvalidate();
			}
		}
	}

	private void setViewTxt(UserEntity userInfo) {
		// When logged out, only the two layouts switch; the texts keep their previous values.
		if (appContext.isLogin()) {
			username.setText(appContext.getUsername());
			huiyuan.setText(userInfo.getLevel());
			jifenCount.setText(userInfo.getScore());
			// Balance is shown with a yuan sign and a space before the value, e.g. a balance of
			// 12.5 displays as "￥ 12.5".
			yueCount.setText("￥ " + userInfo.getBalance());
			youhuiquanCount.setText(userInfo.getCouponnum());
			nologin_lay.setVisibility(View.GONE);
			login_lay.setVisibility(View.VISIBLE);
		} else {
			nologin_lay.setVisibility(View.VISIBLE);
			login_lay.setVisibility(View.GONE);
		}
	}

	private void setClickListener() {
		userinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Logged-in users go to account management, and everyone else goes to login.
				if (appContext.isLogin()) {
					ActivityUtils.startActivityLeftIn(context, ZhangHaoGuanliActivity.class);
				} else {
					ActivityUtils.startActivityLeftIn(context, LoginActivity.class);
				}
			}
		});
		phone_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The call starts only after the user confirms the dialog. The number is read from
				// the server config at that moment and sent with ACTION_CALL, which dials directly
				// instead of opening the dialer.
				ToastUtils.showAlertDialog(context, "拨打客服电话?");
				ToastUtils.setAlertDialogConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToastUtils.missAlertDialog();
						Intent intent = new Intent();
			            intent.setAction(Intent.ACTION_CALL);
			            intent.setData(Uri.parse("tel:" + appContext.getServerConfig().getTel()));
			            startActivity(intent);
					}
				});
			}
		});

		nologin_clicklay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtils.startActivityLeftIn(context, LoginActivity.class);
			}
		});
		
		youhuiquanLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Coupons are fetched first and stored in AppContext. YouhuiQuanActivity opens
				// only after a successful fetch; on either error the tap does nothing.
				if (appContext.isLogin()) {
					GetYouHuiQuanThread thread = new GetYouHuiQuanThread(context);
					thread.setHttpReqEndListener(new GetYouHuiQuanThread.HttpReqEndListener() {
						
						@Override
						public void resultOk(List<YouHuiQuanEntity> infoList) {
							appContext.setYouHuiQuanList(infoList);
							ActivityUtils.startActivityLeftIn(context, YouhuiQuanActivity.class);
						}
						
						@Override
						public void resultErr() {
						}
						
						@Override
						public void httpErr() {
						}
					});
					thread.getYouHuiQuan();
				} else {
					ActivityUtils.startActivityLeftIn(context, LoginActivity.class);
				}
			}
		});
		
		// 根据服务器配置信息显示积分区域
		if (appContext.getServerConfig().isOpenScoreShop()) {
			jifenLayout.setVisibility(View.VISIBLE);

			jifenLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (appContext.isLogin()) {
						ActivityUtils.startActivityLeftIn(context, JifenShangcheActivity.class);
					} else {
						ActivityUtils.startActivityLeftIn(context, LoginActivity.class);
					}
				}
			});
		} else {
			jifenLayout.setVisibility(View.GONE);
		}
		
		yueLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (appContext.isLogin()) {
					// Started through the host activity with request code 9, so the result goes to
					// the activity's onActivityResult rather than to this fragment's.
					Intent intent = new Intent(context, ZhanghuChongzhiActivity.class);
					((Activity)context).startActivityForResult(intent, 9);
				} else {
					ActivityUtils.startActivityLeftIn(context, LoginActivity.class);
				}
			}
		});
		
		// Clears the row's layout padding; the address, review and about rows get the same
		// treatment below.
		allorder.setPadding(0, 0, 0, 0);
		allorder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (appContext.isLogin()) {
					ActivityUtils.startActivityLeftIn(context, AllOrderActivity.class);
				} else {
					ActivityUtils.startActivityLeftIn(context, LoginActivity.class);
				}
			}
		});

		sendinfo.setPadding(0, 0, 0, 0);
		sendinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (appContext.isLogin()) {
					ActivityUtils.startActivityLeftIn(context, ManageAddressActivity.class);
				} else {
					ActivityUtils.startActivityLeftIn(context, LoginActivity.class);
				}
			}
		});
		
		// 根据服务器配置信息显示评价区域
		if (appContext.getServerConfig().isOpenPingjia()) {
			pinjia.setPadding(0, 0, 0, 0);
			pinjia.setVisibility(View.VISIBLE);
			pinjia.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (appContext.isLogin()) {
						getWeiPingjiaList();
					} else {
						ActivityUtils.startActivityLeftIn(context, LoginActivity.class);
					}
				}
	
				private void getWeiPingjiaList() {

					ActivityUtils.startActivityLeftIn(context, PinjiaGuanliActivity.class);
				}
			});
		} else {
			pinjia.setVisibility(View.GONE);
		}
		
		aboutRookie.setPadding(0, 0, 0, 0);
		aboutRookie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ActivityUtils.startActivityLeftIn(context, AboutActivity.class);
			}
		});

	}

	private void findViews() {

		userinfo = (RelativeLayout) view.findViewById(R.id.userinfo);
		allorder = (RelativeLayout) view.findViewById(R.id.allorder);
		sendinfo = (RelativeLayout) view.findViewById(R.id.sendinfo);
		pinjia = (RelativeLayout) view.findViewById(R.id.pinjia);
		aboutRookie = (RelativeLayout) view.findViewById(R.id.about_rookie);

		username = (TextView) view.findViewById(R.id.username);
		huiyuan = (TextView) view.findViewById(R.id.huiyuan);
		jifenCount = (TextView) view.findViewById(R.id.tv_jifen);
		yueCount = (TextView) view.findViewById(R.id.tv_yue);
		youhuiquanCount = (TextView) view.findViewById(R.id.tv_youhuiquan);
		
		youhuiquanLayout = (RelativeLayout) view.findViewById(R.id.youhuiquan_lay);
		jifenLayout = (RelativeLayout) view.findViewById(R.id.jifen_lay);
		yueLayout = (RelativeLayout) view.findViewById(R.id.yue_lay);

		phone = (TextView) view.findViewById(R.id.phone);
		tv_online_time = (TextView) view.findViewById(R.id.tv_online_time);
		
		// Both avatar paths draw into this view through setMap followed by postInvalidate.
		userPic = (WidgetCircleImageView) view.findViewById(R.id.user_pic);
		
		login_lay = (LinearLayout)view.findViewById(R.id.login_lay);
		nologin_lay = (RelativeLayout)view.findViewById(R.id.nologin_lay);
		nologin_clicklay = (RelativeLayout)view.findViewById(R.id.nologin_clicklay);
		phone_lay = (RelativeLayout)view.findViewById(R.id.phone_lay);
	}

 	@SuppressWarnings("unused")
	private void getAddressInfo() {
		GetContactsThread thread = new GetContactsThread(context);
		thread.setHttpReqEndListener(new GetContactsThread.HttpReqEndListener() {
			
			@Override
			public void resultErr() {
			}
			
			@Override
			public void httpErr() {
			}
			
			@Override
			public void haveNoContacts() {
				ActivityUtils.startActivityLeftIn(context, ManageAddressActivity.class);
			}
			
			@Override
			public void haveContacts(List<ContactEntity> infoList) {
				ActivityUtils.startActivityLeftIn(context, ManageAddressActivity.class);
			}
		});
		thread.getAddressInfo();
	}
	
	/** 获取用户图像 */
	private synchronized Bitmap getUserPic(final String url) {
		// 从本地缓存取图
		LruCache<String, Bitmap> cache = appContext.getmUserPicCache();
		// Looks up the URL in the AppContext cache and returns the bitmap at once on a hit. On a
		// miss it starts DownLoadUserPicThread and returns null. For example, the first resume
		// misses, the download fills both the view and the cache, and the next resume hits the
		// cache.
		Bitmap bmp = cache.get(url);
		// 需要从网络抓取
		if (bmp == null) {
			DownLoadUserPicThread thread = new DownLoadUserPicThread(url, context, screenWidth, screenWidth);
			thread.setHttpListener(new DownLoadUserPicThread.HttpListener() {
				
				@Override
				public void httpOk(final Bitmap bmp) {
					((Activity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Posted with runOnUiThread so the view is touched only on the UI
							// thread; the cache is filled here, after the view has been set.
							userPic.setMap(bmp);
							userPic.postInvalidate();
							appContext.putPicCache(url, bmp);
						}
					});
				}
				
				@Override
				public void httpErr(String errorInfo) {
				}
			});
			thread.start();
			bmp = null;
		}
		return bmp;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshes the texts and avatar on every resume, so the page shows whatever AppContext
		// holds after returning from another screen.
		setViewData();
		
	}

}
