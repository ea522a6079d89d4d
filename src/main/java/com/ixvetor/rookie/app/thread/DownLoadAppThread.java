/*
 * Downloads an APK with xUtils HttpUtils into app storage and shows percentage progress in
 * notification id 0. When the download finishes it clears notifications, opens the package
 * installer and finishes the calling activity. onStart creates the notification manager and
 * notification, which the later callbacks reuse.
 */
package com.ixvetor.rookie.app.thread;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.rallevel.takeout.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ixvetor.rookie.app.ui.SecondActivity;
import com.ixvetor.rookie.app.utils.FileUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.io.File;

public class DownLoadAppThread {
	/**
	 * This is the file name placed under FileUtils.getStoreFilePath; the download may be renamed
	 * if the response supplies a file name.
	 */
	public static final String appName = "RookieSend.apk";
	private Context context;
	private HttpReqEndListener httpReqEndListener;
	private NotificationManager updateNotificationManager;
	private Notification updateNotification;
	private PendingIntent updatePendingIntent = null;
	
	public DownLoadAppThread(Context context){
		this.context = context;
	}
	
	public void downLoadNewApp (String downloadUrl){
        final String savename = FileUtils.getStoreFilePath(this.context)+"/"+appName; 
        HttpUtils http = new HttpUtils();
        http.download(downloadUrl,
                savename,
                true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                    	// These fields are assigned only here, so the other callbacks depend on
                    	// onStart having run first.
                    	updateNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    	updateNotification = new Notification();
                        // 设置intent
                        Intent updateIntent = new Intent(context, SecondActivity.class);
                        // Tapping the progress notification opens SecondActivity.
                        updatePendingIntent = PendingIntent.getActivity(context, 0, updateIntent, 0);
                        updateNotification.icon = R.drawable.ic_launcher;
                        updateNotification.tickerText = "开始下载";
                        updateNotification.setLatestEventInfo(context, "快送外卖", "0%", updatePendingIntent);
                        updateNotificationManager.notify(0, updateNotification);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    	// The multiplication is done in long before the int cast. For example,
                    	// current 2,500,000 of total 10,000,000 gives 25. A total of 0 throws
                    	// ArithmeticException.
                    	int len = (int) ((100*current)/total);
                    	updateNotification.setLatestEventInfo(context, "正在下载", len+"%", updatePendingIntent);
                        updateNotificationManager.notify(0, updateNotification);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                    	// cancelAll removes every notification this app has posted, not only id 0.
                    	updateNotificationManager.cancelAll();
                    	installAkp(responseInfo.result.getPath());
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    	ToastUtils.showToast(context, "下载失败"+msg, 2000);
                    	updateNotificationManager.cancelAll();
                    }

                    @Override
                    public void onCancelled(){
                    	ToastUtils.showToast(context, "下载取消", 2000);
                    	updateNotificationManager.cancelAll();
                    }
                });
    }
	
	private void installAkp(String filePath){
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		context.startActivity(intent);
		((Activity)context).finish();
	}

	public interface HttpReqEndListener{
		public void resultOk(String regId,String appKey);
		public void resultErr();
		public void httpErr();
	}
	public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener){
		this.httpReqEndListener = httpReqEndListener;
	}
	
	/**
	 * Returns the system download cache directory path with a trailing slash.
	 */
	public String getDownLoadCacheDir(){
		String path = Environment.getDownloadCacheDirectory().getPath()+"/";
		this.context.getFilesDir();
		return path;
	}
	
}
