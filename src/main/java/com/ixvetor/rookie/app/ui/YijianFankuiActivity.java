/*
 * Sends feedback text to the app endpoint. The commit button rejects empty input; otherwise
 * commitYijian shows a wait dialog and starts a BaseUrlConnThread with the parameters from
 * getRequestParams. The callbacks close the dialog and post toasts through runOnUiThread. A "200"
 * code closes the screen. Any other code shows the server's info text, and a JSON or network error
 * shows a fixed message while the screen stays open.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.thread.BaseUrlConnThread;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 意见反馈
 */
public class YijianFankuiActivity extends Activity {

	private EditText yijiaContent;
	private Button commitBtn;
	private AppContext appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yijianfankui);
		appContext = (AppContext) getApplicationContext();
		findViews();
	}
	
	private void findViews(){
		((TextView)findViewById(R.id.header_title)).setText("意见反馈");
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		yijiaContent = (EditText)findViewById(R.id.yijian_edt);
		commitBtn = (Button)findViewById(R.id.commit_btn);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String yijian = yijiaContent.getText().toString();
				if(StringUtils.isEmpty(yijian)){
					ToastUtils.showToast(YijianFankuiActivity.this, "请填写反馈内容", 1000);
					yijiaContent.requestFocus();
				}else{
					// The same text goes in as both contact and content, so both request fields
					// carry the feedback.
					commitYijian(yijian, yijian);
				}
			}
		});
	}
	
	/**
	 * 提交意见反馈
	 */
	private void commitYijian(String contact,String content){
		ToastUtils.showWaitDialog(this, "提交中...", true);
		BaseUrlConnThread urlThread = new BaseUrlConnThread();
		urlThread.setUrl("https://www.takeout.example/apis/app/?reqfrom=ANDROID");
		NameValuePair[] urlData = getRequestParams(contact,content);
		urlThread.setUrlData(urlData);
		urlThread.setHttpListener(new BaseUrlConnThread.HttpListener() {
			@Override
			public void httpOk(String result) {
				ToastUtils.missWaitDialog();
				// Declared final outside the try so that the Runnable in the non-200 branch can
				// capture it.
				final String info;
				try {
					JSONObject json = new JSONObject(result);
					info = json.getString("info");
					// Only the exact string "200" counts as success; any other code shows the
					// server's info text and leaves the screen open.
					if(!"200".equals(json.getString("code"))){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(YijianFankuiActivity.this, info, 1000);
							}
						});
						return;
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(YijianFankuiActivity.this, "提交成功", 1000);
								finish();
							}
						});
					}
				} catch (JSONException e) {
					// Reached when the body is not JSON or lacks "info" or "code". The dialog is
					// already closed, so the user can tap commit again.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(YijianFankuiActivity.this, "意见反馈，服务器数据解析错误", 1000);
						}
					});
					e.printStackTrace();
				}
			}
			
			@Override
			public void httpErr(String errorInfo) {
				// The dialog is closed here too, so a network failure does not leave it on screen.
				ToastUtils.missWaitDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToast(YijianFankuiActivity.this, "提交失败，请检查网络连接", 1000);
					}
				});
			}
		});
		urlThread.start();
	}

	/**
	 * 获取请求参数
	 */
	private NameValuePair[] getRequestParams(String contact,String content){
		// One timestamp is used for both the signed string and the "time" parameter, so they
		// always agree.
		long time = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("feedback");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");
		// The key signs only job, time and version, e.g. time 123 gives MD5 of
		// "job=feedback&time=123&version=1.0". Contact and content are sent outside the signature.
		NameValuePair[] urlData = {new BasicNameValuePair("job","feedback"),
								new BasicNameValuePair("loginname",appContext.getUserAgentname()),
								new BasicNameValuePair("loginpwd",appContext.userPwd),
								new BasicNameValuePair("contact",contact),		
								new BasicNameValuePair("content",content),	
								new BasicNameValuePair("time",time+""),
								new BasicNameValuePair("version","1.0"),
								new BasicNameValuePair("key",Md5Utils.Md5(sb.toString()))
								};
		return urlData;
	}
}
