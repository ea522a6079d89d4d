/*
 * Changes the login password. The confirm handler checks that the old password is filled in and
 * that the new one is filled in, at least 6 characters long and accepted by StringUtils.isOkPwd.
 * It then checks that the confirmation matches, and that Md5Utils.Md5 of the old password equals
 * appContext.userPwd. changePwd sends the request on a BaseUrlConnThread with parameters from
 * getRequestParams and parses the JSON reply. Any code other than "200" shows the server's info
 * text, and a parse failure shows a data-error toast. On success the handler opens LoginActivity
 * and finishes ZhangHaoGuanliActivity and this screen. Toasts from the callbacks are posted with
 * runOnUiThread.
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
import com.ixvetor.rookie.app.AppManager;
import com.ixvetor.rookie.app.thread.BaseUrlConnThread;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名：XiugaiMimaActivity
 * @类描述：修改密码
 */
public class XiugaiMimaActivity extends Activity {
	/**
	 * The field is static and reassigned in each onCreate; getRequestParams reads the login name
	 * and stored password from it.
	 */
	private static AppContext appContext;
	private EditText newPwdEdt, confirmPwdEdt, old_pwd_edt;
	private Button doneBtn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugai_mima);
		appContext = (AppContext) getApplicationContext();
		findViews();
		setOnclickListener();
	};

	private void setOnclickListener() {
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				String oldPwd = old_pwd_edt.getText().toString();
				if (StringUtils.isEmpty(oldPwd)) {
					ToastUtils.showToast(XiugaiMimaActivity.this, "请输入旧密码", 2000);
					old_pwd_edt.requestFocus();
					return;
				}
				
				// 新密码
				String newPwd = newPwdEdt.getText().toString();
				if (StringUtils.isEmpty(newPwd)) {
					ToastUtils.showToast(XiugaiMimaActivity.this, "请输入新密码", 2000);
					newPwdEdt.requestFocus();
					return;
				}

				// The length check comes before isOkPwd, so a 5-character password is rejected
				// here with the same message.
				if (newPwd.length() < 6) {
					ToastUtils.showToast(XiugaiMimaActivity.this, "密码格式错误", 2000);
					newPwdEdt.requestFocus();
					return;
				}

				if (!StringUtils.isOkPwd(newPwd)) {
					ToastUtils.showToast(XiugaiMimaActivity.this, "密码格式错误", 2000);
					newPwdEdt.requestFocus();
					return;
				}

				// 确认新密码
				String confirmPwd = confirmPwdEdt.getText().toString();
				if (StringUtils.isEmpty(confirmPwd)) {
					ToastUtils.showToast(XiugaiMimaActivity.this, "请输入确认密码", 2000);
					confirmPwdEdt.requestFocus();
					return;
				}

				if (!confirmPwd.equals(newPwd)) {
					ToastUtils.showToast(XiugaiMimaActivity.this, "密码输入不一致，请确认",
							2000);
					confirmPwdEdt.requestFocus();
					return;
				}
				
				//旧密码是否正确
				if(!Md5Utils.Md5(oldPwd).equals(appContext.userPwd)){
					ToastUtils.showToast(XiugaiMimaActivity.this, "旧密码错误,请重试", 2000);
					old_pwd_edt.requestFocus();
					return;
				}

				// changePwd receives the transformed new password, not the typed text.
				changePwd(Md5Utils.Md5(newPwd));
			}
		});

	}

	private void findViews() {
		((TextView)findViewById(R.id.header_title)).setText("修改密码");  
		ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		old_pwd_edt = (EditText) findViewById(R.id.old_pwd_edt);
		newPwdEdt = (EditText) findViewById(R.id.new_pwd_edt);
		confirmPwdEdt = (EditText) findViewById(R.id.confirm_pwd_edt);
		doneBtn = (Button) findViewById(R.id.confirm_btn);
	}

	/**
	 * @方法名：changePwd
	 * @方法描述：修改密码
	 * @param newpwd
	 */
	private void changePwd(final String newpwd) {
		// Both httpOk and httpErr dismiss this dialog before doing anything else.
		ToastUtils.showWaitDialog(XiugaiMimaActivity.this, "修改中...", false);
		BaseUrlConnThread urlThread = new BaseUrlConnThread();
		urlThread.setUrl("https://shop.example/apis/app/?reqfrom=ANDROID");
		final NameValuePair[] urlData = getRequestParams(newpwd);
		urlThread.setUrlData(urlData);
		urlThread.setHttpListener(new BaseUrlConnThread.HttpListener() {

			@Override
			public void httpOk(String backdata) {
				ToastUtils.missWaitDialog();
				try {
					JSONObject fatherJB = new JSONObject(backdata);
					// getString throws JSONException when a key is missing, so a reply without
					// info or code goes to the catch branch.
					final String info = fatherJB.getString("info");
					String code = fatherJB.getString("code");
					// Writing the literal first keeps the comparison from failing on a null code;
					// any value other than "200" shows the server's info and stops.
					if (!"200".equals(code)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(XiugaiMimaActivity.this, info, 1000);
							}
						});
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(XiugaiMimaActivity.this, "修改失败，服务器数据错误", 1000);
						}
					});
					return;
				}
				
				// Reached only when the reply parsed and code was "200".
				runOnUiThread(new Runnable() { 
					@Override
					public void run() {
						ToastUtils.showToast(XiugaiMimaActivity.this,
								"修改密码成功,请重新登录", 1000);
						// After the change the stored password no longer matches, so the user is
						// sent to LoginActivity and the account screen is closed.
						ActivityUtils.startActivityLeftIn(XiugaiMimaActivity.this, LoginActivity.class);
						AppManager.getAppManager().finishActivity(ZhangHaoGuanliActivity.class);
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
						ToastUtils.showToast(XiugaiMimaActivity.this,
								"修改失败，请确认网络连接", 1000);
					}
				});
			}
		});
		urlThread.start();
	}

	/**
	 * The key is Md5Utils.Md5 of "job=passwordchange&time=<ms>&version=1.0". For mTime 1000 that
	 * string is "job=passwordchange&time=1000&version=1.0". The same mTime goes into the time
	 * parameter, so key and time always match.
	 */
	private NameValuePair[] getRequestParams(String newpwd){
		long mTime = System.currentTimeMillis();
    	String version = "1.0"; 
    	StringBuffer sbStr = new StringBuffer();
    	sbStr.append("job=").append("passwordchange").append("&time=").append(mTime).append("&version=").append(version);
		// loginpwd is appContext.userPwd, the same value the old-password check compared against.
		NameValuePair[] urlData = new NameValuePair[] {
				new BasicNameValuePair("job", "passwordchange"),
				new BasicNameValuePair("loginname", appContext.getUserAgentname()), 
				new BasicNameValuePair("loginpwd", appContext.userPwd),
				new BasicNameValuePair("newpassword", newpwd),
				new BasicNameValuePair("time", mTime+"") ,
				new BasicNameValuePair("version", version),
				new BasicNameValuePair("key", Md5Utils.Md5(sbStr.toString()))
				};
		return urlData;
	}
}
