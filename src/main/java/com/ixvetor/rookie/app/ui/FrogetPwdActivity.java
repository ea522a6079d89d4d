/*
 * Resets a forgotten password through phone verification. The send-code control asks
 * SendVerifycodeForgetPwdThread for a code. On success it starts a countdown that leaves the
 * control without a click handler until stopTimer restores its look and listener. The done button
 * checks the form fields in order and hands the phone, the Md5Utils.Md5 form of the new password
 * and the code to ChangeFrogetPwdThread. The timer and timeCount are shared between the Timer
 * thread and the UI thread, and every view update is posted through runOnUiThread.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.thread.ChangeFrogetPwdThread;
import com.ixvetor.rookie.app.thread.SendVerifycodeForgetPwdThread;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码Activity
 */
public class FrogetPwdActivity extends Activity {

	private EditText phoneEdt, checkCodeEdt, newPwdEdt, confirmPwdEdt;
	private TextView sendCodeBtn;
	private Button doneBtn;

	/**
	 * Non-null only while a countdown runs. startTimer creates it only when it is null, and
	 * stopTimer cancels and clears it, so this class keeps at most one Timer ticking.
	 */
	private Timer timer;
	/**
	 * Seconds left in the countdown. It is decremented on the Timer thread and read on the UI
	 * thread.
	 */
	private int timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frogetpwd);

		findViews();
	}

	private void findViews() {
		((TextView) findViewById(R.id.header_title)).setText("忘记密码");
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});

		phoneEdt = (EditText) findViewById(R.id.phone);
		checkCodeEdt = (EditText) findViewById(R.id.checkcode);
		newPwdEdt = (EditText) findViewById(R.id.newpwd);
		confirmPwdEdt = (EditText) findViewById(R.id.confirmpwd);
		sendCodeBtn = (TextView) findViewById(R.id.getcode_btn);
		doneBtn = (Button) findViewById(R.id.done_btn);

		doneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Fields are checked in screen order. The first failure shows a toast, focuses
				// that field and returns without sending anything.
				String phone = phoneEdt.getText().toString();
				if (StringUtils.isEmpty(phone)) {
					ToastUtils.showToast(FrogetPwdActivity.this, "请输入手机号",
							1000);
					phoneEdt.requestFocus();
					return;
				}

				if (!StringUtils.isMobile(phone)) {

					ToastUtils.showToast(FrogetPwdActivity.this, "手机号错误",
							1000);
					phoneEdt.requestFocus();
					return;
				}

				String checkcode = checkCodeEdt.getText().toString();
				if (StringUtils.isEmpty(checkcode)) {
					ToastUtils.showToast(FrogetPwdActivity.this, "请输入验证码",
							1000);
					checkCodeEdt.requestFocus();
					return;
				}

				String newPwd = newPwdEdt.getText().toString();
				if (StringUtils.isEmpty(newPwd)) {
					ToastUtils.showToast(FrogetPwdActivity.this, "请输入密码",
							1000);
					newPwdEdt.requestFocus();
					return;
				}

				// A password shorter than six characters is rejected before the isOkPwd check,
				// with the same message.
				if (newPwd.length() < 6) {

					ToastUtils.showToast(FrogetPwdActivity.this, "密码格式错误",
							1000);
					newPwdEdt.requestFocus();
					return;
				}

				if (!StringUtils.isOkPwd(newPwd)) {

					ToastUtils.showToast(FrogetPwdActivity.this, "密码格式错误",
							1000);
					newPwdEdt.requestFocus();
					return;
				}

				String confirmPwd = confirmPwdEdt.getText().toString();
				if (StringUtils.isEmpty(confirmPwd)) {
					ToastUtils.showToast(FrogetPwdActivity.this, "请输入确认密码",
							1000);
					confirmPwdEdt.requestFocus();
					return;
				}

				if (!newPwd.equals(confirmPwd)) {
					ToastUtils.showToast(FrogetPwdActivity.this, "确认密码和密码不一致",
							1000);
					confirmPwdEdt.requestFocus();
					return;
				}
				ChangeFrogetPwdThread thread = new ChangeFrogetPwdThread(
						FrogetPwdActivity.this);
				// Only the Md5Utils.Md5 result of the new password is sent. The confirm field
				// serves only the equality check above.
				thread.changePwd(phone, Md5Utils.Md5(newPwd), checkcode);
			}
		});

		sendCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked before requesting a code; the isMobile check runs only
				// on the done button.
				String phone = phoneEdt.getText().toString();
				if (StringUtils.isEmpty(phone)) {
					ToastUtils.showToast(FrogetPwdActivity.this, "请输入手机号",
							1000);
					phoneEdt.requestFocus();
					return;
				}

				sendGetCode(phone);
			}
		});
	}


	// 发送验证码
	private void sendGetCode(String phone) {
		SendVerifycodeForgetPwdThread thread = new SendVerifycodeForgetPwdThread(
				this);
		thread.setHttpReqEndListener(new SendVerifycodeForgetPwdThread.HttpReqEndListener() {

			@Override
			public void resultOk() {
				// The countdown is started through runOnUiThread because it changes the send-code
				// view. The error callbacks leave the control untouched, so the user can tap it
				// again.
				FrogetPwdActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startTimer();
					}
				});
			}

			@Override
			public void resultErr() {
			}

			@Override
			public void httpErr() {
			}
		});
		thread.sendCode(phone);
	}

	private void startTimer() {
		// Reset to 60 and drop the click listener, so taps do nothing while the countdown runs.
		timeCount = 60;
		sendCodeBtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.sendcode_noclick_bg));
		sendCodeBtn.setTextColor(Color.WHITE);
		sendCodeBtn.setOnClickListener(null);

		if (timer == null) {
			timer = new Timer();
			// Fires at once and then every 1000 ms. The first tick shows 59, and on the tick that
			// brings timeCount to 0, about 59 seconds later, stopTimer restores the button instead
			// of showing a label.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timeCount = timeCount - 1;
					FrogetPwdActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (0 >= timeCount) {
								stopTimer();
							} else {
								sendCodeBtn.setText(getTimeStr(timeCount));
							}
						}
					});

				}

			}, 0, 1000);
		}
	}

	private void stopTimer() {
		sendCodeBtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.sendcode_click_bg));
		sendCodeBtn.setTextColor(getResources().getColor(R.color.orange));
		sendCodeBtn.setText("获取验证码");

		// The same listener findViews installs, put back because startTimer removed it.
		sendCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phoneEdt.getText().toString();
				if (StringUtils.isEmpty(phone)) {
					ToastUtils.showToast(FrogetPwdActivity.this, "请输入手机号",
							1000);
					phoneEdt.requestFocus();
					return;
				}

				sendGetCode(phone);
			}
		});

		// timeCount is reset here as well. The Timer is cancelled and set to null so the next
		// startTimer builds a fresh one.
		timeCount = 60;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Builds the countdown label: 42 gives the resend text followed by (42).
	 */
	private String getTimeStr(int time) {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("重发验证码");
		strBuffer.append("(");
		strBuffer.append(time);
		strBuffer.append(")");
		return strBuffer.toString();
	}
}
