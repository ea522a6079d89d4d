/*
 * Main tab host. On create it registers for push, configures statistics, checks for a new version,
 * tries auto login, listens for connectivity and adds the first tab fragment, then closes the
 * splash screen one second later. Bottom-bar tab changes hide every created fragment and show or
 * lazily add the selected one, recording the choice in Status.SECONDACTIVITY_SHOW_VIEW so onResume
 * can restore it. Location runs from onResume through initGaodeLocation to onLocationChanged,
 * which stores the position in appContext and calls getNearShop; the returned kid drives
 * MainPagerFragment's data loads. The static fields Status.secondActivity and bottomLay expose
 * this instance to code outside it.
 */
package com.ixvetor.rookie.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppManager;
import com.ixvetor.rookie.app.bean.PositionEntity;
import com.ixvetor.rookie.app.bean.Status;
import com.ixvetor.rookie.app.thread.BaseHttpUtils;
import com.ixvetor.rookie.app.thread.CheckNewAppThread;
import com.ixvetor.rookie.app.thread.DownLoadAppThread;
import com.ixvetor.rookie.app.thread.LoginThread;
import com.ixvetor.rookie.app.ui.fragment.MainPagerFragment;
import com.ixvetor.rookie.app.ui.fragment.MyFragment;
import com.ixvetor.rookie.app.ui.fragment.ShopFragment;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.ApkUtils;
import com.ixvetor.rookie.app.utils.NetConnectUtils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.WidgetBottomLay;
import com.ixvetor.rookie.app.widget.WidgetMainHeader;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 主要功能区页面，主要用于fragment页面的切换
 */
public class SecondActivity extends BaseActivity implements AMapLocationListener{
	private WidgetMainHeader header;
	/**
	 * Static, so code outside this activity can reach the bottom bar; it holds the view from the
	 * most recently created instance.
	 */
	public static WidgetBottomLay bottomLay;
	/**
	 * One slot per tab, sized by FRAGMENT_PAGE_TAG.length. Slot 0 is filled in initFragments and
	 * slots 2 and 3 on first selection; null slots are skipped when hiding.
	 */
	private Fragment[] fragments = new Fragment[FRAGMENT_PAGE_TAG.length];
	// 退出时的时间
	private long backClickFirstTime = 0;
	
	/**
	 * Last successful fix. The proxy below is created on demand and set back to null by
	 * stopLocation.
	 */
	private AMapLocation aMapLocation;
	private LocationManagerProxy mLocationManagerProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second);
		// 注册信鸽推送
		 XGPushManager.registerPush(this, new XGIOperateCallback() {
         @Override
	         public void onSuccess(Object data, int flag) {
	         }
	         @Override
	         public void onFail(Object data, int errCode, String msg) {
	         }
     	});
		// 初始化MTA配置
		initMTAConfig(false);
		
		// 判断新版本
		checkNewVersion();
		findViews();
		initFragments();
		// 自动登录
		autoLogin();
		// The receiver registered here is unregistered in onDestroy, pairing each create with one
		// destroy.
		IntentFilter netChangeIntentFilter = new IntentFilter();
		netChangeIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netChangeReceiver, netChangeIntentFilter);
		// 保存当前实例供其他页面使用
		Status.secondActivity = this;
		AppManager.getAppManager().addActivity(this);
		
		// 延迟结束闪屏页面
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				AppManager.getAppManager().finishActivity(SplashActivity.class);
			}
		}, 1000);
		ShareSDK.initSDK(this);
	}
	/**
	 * 检查新版本
	 */
	private void checkNewVersion() {
		CheckNewAppThread t = new CheckNewAppThread(this);
		t.setHttpReqEndListener(new CheckNewAppThread.HttpReqEndListener() {
			
			@Override
			public void resultOk(final String version, final String url) {
				// The update is offered only when the server version compares greater than the
				// installed version name; an equal or older version does nothing. Confirming
				// dismisses the dialog and starts downloading from the returned url.
				if(ApkUtils.compareVersion(version, ApkUtils.getVersionName(SecondActivity.this)) > 0){
					ToastUtils.showAlertDialog(SecondActivity.this, "发现新版本,建议立即更新");
					ToastUtils.setAlertDialogConfirmListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ToastUtils.missAlertDialog();
							DownLoadAppThread t = new DownLoadAppThread(SecondActivity.this);
							t.downLoadNewApp(url);
						}
					});
				}
			}

			@Override
			public void resultErr() {

				
			}

			@Override
			public void httpErr() {

				
			}
		});
		t.checkNewVersion();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent replaces the stored Intent, so later getIntent calls see the newest one
		// instead of the one that created the activity.
		setIntent(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Location is requested while isNeedlocation is set. Otherwise, if isLocalChange is set,
		// the nearest shop is looked up from the stored position, passing longitude first and then
		// latitude as strings.
		if(appContext.isNeedlocation){
			initGaodeLocation();
		}else if(appContext.isLocalChange){
			getNearShop(appContext.getPositionInfo().getLon()+"",
					appContext.getPositionInfo().getLat()+"");
		}
		// 界面切换
		if (Status.SECONDACTIVITY_SHOW_VIEW == Status.youhuiViewShow) {
			// Restores the tab recorded by tabChange: youhuiViewShow maps to tab 0, yulanViewShow
			// to tab 1 and myViewShow to tab 3, and any other value leaves the current tab.
			bottomLay.setCurrentTab(0);
		} else if (Status.SECONDACTIVITY_SHOW_VIEW == Status.yulanViewShow) {
			bottomLay.setCurrentTab(1);
		} else if (Status.SECONDACTIVITY_SHOW_VIEW == Status.myViewShow) {
			bottomLay.setCurrentTab(3);
		}
		// 每次返回数组列表
		appContext.setGouwuCheList(appContext.getGouwuCheStoreList());
		// 如果已登录，直接登录
		if (appContext.isLogin()) {
			// While logged in, each resume logs in again with the stored name and password so that
			// resultOk can refresh MyFragment.
			userLogin(appContext.getUserAgentname(),appContext.userPwd);
		}
		// 设置购物车数量
		bottomLay.setShopCount(appContext.getGouWucheAllCount());
		// Paired with StatService.onPause in onPause.
		StatService.onResume(this);
	}
	/**
	 * 用户登录
	 * @param name
	 * @param pwd
	 */
	private void userLogin(String name, String pwd) {
		LoginThread t = new LoginThread(this);
		t.setHttpReqEndListener(new LoginThread.HttpReqEndListener() {
			
			@Override
			public void resultOk() {
				// Skipped when tab 3 has never been opened.
				if(fragments[3] != null){
					((MyFragment)fragments[3]).setViewData();
				}
			}
			
			@Override
			public void resultErr() {
				
			}
			
			@Override
			public void httpErr() {
				
			}
		});
		t.login(name, pwd);
		
	}
	/**
	 * 找控件
	 */
	private void findViews() {
		header = (WidgetMainHeader) findViewById(R.id.header);
		bottomLay = (WidgetBottomLay) findViewById(R.id.my_bottom_lay);
		bottomLay.setTabChangeListener(getTabChangeListener());
		header.setTitleClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the header title opens the position picker.
				ActivityUtils.startActivityLeftIn(SecondActivity.this,
						SelPositionActivity.class);
			}
		});
	}
	/**
	 * 初始化fragment
	 */
	private void initFragments() {
		// 初始化显示的是第一个页面
		fragments[0] = new MainPagerFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Only the first tab is added up front; the tab listener adds the others on demand.
		ft.add(R.id.fragment_lay, fragments[0]);
		ft.commit();
	}
	/**
	 * 底部tab切换方法集
	 */
	private WidgetBottomLay.TabChangeListener getTabChangeListener() {
		WidgetBottomLay.TabChangeListener tabChangeListener = new WidgetBottomLay.TabChangeListener() {
			
			@Override
			public void tabChange(int index) {
				// Each transaction first hides every existing fragment. It then shows the selected
				// one or, on the first selection of tab 2 or 3, adds a new instance.
				// commitAllowingStateLoss lets a switch made after state saving go through without
				// throwing.
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				if(fragments[0] != null){
					ft.hide(fragments[0]);
				}
				if(fragments[1] != null){
					ft.hide(fragments[1]);
				}
				if(fragments[2] != null){
					ft.hide(fragments[2]);
				}
				if(fragments[3] != null){
					ft.hide(fragments[3]);
				}
				switch (index) {
				case 0:
					ft.show(fragments[0]);
					break;
				case 2:
					if(fragments[2] == null){
						fragments[2] = new ShopFragment();
						ft.add(R.id.fragment_lay, fragments[2]);
					}else{
						ft.show(fragments[2]);
					}
					break;
				case 3:
					if(fragments[3] == null){
						fragments[3] = new MyFragment();
						ft.add(R.id.fragment_lay, fragments[3]);
					}else{
						ft.show(fragments[3]);
					}
					break;
				default:
					break;
				}
				ft.commitAllowingStateLoss();
				// The selected entry of Status.viewShow is stored for onResume. Tab 0 shows the
				// current position's detail text, or a waiting message when there is no position
				// yet, plus the locate icon; other tabs use FRAGMENT_PAGE_TITLE[index] and hide
				// the icon.
				Status.SECONDACTIVITY_SHOW_VIEW = Status.viewShow[index];
				if(index == 0){
					if(appContext.getPositionInfo() == null){
						header.setTitle("正在获取你的位置");
					}else{
						header.setTitle(appContext.getPositionInfo().getDetailInfo());
					}
				
					header.showIvLocateicon();
				}else{
					header.setTitle(FRAGMENT_PAGE_TITLE[index]);
					header.hiddenIvLocateicon();
				}
				
			}
		};
		return tabChangeListener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
			long secondTime = System.currentTimeMillis();
			// Two back presses within 2000 ms exit. For example, a first press at 10000 stores
			// 10000 and shows the prompt. A second at 11500 gives 1500, not above 2000, so the
			// activity finishes and the process exits. A second at 12500 prompts again.
			if (secondTime - backClickFirstTime > 2000) {
				Toast.makeText(this, "再按一次返回键退出嘟生活", Toast.LENGTH_SHORT).show();
				backClickFirstTime = secondTime;
				return true;
			} else {
				finish();
				System.exit(0);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// The flag is cleared on every pause and set back to true only in onDestroy.
		appContext.isNeedRefreshYulan = false;
	}

	/**
	 * 监听网络状态改变，如果网络连接会调用fragment中更新界面数据
	 */
	private BroadcastReceiver netChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each connectivity broadcast that finds the network connected reloads three
			// MainPagerFragment data sets, using appContext.kid for the hot foods. fragments[0] is
			// created in initFragments before the receiver is registered.
			boolean isConnect = NetConnectUtils.isNetworkConnected(SecondActivity.this);
			if(isConnect){
				
				((MainPagerFragment)fragments[0]).getYouhuiHuodong();
				((MainPagerFragment)fragments[0]).getHotFoods(appContext.kid);
				((MainPagerFragment)fragments[0]).getMidType();
			}
			
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		appContext.isNeedRefreshYulan = true;
		unregisterReceiver(netChangeReceiver);
		// If location is still active, updates are stopped and the proxy released.
		if(mLocationManagerProxy != null){
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
	}
	/**
	 * 自动登陆，将用户的登陆名和密码存储在SharedPreferences中，取出登陆
	 */
	private void autoLogin() {
		// Login is attempted only when both the stored name and password in "loginUse" are
		// non-empty.
		SharedPreferences sp = getSharedPreferences("loginUse", MODE_PRIVATE);
		String loginName = sp.getString("userName", "");
		String loginPwd = sp.getString("userPwd", "");
		if(!StringUtils.isEmpty(loginName) && !StringUtils.isEmpty(loginPwd)){
			userLogin(loginName, loginPwd);
		}
	}
	/**
	 * 初始化MTA配置
	 * @param debug：true为测试模式
	 */
	private void initMTAConfig(boolean debug){
		// Outside debug mode, crash capture is enabled and statistics are sent only at application
		// launch.
		if(debug){
			// 开发调试阶段打开MTA的调试开关
			StatConfig.setDebugEnable(true);
		}else{			
			StatConfig.setDebugEnable(false);
			// 启用崩溃异常捕获
			StatConfig.setAutoExceptionCaught(true);
			// 只在应用启动时发送数据
			StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
		}
	}
	

	private void initGaodeLocation() {
		((MainPagerFragment)fragments[0]).showLocationUi();
		appContext.isLocationOK = false;
		
		// The proxy is created once and reused until stopLocation clears it.
		if(mLocationManagerProxy == null){
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			mLocationManagerProxy.setGpsEnable(true);
		}
		mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
	}
	/**
	 * The plain Location callbacks are required by the listener interface; only the AMapLocation
	 * overload below does work.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Success needs a non-null fix with error code 0. The "desc" extra, or an empty string
		// when there are no extras, has its spaces removed and becomes both the stored detail and
		// the header title. After saving the position, updates stop, isNeedlocation is cleared and
		// the nearest shop is requested. On failure it toasts, clears isNeedlocation so onResume
		// will not retry, and opens the position picker.
		if (amapLocation != null&& amapLocation.getAMapException().getErrorCode() == 0) {
			aMapLocation = amapLocation;
			// 定位成功的回调信息，设置相关消息
			PositionEntity position = new PositionEntity();
			position.setCity(amapLocation.getCity());
			position.setLat(amapLocation.getLatitude());
			position.setLon(amapLocation.getLongitude());
			String desc = "";
			Bundle locBundle = amapLocation.getExtras();
			if(locBundle != null){
				desc = locBundle.getString("desc", "");
			}
			position.setDetailInfo(desc.replace(" ", ""));
			header.setTitle(desc.replace(" ", ""));
			appContext.setPositionInfo(position);
			((MainPagerFragment)fragments[0]).showHasShopUi();
			stopLocation();
			appContext.isNeedlocation = false;
			getNearShop(amapLocation.getLongitude()+"",amapLocation.getLatitude()+"");
		} else {
			// 显示错误信息
			ToastUtils.showToast(this, "定位失败", 2000);
			appContext.isNeedlocation = false;
			ActivityUtils.startActivityLeftIn(SecondActivity.this,
					SelPositionActivity.class);
		}
	}
	/**
	 * 停止高德地图定位
	 */
	private void stopLocation() {
		if(mLocationManagerProxy != null){
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		// Nulling the field makes the next initGaodeLocation create a fresh proxy.
		mLocationManagerProxy = null;
	}
	/**
	 * 根据经纬度信息获取最近的门店
	 * @param lon
	 * @param lat
	 */
	private void getNearShop(String lon, String lat) {
		// Posts lon and lat to get_kitchen_from_coordinate without a wait dialog.
		BaseHttpUtils baseHttpUtil = new BaseHttpUtils(this);
		baseHttpUtil.setIsShowWaitDialog(false);
		baseHttpUtil.setServerApiStr("获取最近门店接口");
		baseHttpUtil.setHttpReqEndListener(new BaseHttpUtils.HttpReqEndListener() {
			
			@Override
			public void resultOk(String resultStr) {
				try {
					JSONObject j = new JSONObject(resultStr);
					// A missing "kid" throws JSONException and only a toast is shown. Otherwise
					// kid is stored, location is marked OK, the local-change flag is cleared and
					// the home fragment reloads.
					String kid = j.getString("kid");
					appContext.kid = kid;
					appContext.isLocationOK = true;
					appContext.isLocalChange = false;
					if(fragments[0] != null){
						((MainPagerFragment)fragments[0]).getServerInfos();
						((MainPagerFragment)fragments[0]).showHasShopUi();
					}
				} catch (JSONException e) {
					ToastUtils.showToast(SecondActivity.this, "获取门店接口，服务器接口解析失败", 2000);
					e.printStackTrace();
				}
				
				
			}

			@Override
			public void resultErr(String errInfo) {
				// A server error marks location as not OK and switches the home fragment to its
				// no-shop state.
				appContext.isLocationOK = false;
				if(fragments[0] != null){
					((MainPagerFragment)fragments[0]).showNoShopUi();
				}
				
			}

			@Override
			public void httpErr() {

				
			}

			@Override
			public void resultOkDataStr(String dataStr) {

				
			}
		});
		baseHttpUtil.doPost("get_kitchen_from_coordinate", 
				new String[]{"lon","lat"}, 
				new String[]{lon,lat});
	}
}
