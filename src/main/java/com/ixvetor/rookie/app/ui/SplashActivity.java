/*
 * Serves as the launch screen. It shows a three-page guide the first time a newer app version
 * runs; otherwise it shows the welcome image for 1.5 seconds and then opens SecondActivity, which
 * the guide's last-page button also opens. On every launch it also requests the server config,
 * stores it in appContext, and hands its picture URL and the screen size to a download thread.
 * Calls must follow this order: getScreenSize runs before anything that uses the screen size, and
 * isShowGuide loads sp and nowVersion before the guide branch saves the version.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.AppManager;
import com.ixvetor.rookie.app.adapter.GuidePagerAdapter;
import com.ixvetor.rookie.app.bean.ServerConfigEntity;
import com.ixvetor.rookie.app.thread.DownLoadPicThread;
import com.ixvetor.rookie.app.thread.GetWelcomePicThread;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.ApkUtils;
import com.ixvetor.rookie.app.utils.BitmapUtils;
import com.ixvetor.rookie.app.utils.DensityUtil;
import com.ixvetor.rookie.app.utils.StorePathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 登录欢迎处理页面
 */
public class SplashActivity extends Activity{
	
	private ImageView img;
	private ViewPager guideViewPager;
	private LinearLayout viewpager_dot;
	/**
	 * The height excludes the status bar. Both values feed the guide image choice and the bitmap
	 * sampling.
	 */
	private int screenWidth,screenHeigh;
	private SharedPreferences sp;
	private String nowVersion;   //客户端当前版本
	public static final String APP_SAVE_PATH = "ixvetor";  //app文件夹名字
	public static final String WELCOME_PIC_NAME = "welcome.jpg"; //欢迎图片名字 
	
	private AppContext appContext ;
	
	//ViewPagert滑动的页数下标
	private int oldDotIndex = 0 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_splash);
		appContext =(AppContext)getApplicationContext(); 
		findViews();
		getScreenSize();
		getWelcomPic();  
		
		if(isShowGuide()){
			img.setVisibility(View.GONE);
			guideViewPager.setVisibility(View.VISIBLE);
			initGuideView();
			//更新客户端版本号，只用于在对比是否显示引导页
			SharedPreferences.Editor edit = sp.edit();
			// Saving the current version means the guide shows again only after a later upgrade.
			edit.putString("versionName", nowVersion);
			edit.commit();
		}else{
			guideViewPager.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			setWelcomPic();  
			new Handler().postDelayed(new Runnable() {  
				public void run() {  
					ActivityUtils.startActivityLeftIn(SplashActivity.this,SecondActivity.class);   
				}  
			}, 1500);  
		}
		 AppManager.getAppManager().addActivity(this);
	}

	//初始化引导页
	private void initGuideView(){
		List<View> pagerViews = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(SplashActivity.this);
		View view1 = inflater.inflate(R.layout.item_guide_pager, null);
		View view2 = inflater.inflate(R.layout.item_guide_pager, null);
		View view3 = inflater.inflate(R.layout.item_guide_pager, null);
		// A width-to-height ratio above 0.7 picks the 640 images, and anything else picks the 1280
		// images. For example, 720 by 1280 with a 50 px status bar gives 720/1230, about 0.59, so
		// the 1280 set is used. A 768 by 1024 screen with a 48 px bar gives about 0.79, so the 640
		// set is used.
		if((float)screenWidth/screenHeigh>0.7){
			view1.setBackgroundResource(R.drawable.guidepage640_01);
			view2.setBackgroundResource(R.drawable.guidepage640_02);
			view3.setBackgroundResource(R.drawable.guidepage640_03);
		}else{
			view1.setBackgroundResource(R.drawable.guidepage1280_01);
			view2.setBackgroundResource(R.drawable.guidepage1280_02);
			view3.setBackgroundResource(R.drawable.guidepage1280_03);
		}
		// Only the last page shows the enter button.
		TextView inAppBtn = (TextView) view3.findViewById(R.id.inapp_btn);
		inAppBtn.setVisibility(View.VISIBLE);
		inAppBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityUtils.startActivityLeftIn(SplashActivity.this,SecondActivity.class);
			}
		});
		pagerViews.add(view1);
		pagerViews.add(view2);
		pagerViews.add(view3);
		//初始化页面下的点
		for(int i=0;i<pagerViews.size();i++){
			viewpager_dot.addView(inflater.inflate(R.layout.ad_bottom_item,null));
		}
		// These three lines assume exactly three pages, matching the three views added above.
		viewpager_dot.getChildAt(0).findViewById(R.id.ad_item_v).setBackgroundResource(R.drawable.guidedot_focused);
		viewpager_dot.getChildAt(1).findViewById(R.id.ad_item_v).setBackgroundResource(R.drawable.guidedot_normal);
		viewpager_dot.getChildAt(2).findViewById(R.id.ad_item_v).setBackgroundResource(R.drawable.guidedot_normal);
		
		final GuidePagerAdapter adapter = new GuidePagerAdapter(SplashActivity.this,pagerViews);
		//设置ViewPager的适配器
		guideViewPager.setAdapter(adapter);
		guideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageSelected(int arg0) {
				// Unfocuses the previously selected dot before focusing the new one, then records
				// the new index for the next page change.
				viewpager_dot.getChildAt(oldDotIndex).findViewById(R.id.ad_item_v).setBackgroundResource(R.drawable.guidedot_normal);
				viewpager_dot.getChildAt(arg0).findViewById(R.id.ad_item_v).setBackgroundResource(R.drawable.guidedot_focused);
				oldDotIndex=arg0;
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	//判断是否显示引导页，如果现在的版本号大于本地存储的版本号，则进行显示
	private boolean isShowGuide(){
		sp = getSharedPreferences("guide", MODE_PRIVATE);
		// "1.00" is the fallback when no version is stored, so a fresh install shows the guide
		// whenever the installed version is newer than that.
		String versionName = sp.getString("versionName", "1.00");	
		nowVersion = ApkUtils.getVersionName(this);
		// The parts are compared as numbers, so "1.10" is newer than "1.9".
		if (ApkUtils.compareVersion(nowVersion, versionName) > 0) {
			return true;
		}
		return false;
	}
	
	//获取手机屏幕尺寸
	private void getScreenSize(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels-DensityUtil.getStatusBarHeight(this);
	}
	
	//设置欢迎图片，本地没有已下载的图片时使用默认图片
	private void setWelcomPic(){
		String savePath = StorePathUtils.getDiskCacheDir(this,APP_SAVE_PATH);  //获取图片保存路径
		File saveDir = new File(savePath);
		if(!saveDir.exists()){
			saveDir.mkdirs();
		}
		File welcomePicFile = new File(savePath+WELCOME_PIC_NAME);
		if(welcomePicFile.exists()){
			FileInputStream fis = null; 
			try {
				fis = new FileInputStream(welcomePicFile);
				// The buffer is sized by available() and filled by a single read. Any failure
				// while decoding is swallowed, so img is left without a background.
				byte[] bt = new byte[fis.available()];
				fis.read(bt);
				Bitmap bmp = BitmapFactory.decodeByteArray(bt, 0, bt.length);
				img.setBackgroundDrawable(new BitmapDrawable(bmp));  
			} catch (Exception e) {
			}finally{
				if(fis!=null){
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			// Without a saved picture, the bundled image is decoded with sampling to the screen
			// size.
			Bitmap bmp = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.welcome, screenWidth, screenHeigh);
			img.setBackgroundDrawable(new BitmapDrawable(bmp));
		}
	}

	private void findViews() {
		img = (ImageView)findViewById(R.id.img);
		guideViewPager = (ViewPager) findViewById(R.id.viewPager);
		viewpager_dot = (LinearLayout) findViewById(R.id.viewpager_dot);
	}
	
	//请求服务器配置文件，下载欢迎图片
	private void getWelcomPic(){
		GetWelcomePicThread getWelcomePicUtils = new GetWelcomePicThread(this);
		// Both error callbacks are empty, so a failed config request changes nothing and startup
		// continues.
		getWelcomePicUtils.setHttpReqEndListener(new GetWelcomePicThread.HttpReqEndListener() {
			@Override
			public void resultOk(ServerConfigEntity result) {
				appContext.setServerConfig(result);
				new DownLoadPicThread(result.getUrl(),SplashActivity.this,screenWidth,screenHeigh).start();
			}
			@Override
			public void resultErr() {	
			}
			@Override
			public void httpErr() {	
			}
		});
		getWelcomePicUtils.getWelcomePic();
	}
	
}
