/*
 * Shows the About screen: the app name with its version, and rows that each start one action.
 * Those actions are opening the store page, a fixed "latest version" toast, the feedback screen, a
 * rating toast, two hosted help pages, and sharing. The intro and FAQ rows first open their page
 * URL on a background thread as a reachability check. Only after that do they start
 * LoadUrlActivity with the same URL, and they toast on failure. The share row is shown only when
 * the server config enables it. Share info is fetched on the first tap, and isShowShare makes the
 * reply open the share sheet. checkNewVersion compares the server version with the installed one
 * and offers a download.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.AppShareEntity;
import com.ixvetor.rookie.app.thread.CheckNewAppThread;
import com.ixvetor.rookie.app.thread.DownLoadAppThread;
import com.ixvetor.rookie.app.thread.GetAppShareInfoThread;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.ApkUtils;
import com.ixvetor.rookie.app.utils.ShareUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.WidgetListItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 详细加载关于
 */
public class AboutActivity extends Activity {
	private WidgetListItem kefuDianhua;
	private WidgetListItem ruanjianGengxin;
	private WidgetListItem yijianFankui;
	private WidgetListItem pingfen;
	private WidgetListItem jieShao;
	private WidgetListItem changJianWenti;
	private WidgetListItem app_share;
	private TextView appName;

	private AppContext appContext;
	
	/**
	 * Null until the first successful fetch; after that it is reused, so later taps share without
	 * a network call.
	 */
	private AppShareEntity appShareInfo;
	/**
	 * Set by a tap that had no share info yet, and cleared after a successful fetch.
	 */
	private boolean isShowShare = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		appContext = (AppContext)getApplicationContext();
		// findViews must run first because it assigns appName. For app_name "Takeout" and version
		// "2.1", the header reads "Takeout v2.1".
		findViews();
		String version = ApkUtils.getVersionName(this);
		appName.setText((new StringBuilder()).append(getResources().getString(
				R.string.app_name)).append(" v").append(version).toString());
	}

	private void findViews() {
		((TextView) findViewById(R.id.header_title)).setText("关于");
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		
		// 客服电话
		kefuDianhua = (WidgetListItem) findViewById(R.id.kefu_dianhua);
		kefuDianhua.setMiddleText("");
		kefuDianhua.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Opens the market details page for this app's own package; FLAG_ACTIVITY_NEW_TASK
				// lets the store open as its own task.
				Uri uri = Uri.parse("market://details?id="
						+ getPackageName());
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}

		});

		// 软件更新
		ruanjianGengxin = (WidgetListItem) findViewById(R.id.ruanjian_genxin);

		ruanjianGengxin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ToastUtils.showToast(AboutActivity.this, "当前是最新版本", 2000);
			}

		});

		// 意见反馈
		yijianFankui = (WidgetListItem) findViewById(R.id.yijian_fankui);
		yijianFankui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityUtils.startActivityLeftIn(AboutActivity.this, YijianFankuiActivity.class);
			}

		});

		// 评分
		pingfen = (WidgetListItem) findViewById(R.id.pingfen);
		pingfen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtils.showToast(AboutActivity.this, "给我评分吧", 2000);
			}

		});

		// 简介
		jieShao = (WidgetListItem) findViewById(R.id.jieshao);
		jieShao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Network access runs off the main thread. The stream is only opened to prove that
				// the page is reachable, and is never read. On success, the activity is started
				// from this worker thread, which is why the NEW_TASK flag is set.
				new Thread(){
					@Override
					public void run() {
						InputStream ins = null;
						try {
							URL postUrl = new URL("http://www.takeout-app.example/apphtml/about-us.html");
							ins = postUrl.openStream();
							Intent it = new Intent(AboutActivity.this,LoadUrlActivity.class);
							it.putExtra("title", "关于我们");
							it.putExtra("url", "http://www.takeout-app.example/apphtml/about-us.html");
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(it);
						} catch (Exception e){
							AboutActivity.this.runOnUiThread(new Runnable(){
								public void run(){
									ToastUtils.showToast(AboutActivity.this, "网络问题或正在维护中,请稍后重试", 1000);
								}
							});
						} finally{
							// The probe stream is closed whether or not the check succeeded.
							try {
								if(null != ins){
									ins.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
			}

		});
		
		// app分享
		app_share = (WidgetListItem)findViewById(R.id.app_share);
		if(appContext.getServerConfig().isOpenShare()){
			app_share.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// The first tap fetches share info and shares when it arrives; later taps
					// share directly from the cached entity.
					if(null == appShareInfo){
						isShowShare = true;
						getAppShareInfo();
					} else {
						share();
					}
				}
			});
		} else {
			app_share.setVisibility(View.GONE);
		}

		changJianWenti = (WidgetListItem) findViewById(R.id.changjianwenti);
		// Same probe-then-open pattern as the intro row, but only MalformedURLException and
		// IOException are caught. Any other exception from startActivity ends this thread
		// uncaught.
		changJianWenti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(){
					@Override
					public void run() {
						InputStream ins = null;
						try {
							URL postUrl = new URL("http://www.takeout-app.example/apphtml/about-question.html");
							ins = postUrl.openStream();
							Intent it = new Intent(AboutActivity.this,LoadUrlActivity.class);
							it.putExtra("title", "常见问题");
							it.putExtra("url", "http://www.takeout-app.example/apphtml/about-question.html");
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(it);
						} catch (MalformedURLException e) {
							AboutActivity.this.runOnUiThread(new Runnable(){
								public void run(){
									ToastUtils.showToast(AboutActivity.this, "网络问题或正在维护中,请稍后重试", 1000);
								}
							});
							e.printStackTrace();
						} catch (IOException e) {
							AboutActivity.this.runOnUiThread(new Runnable(){
								public void run(){
									ToastUtils.showToast(AboutActivity.this, "网络问题或正在维护中,请稍后重试", 1000);
								}
							});
							e.printStackTrace();
						}finally{
							try {
								if(null != ins){
									ins.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
			}

		});

		// Assigned last; onCreate reads it only after findViews returns.
		appName = (TextView) findViewById(R.id.app_name);
	}
	
	/**
	 * appShareInfo must be non-null; both callers reach this only after it is set.
	 */
	private void share(){
		ShareUtils.share(this, 
				appShareInfo.getShare_title(), 
				appShareInfo.getShare_content(), 
				"http://www.takeout-app.example/apphtml/alldownload.html", 
				appShareInfo.getShare_images());
	}

	private void checkNewVersion() {
		CheckNewAppThread thread = new CheckNewAppThread(this);
		thread.setShowWaitDialog(true);
		thread.setHttpReqEndListener(new CheckNewAppThread.HttpReqEndListener() {
			public void resultErr() {

			}

			public void httpErr() {

			}

			public void resultOk(final String version, final String downloadUrl) {
				String oldVersionStr = ApkUtils.getVersionName(AboutActivity.this);
				// Only a positive comparison, meaning the server version is ahead, offers the
				// update; otherwise the "latest version" toast is shown.
				if (ApkUtils.compareVersion(version, oldVersionStr) > 0) {
					ToastUtils.showAlertDialog(AboutActivity.this, "发现新版本,建议立即更新");

					// The confirm listener is set after the dialog is shown and starts the
					// download with the URL captured from the reply.
					ToastUtils.setAlertDialogConfirmListener(new View.OnClickListener() {
						public void onClick(View v) {
							ToastUtils.missAlertDialog();
							DownLoadAppThread thread = new DownLoadAppThread(
									AboutActivity.this);
							thread.downLoadNewApp(downloadUrl);

						}

					});
				} else {
					ToastUtils.showToast(AboutActivity.this, "当前是最新版本", 2000);
				}
			}
		});
		thread.checkNewVersion();
	}
	
	private void getAppShareInfo(){
		GetAppShareInfoThread thread = new GetAppShareInfoThread(this);
		
		thread.setHttpReqEndListener(new GetAppShareInfoThread.HttpReqEndListener() {
			public void resultOk(AppShareEntity shareInfo) {
				appShareInfo = shareInfo;
				// The flag is cleared whether or not sharing ran. resultErr and httpErr leave it
				// set, so a later successful fetch still opens the share sheet.
				if(AboutActivity.this.isShowShare){
					AboutActivity.this.share();
				}
				AboutActivity.this.isShowShare = false;
			}

			public void resultErr() {

			}

			public void httpErr() {

			}
		});
		thread.getAppShareInfo();
	}
}
