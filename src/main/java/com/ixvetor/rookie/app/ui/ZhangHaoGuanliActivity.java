/*
 * Lets a signed-in user view and edit account details: it shows the username, a masked phone
 * number and the profile picture, and opens the separate screens for changing the name, the bound
 * phone and the password. The picture is taken from the shared in-memory cache in AppContext, or
 * downloaded in the background when it is not there. A new picture comes from the camera or from
 * the gallery through onActivityResult. uploadPic shrinks and JPEG-compresses it, writes it to
 * external storage and hands that file to the upload thread. On success, the upload callback puts
 * the picture in the cache and on screen. Logging out blanks the saved password and clears app
 * caches before the activity finishes.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.AppManager;
import com.ixvetor.rookie.app.bean.Status;
import com.ixvetor.rookie.app.thread.DownLoadUserPicThread;
import com.ixvetor.rookie.app.thread.DownLoadUserPicThread.HttpListener;
import com.ixvetor.rookie.app.thread.UpLoadUserImgThread;
import com.ixvetor.rookie.app.thread.UpLoadUserImgThread.HttpReqEndListener;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.BitmapUtils;
import com.ixvetor.rookie.app.utils.FileUtils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.widget.WidgetCircleImageView;
import com.ixvetor.rookie.app.widget.WidgetZhanhuGuanli;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZhangHaoGuanliActivity extends Activity {
	private WidgetZhanhuGuanli zhangHuXiugai;//修改用户名
	private WidgetZhanhuGuanli xiugaiShouji;//修改手机号
	private WidgetZhanhuGuanli xiugaiMima;//修改密码
	private WidgetCircleImageView userPic;//用户头像
	private RelativeLayout userimg_lay;//修改用户头像
	private Button logOut;//退出登录
	private AppContext appContext;
	/**
	 * A file URI string under the app's store path, passed to the gallery intent as its output
	 * target and reused as the picture source when the gallery result carries no URI.
	 */
	private String uriStore;//原始图片存放的位置
	private Dialog selPicDialog;//选择图片对话框
	/**
	 * Used as both the width and height bound when downloading the picture and when downscaling a
	 * new one before upload.
	 */
	private int screenWidth;//屏幕宽度
	/**
	 * Set by uploadPic and read later by the upload success callback, so a second upload started
	 * before the first completes replaces the bitmap that callback will show.
	 */
	private Bitmap nowSelPic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhanghaoguanli);
		appContext=(AppContext) getApplicationContext();
		findViews();
		AppManager.getAppManager().addActivity(this);
		DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        screenWidth= dm.widthPixels;
		//set caiji file store path
		uriStore="file://"+FileUtils.getStoreFilePath(this)+"caijianpic.jpg";
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the activity returns to the front, so edits made in the child screens
		// show up without a restart.
		zhangHuXiugai.setRightTxt(appContext.getUsername());
		xiugaiShouji.setRightTxt(getPwdPhone(appContext.getUserInfo().getMobile()));
		// Returns null on a cache miss; the view is then filled later by the download callback
		// inside getUserPic.
		Bitmap bmp=getUserPic(appContext.getUserInfo().getHeaderimages());
		if(bmp!=null){
			userPic.setMap(bmp);
			userPic.postInvalidate();
		}
	}

	/**
	 * Returns the cached bitmap for this URL, or starts a download thread and returns null; the
	 * listener then sets the view and caches the result on the UI thread. Download errors are
	 * ignored, so the previous picture stays.
	 */
	synchronized private Bitmap getUserPic(final String url){
		LruCache<String,Bitmap> cache=appContext.getmUserPicCache();
		Bitmap bmp=cache.get(url);
		if(bmp==null){//没有在内存中找到
			DownLoadUserPicThread thread=new DownLoadUserPicThread(url,ZhangHaoGuanliActivity.this,screenWidth,screenWidth);
			thread.setHttpListener(new HttpListener() {
				@Override
				public void httpOk(final Bitmap bmp) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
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
			bmp=null;
		}
		return bmp;
	}
	
	/**
	 * Binds every view and click handler; onCreate calls it before any other code touches these
	 * fields.
	 */
	private void findViews(){
		((TextView)findViewById(R.id.header_title)).setText("账户管理");
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppManager.getAppManager().finishActivity();
			}
		});
		
		userimg_lay=(RelativeLayout) findViewById(R.id.userimg_lay);
		userimg_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker dialog is built on the first tap only and reused after that.
				if(selPicDialog==null){
					selPicDialog=new Dialog(ZhangHaoGuanliActivity.this, R.style.FullHeightDialog);
					View selPicView=LayoutInflater.from(ZhangHaoGuanliActivity.this).inflate(R.layout.dialog_seluserpic, null);
					//从相册选择图片
					TextView selFromLocal=(TextView) selPicView.findViewById(R.id.sel_from_local);
					selFromLocal.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							selPicDialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
				            intent.setType("image/*");  
				            intent.putExtra("return-data", true);  
				            intent.putExtra("aspectX", 1);  
				            intent.putExtra("aspectY", 1);  
				            intent.putExtra("outputX", 100);  
				            intent.putExtra("outputY", 100);
				            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,uriStore);
				            // Request code 2 marks the gallery path in onActivityResult.
				            startActivityForResult(intent, 2);  
						}
					});
					//照相
					TextView camera=(TextView) selPicView.findViewById(R.id.camera);
					camera.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							selPicDialog.dismiss();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					        // Request code 1 marks the camera path; with no output URI, the result
					        // carries only the small bitmap in the "data" extra.
					        startActivityForResult(intent, 1);  
						}
					});
					//取消
					TextView cancel=(TextView) selPicView.findViewById(R.id.cancel);
					cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							selPicDialog.dismiss();
						}
					});
				    // Pinned to the bottom edge and as wide as the screen.
				    selPicDialog.getWindow().setGravity(Gravity.BOTTOM);
				    LinearLayout.LayoutParams la=new LinearLayout.LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
				    selPicDialog.setContentView(selPicView,la);
				}
				selPicDialog.show();
			}
		});
		
		//用户头像
		userPic=(WidgetCircleImageView) findViewById(R.id.user_pic);
		
	    //用户修改
	    zhangHuXiugai=(WidgetZhanhuGuanli) findViewById(R.id.zhanghao_xiugai);
	    zhangHuXiugai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityUtils.startActivityLeftIn(ZhangHaoGuanliActivity.this, XiugaiYonghumingActivity.class);
			}
		});
	    //更换账号
	    xiugaiShouji=(WidgetZhanhuGuanli) findViewById(R.id.genghuan_zhanghao);
	    xiugaiShouji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityUtils.startActivityLeftIn(ZhangHaoGuanliActivity.this, XiugaiBandingShouji.class);
			}
		});
	    //修改密码
	    xiugaiMima=(WidgetZhanhuGuanli) findViewById(R.id.xiugai_mima);
	    xiugaiMima.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityUtils.startActivityLeftIn(ZhangHaoGuanliActivity.this, XiugaiMimaActivity.class);
			}
		});
	    //退出登录
	    logOut=(Button) findViewById(R.id.logout);
	    logOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//把密码清空
				SharedPreferences sp = getSharedPreferences("loginUse", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				// Only the stored password value is blanked; other entries in that preferences
				// file stay as they are.
				edit.putString("userPwd", "");
				edit.commit();
				appContext.clearAllCache();
				Status.clearInfo();
				finish();
			}
		});
	}

	/**
	 * Keeps the first three characters and everything from index 7 on, so "13812345678" becomes
	 * "138****5678". An empty input gives an empty string.
	 */
	private String getPwdPhone(String phone){
		if(StringUtils.isEmpty(phone)){
			return "";
		}
		StringBuffer sb=new StringBuffer();
		sb.append(phone.substring(0,3));
		sb.append("****");
		sb.append(phone.substring(7));
		return sb.toString();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, AppManager.finishActivity runs first and the default handling still
		// runs afterwards.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			AppManager.getAppManager().finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick or capture falls through and changes nothing.
		if(resultCode==RESULT_OK){
			if(1==requestCode){//from camera
				// The camera path uploads the bitmap from the extras as is, with no EXIF rotation.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				uploadPic(bitmap);
			}else if(2==requestCode){//from select picture
				Uri uri = data.getData();
				// Falls back to uriStore when the picker wrote to the output path instead of
				// returning a URI.
				if(uri==null){
					uri=Uri.parse(uriStore);
				}
				// The EXIF orientation is read from the URI path as a file path; if that fails,
				// the degree stays 0 and no rotation is applied.
				int degree=readPictureDegree(uri.getPath());
				ContentResolver cr = this.getContentResolver();
				try {
					InputStream instream = cr.openInputStream(uri);
					Bitmap bmp=BitmapFactory.decodeStream(instream);
					bmp=rotaingImageView(degree, bmp);
					uploadPic(bmp);
					try {
						instream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * 上传图片
	 * @param bitmapParam
	 */
	private void uploadPic(Bitmap bitmapParam){
		Bitmap bitmap;
		// Downscales only when a side exceeds the screen width; smaller bitmaps are used
		// unchanged.
		if(bitmapParam.getWidth()>screenWidth||bitmapParam.getHeight()>screenWidth){
			bitmap=BitmapUtils.zoomImg(bitmapParam, screenWidth,screenWidth);
		}else{
			bitmap=bitmapParam;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//质量100 即不压缩
		// Quality steps from 100 down by 10 to 10, then to 0. If 0 is still over 200 KB, options
		// becomes -1 and the loop stops, keeping the quality-0 bytes.
		while(baos.toByteArray().length/1024>200){//判断如果图片大于200K,继续压缩
			if(options<10){
				options--;
			}else{
				options= options - 10;//质量不低于10时每次减少10
			}
			if(options<0){
				break;
			}
			baos.reset();//重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
		}
		// Kept for the upload callback, which shows it only after the server reports success.
		nowSelPic=bitmap;
		saveImgfiles("userImg.jpg", baos);
		// The upload starts only when external storage is mounted and the file written by
		// saveImgfiles exists.
		if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){
			File f=new File(Environment.getExternalStorageDirectory().getPath()+ "/lilansoft/"+ "userImg.jpg");
			if(f.exists()){
				uploadUserPic(f);
			}
		}
	}

	private void uploadUserPic(File file){
		UpLoadUserImgThread thread=new UpLoadUserImgThread(ZhangHaoGuanliActivity.this);
		thread.setHttpReqEndListener(new HttpReqEndListener() {
			@Override
			public void resultOk() {
				// The cache key is the current header image URL, so the next getUserPic call finds
				// the new picture without downloading it.
				if(nowSelPic!=null){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							userPic.setMap(nowSelPic);
							userPic.postInvalidate();
							LruCache<String,Bitmap> cache=appContext.getmUserPicCache();
							cache.put(appContext.getUserInfo().getHeaderimages(), nowSelPic);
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
		thread.uploadUserImg(file);
	}

	/**
	 * 把baos中的数据保存到SD卡上的文件中
	 * @param bitName :图片命名
	 * @param baos 
	 */
	private void saveImgfiles(String bitName,ByteArrayOutputStream baos) {
		// Does nothing when external storage is not mounted; write errors are only printed, which
		// can leave a missing or partial file.
		if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){//SD卡存在
			File ff=new File(Environment.getExternalStorageDirectory().getPath()+ "/lilansoft/");//先查看有没有lilansoft文件夹
			if (!ff.exists()) {//如果文件夹不存在
				ff.mkdirs();//创建文件夹
			}
			File f=new File(Environment.getExternalStorageDirectory().getPath()+ "/lilansoft/"+ bitName);
			FileOutputStream fOut = null;  
			try {
				// An existing file is overwritten, because FileOutputStream opens it without
				// append.
				if(!f.exists()){
					f.createNewFile();
				}
				fOut = new FileOutputStream(f);
				baos.writeTo(fOut);//把baos中数据写入到fOut的通道里
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(fOut!=null){
					try {
						fOut.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}  
				}
			}
		}
	}

	/** 
	 * 读取图片属性：旋转的角度 
	 * @param path 图片绝对路径 
	 * @return degree旋转的角度 
	 */  
	public int readPictureDegree(String path) {  
		int degree  = 0;  
		try {  
			ExifInterface exifInterface = new ExifInterface(path);  
			// Only the three plain rotations map to a degree; any other orientation value,
			// including mirrored ones, gives 0.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {  
			case ExifInterface.ORIENTATION_ROTATE_90:  
				degree  = 90;  
				break;  
			case ExifInterface.ORIENTATION_ROTATE_180:  
				degree = 180;  
				break;  
			case ExifInterface.ORIENTATION_ROTATE_270:  
				degree = 270;  
				break;  
			}  
		} catch (IOException e) {  
			e.printStackTrace();  
		} 
		return degree;  
	}  

	/** 
	 * 旋转图片 
	 * @param angle 被旋转角度 
	 * @param bitmap 图片对象 
	 * @return 旋转后的图片 
	 */  
	public Bitmap rotaingImageView(int angle , Bitmap bitmap) {  
		//旋转图片 动作   
		Matrix matrix = new Matrix();;  
		matrix.postRotate(angle);  
		System.out.println("angle2=" + angle);  
		// 创建新的图片   
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,   bitmap.getWidth(), bitmap.getHeight(), matrix, true);  
		return resizedBitmap;  
	} 

}
