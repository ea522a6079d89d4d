/*
 * Registration form with phone, user name, SMS code, password and confirmation fields. The done
 * button only validates the fields and marks errors on them. The get-code button validates the
 * phone number, asks SendVerifycodeRegistThread to send a code, and then hides itself. It stays
 * hidden until a one-second countdown timer, kept in countDownTimer and count, runs out and posts
 * the button back to visible on the UI thread.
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
import com.ixvetor.rookie.app.thread.SendVerifycodeRegistThread;
import com.ixvetor.rookie.app.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RegistActivity extends Activity {

	private EditText phoneEdt;
	private EditText checkCodeEdt;
	private EditText newPwdEdt;
	private EditText confirmPwdEdt;
	private EditText usernameEdt;
	private Button doneBtn;
	private Button getCodeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		findViews();
	}

	private void findViews() {
		((TextView) findViewById(R.id.header_title)).setText("注册");
		ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		phoneEdt = (EditText) findViewById(R.id.phone);
		checkCodeEdt = (EditText) findViewById(R.id.checkcode);
		newPwdEdt = (EditText) findViewById(R.id.newpwd);
		confirmPwdEdt = (EditText) findViewById(R.id.confirmpwd);
		usernameEdt = (EditText) findViewById(R.id.username);
		doneBtn = (Button) findViewById(R.id.done_btn);
		doneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each field is checked on its own rather than stopping at the first problem, so
				// one tap can flag several fields at once.
				String phone = phoneEdt.getText().toString();
				if (StringUtils.isEmpty(phone)) {
					phoneEdt.setError("请输入手机号码");
				} else if (!StringUtils.isMobile(phone)) {
					phoneEdt.setError("请输入正确的手机号码");
				}

				String userName = usernameEdt.getText().toString();
				if (StringUtils.isEmpty(userName)) {
					usernameEdt.setError("请输入用户名");
				}

				String code = checkCodeEdt.getText().toString();
				if (StringUtils.isEmpty(code)) {
					checkCodeEdt.setError("请输入收到的验证码");
				}

				String pwd = newPwdEdt.getText().toString();
				if (StringUtils.isEmpty(pwd)) {
					newPwdEdt.setError("请输入密码");
				}

				String confirmPwd = confirmPwdEdt.getText().toString();
				if (StringUtils.isEmpty(confirmPwd)) {
					confirmPwdEdt.setError("请输入确认密码");
				} else if (!pwd.equals(confirmPwd)) {
					confirmPwdEdt.setError("确认密码和密码不一致，请确认");
				}

			}
		});

		getCodeBtn = (Button) findViewById(R.id.getcode_btn);
		getCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phoneEdt.getText().toString();
				if (StringUtils.isEmpty(phone)) {
					phoneEdt.setError("请输入手机号码");
				} else if (!StringUtils.isMobile(phone)) {
					phoneEdt.setError("请输入正确的手机号码");
				} else {
					// 发送短信验证码
					SendVerifycodeRegistThread thread = new SendVerifycodeRegistThread(
							RegistActivity.this);
					thread.sendCode(phone);
					startCountDownTimer();
				}
			}
		});
	}

	private Timer countDownTimer;
	private int count;

	/**
	 * Hides the button and ticks every second, starting at once. count is 59 on the first tick, so
	 * the tick that finds it at 0 comes about 59 seconds later and stops the timer. If a timer
	 * already exists, only count is reset.
	 */
	private void startCountDownTimer() {
		count = 59;
		getCodeBtn.setVisibility(View.GONE);
		if (countDownTimer == null) {
			countDownTimer = new Timer();
			countDownTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (count <= 0) {
						stopCountDownTimer();
					}
					count--;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
						}
					});

				}
			}, 0, 1000);
		}
	}

	/**
	 * Called from the Timer thread, which is why the visibility change is posted with
	 * runOnUiThread.
	 */
	private void stopCountDownTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			// A cancelled java.util.Timer cannot schedule again, so the field is cleared and the
			// next startCountDownTimer creates a new one.
			countDownTimer = null;
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getCodeBtn.setVisibility(View.VISIBLE);
			}
		});
	}
}
