/*
 * First registration step: takes a phone number and checks it with StringUtils. It then opens
 * RegistInputCodeActivity with the number as the "phone" extra and asks SendVerifycodeRegistThread
 * to send it a verification code.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppManager;
import com.ixvetor.rookie.app.thread.SendVerifycodeRegistThread;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;

public class RegistInputPhoneActivity extends Activity {

	private EditText phoneEdt;
	private Button getCodeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_input_phone);

		findViews();
		AppManager.getAppManager().addActivity(this);
	}

	private void findViews() {
		((TextView) findViewById(R.id.header_title)).setText("输入手机号");
		ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		phoneEdt = (EditText) findViewById(R.id.edt_phone);
		getCodeBtn = (Button) findViewById(R.id.btn_getcode);
		getCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneStr = phoneEdt.getText().toString();
				// An empty or malformed number gets a toast and ends the click here, so sendCode
				// only receives numbers that StringUtils.isMobile accepts.
				if (StringUtils.isEmpty(phoneStr)) {
					ToastUtils.showToast(RegistInputPhoneActivity.this,
							"请输入手机号码", 1000);
					return;
				}
				if (!StringUtils.isMobile(phoneStr)) {
					ToastUtils.showToast(RegistInputPhoneActivity.this,
							"手机号输入错误", 1000);
					return;
				}
				// 发送验证码
				sendCode(phoneStr);
			}
		});
	}

	private void sendCode(final String phone) {
		// The code-entry screen opens at once, before the send request is issued. That screen
		// starts its own countdown as it is created.
		Intent intent = new Intent(RegistInputPhoneActivity.this,
				RegistInputCodeActivity.class);
		intent.putExtra("phone", phone);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		SendVerifycodeRegistThread thread = new SendVerifycodeRegistThread(
				this);
		thread.setHttpReqEndListener(new SendVerifycodeRegistThread.HttpReqEndListener() {

			@Override
			public void resultOk() {
				// A successful send starts RegistInputCodeActivity again with the same phone
				// extra.
				Intent intent = new Intent(RegistInputPhoneActivity.this,
						RegistInputCodeActivity.class);
				intent.putExtra("phone", phone);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

			@Override
			public void resultErr() {
				// 暂时不明做什么处理
			}

			@Override
			public void httpErr() {
				// 暂时不明做什么处理
			}
		});
		thread.sendCode(phone);
	}
}
