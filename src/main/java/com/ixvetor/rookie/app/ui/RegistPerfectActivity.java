/*
 * Collects a user name and a password entered twice, checks them, and registers the account with
 * the phone number and verification code passed in by the previous screen. On success, AppManager
 * closes the earlier registration screens and this one finishes, so the user leaves the whole flow
 * at once.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppManager;
import com.ixvetor.rookie.app.thread.RegistUserThread;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.WidgetHeaderRightTxt;

/** 
 * 完善注册资料
 */
public class RegistPerfectActivity extends Activity {
	private WidgetHeaderRightTxt header;
	private EditText userName,pwd,confirmPwd;
	/**
	 * Phone number and verification code come from the launching Intent extras "phone" and "code".
	 * Either is null if the extra was not supplied, and both go unchanged into the registration
	 * request.
	 */
	private String sendPhone;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_perfect);
		findViews();
		Intent intent = getIntent();
		sendPhone = intent.getStringExtra("phone");
		code = intent.getStringExtra("code");
	}

	/**
	 * Binds the header and the three inputs, and makes the header's right-hand text the submit
	 * action.
	 */
	private void findViews() {
		header = (WidgetHeaderRightTxt) findViewById(R.id.header);
		header.setTitle("完善资料");
		header.setRightTxt("完成");
		userName = (EditText) findViewById(R.id.username);
		pwd = (EditText) findViewById(R.id.userpwd);
		confirmPwd = (EditText) findViewById(R.id.userconfirmpwd);
		
		header.setRightTxtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String usernameStr = userName.getText().toString();
				if(StringUtils.isEmpty(usernameStr)){
					ToastUtils.showToast(RegistPerfectActivity.this, "请输入姓名",1000);
					userName.requestFocus();
					return;
				}
				if(StringUtils.getWordCount(usernameStr)<4||
						StringUtils.getWordCount(usernameStr)>16){
					ToastUtils.showToast(RegistPerfectActivity.this, "姓名格式错误",1000);
					userName.requestFocus();
					return;
				}
				String pwdStr = pwd.getText().toString();
				if(StringUtils.isEmpty(pwdStr)){
					ToastUtils.showToast(RegistPerfectActivity.this, "请输入密码",1000);
					pwd.requestFocus();
					return;
				}
				if(pwdStr.length()<6){
					ToastUtils.showToast(RegistPerfectActivity.this, "密码格式错误",1000);
					pwd.requestFocus();
					return;
				}
				if(!StringUtils.isOkPwd(pwdStr)){
					ToastUtils.showToast(RegistPerfectActivity.this, "密码格式错误",1000);
					pwd.requestFocus();
					return;
				}
				String confirmPwdStr = confirmPwd.getText().toString();
				if(StringUtils.isEmpty(confirmPwdStr)){
					ToastUtils.showToast(RegistPerfectActivity.this, "请再次输入密码",1000);
					confirmPwd.requestFocus();
					return;
				}
				if(!pwdStr.equals(confirmPwdStr)){
					ToastUtils.showToast(RegistPerfectActivity.this, "两次密码输入不一致,请确认",1000);
					confirmPwd.requestFocus();
					return;
				}
				registCheckCode(usernameStr,pwdStr);
				
			}
		});
	}

	/**
	 * Only the MD5 of the password is sent, along with the literal "3" as the first argument to
	 * regist.
	 */
	private void registCheckCode(String userName,String userPwd) {
		RegistUserThread t = new RegistUserThread(this);
		t.setHttpReqEndListener(new RegistUserThread.HttpReqEndListener() {
			
			@Override
			public void resultOk() {
				// The toast is posted through runOnUiThread because the callback may arrive off
				// the main thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtils.showToast(RegistPerfectActivity.this, "恭喜你，注册成功", 1000);
					}
				});
		    	// Both earlier registration activities are closed before this one finishes, so
		    	// they cannot reappear on the back stack.
		    	AppManager.getAppManager().finishActivity(RegistInputPhoneActivity.class);
		    	AppManager.getAppManager().finishActivity(RegistInputCodeActivity.class);
				RegistPerfectActivity.this.finish();
			}
			
			@Override
			public void resultErr() {
				
				
			}
			
			@Override
			public void httpErr() {
				
				
			}
		});
		t.regist("3", sendPhone, code, Md5Utils.Md5(userPwd), userName);
	}

}
