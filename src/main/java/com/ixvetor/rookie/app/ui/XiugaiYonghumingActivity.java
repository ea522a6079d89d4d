/*
 * Lets the signed-in user change their username. The confirm button's listener validates the text,
 * then changeUserName shows a wait dialog and starts a BaseUrlConnThread that sends the parameters
 * built by getRequestParams. Both thread callbacks close the dialog and use runOnUiThread to show
 * a toast. Only a reply whose code is "200" stores the new name in AppContext's user info and
 * closes the screen. findViews must run before setOnclickListener, because the listener is
 * attached to confirmBtn, which findViews assigns.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * @description 修改用户名
 */
public class XiugaiYonghumingActivity extends Activity {

	private EditText nameEdt;
	private Button confirmBtn;
	private AppContext appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugai_yonghuming);
		// Kept in a field because the request reads the login name and password from it, and a
		// successful reply writes the new username back into it.
		appContext = (AppContext) getApplicationContext();
		findViews();
		setOnclickListener();
	}
	
	private void setOnclickListener(){
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String newName = nameEdt.getText().toString();
				if(StringUtils.isEmpty(newName)){
					ToastUtils.showToast(XiugaiYonghumingActivity.this, "请输入用户名", 1000);
					nameEdt.requestFocus();
				}else if(StringUtils.getWordCount(newName) < 4 || StringUtils.getWordCount(newName) > 16){
					ToastUtils.showToast(XiugaiYonghumingActivity.this, "用户名格式错误", 1000);
					nameEdt.requestFocus();
				}else{
					changeUserName(newName);
				}
			}
		});
	}
	
	private void findViews(){
		((TextView)findViewById(R.id.header_title)).setText("修改用户名");
		ImageView backBtn = (ImageView)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		nameEdt = (EditText)findViewById(R.id.name_edt);
		confirmBtn = (Button)findViewById(R.id.confirm_btn);
	}
	
	/**
	 * 修改用户名
	 */
	private void changeUserName(String useName){
		ToastUtils.showWaitDialog(this, "修改中...", true);
		BaseUrlConnThread urlThread = new BaseUrlConnThread();
		urlThread.setUrl("https://www.takeout.example/apis/app/?reqfrom=ANDROID");
		NameValuePair[] urlData = getRequestParams(useName);
		urlThread.setUrlData(urlData);
		urlThread.setHttpListener(new BaseUrlConnThread.HttpListener() {
			@Override
			public void httpOk(String result) {
				// Closed before parsing so the dialog goes away on every outcome, including a body
				// that is not JSON.
				ToastUtils.missWaitDialog();
				try {
					// A non-JSON body, or a missing "info" or "code" field, throws JSONException
					// and ends in the catch below.
					JSONObject json = new JSONObject(result);
					final String info = json.getString("info");
					// Any code other than the string "200" counts as failure, and the server's own
					// info text is shown unchanged.
					if(!"200".equals(json.getString("code"))){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(XiugaiYonghumingActivity.this, info, 1000);
							}
						});
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(XiugaiYonghumingActivity.this, "修改失败，服务器数据错误", 1000);
						}
					});
					return;
				}
				// Reached only when parsing succeeded and code equals "200".
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToast(XiugaiYonghumingActivity.this, "修改用户名成功", 1000);
						// Takes the name from the edit text at reply time, not from the useName
						// argument that was validated and sent.
						appContext.getUserInfo().setUsername(nameEdt.getText().toString());
						finish();
					}
				});
			}
			
			@Override
			public void httpErr(String errorInfo) {
				ToastUtils.missWaitDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToast(XiugaiYonghumingActivity.this, "修改失败，请确认网络连接", 1000);
					}
				});
			}
		});
		urlThread.start();
	}

	/**
	 * 获取修改用户名的请求参数
	 */
	private NameValuePair[] getRequestParams(String userName){
		// A single timestamp feeds both the signed string and the "time" parameter, so the key
		// matches the time that is sent.
		long time = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("job=");
		sb.append("usernamechange");
		sb.append("&time=");
		sb.append(time);
		sb.append("&version=");
		sb.append("1.0");
		// The key is the MD5 of job, time and version joined as a query string, e.g. time 123
		// gives "job=usernamechange&time=123&version=1.0". The username and login fields are not
		// part of it.
		NameValuePair[] urlData = {new BasicNameValuePair("job","usernamechange"),
				  new BasicNameValuePair("loginname",appContext.getUserAgentname()),
				  new BasicNameValuePair("loginpwd",appContext.userPwd),
				  new BasicNameValuePair("username",userName),
				  new BasicNameValuePair("time",time+""),
				  new BasicNameValuePair("version","1.0"),
				  new BasicNameValuePair("key",Md5Utils.Md5(sb.toString())),
				  new BasicNameValuePair("tokeb","")};
		return urlData;
	}
}
