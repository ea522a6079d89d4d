/*
 * Second registration step: reads the phone number passed in the intent and shows it with a +86
 * prefix. The user enters the SMS code here. A 60-second countdown, held in timer and timeCount,
 * keeps the resend button locked; when it expires, the button sends the code again and a
 * successful send restarts the countdown. The next button sends the phone and code through
 * RegistUserThread, and on success opens RegistPerfectActivity with both values.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppManager;
import com.ixvetor.rookie.app.thread.RegistUserThread;
import com.ixvetor.rookie.app.thread.SendVerifycodeRegistThread;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RegistInputCodeActivity extends Activity {

	private EditText codeEdt;
	private Button nextBtn;
	private TextView phone;
	private TextView sendCodeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_input_code);

		findViews();

		// RegistInputPhoneActivity puts this extra. It is reused for resending, for the
		// registration request and for the next screen.
		sendPhone = getIntent().getStringExtra("phone");
		phone.setText("+86 " + sendPhone);

		startTimer();

		AppManager.getAppManager().addActivity(this);
	}

	private void findViews() {
		((TextView) findViewById(R.id.header_title)).setText("输入验证码");
		ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		phone = (TextView) findViewById(R.id.recv_phone);
		codeEdt = (EditText) findViewById(R.id.edt_code);
		sendCodeBtn = (TextView) findViewById(R.id.send_code_again);
		nextBtn = (Button) findViewById(R.id.btn_next);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String codeStr = codeEdt.getText().toString();
				// An empty code stops here with a toast; any non-empty text goes to the server
				// unchanged.
				if (StringUtils.isEmpty(codeStr)) {
					ToastUtils.showToast(RegistInputCodeActivity.this,
							"请输入验证码", 1000);
					return;
				}
				registCheckCode(codeStr);
			}
		});

		sendCodeBtn = (TextView) findViewById(R.id.send_code_again);
	}

	private Timer timer;
	private int timeCount;
	private String sendPhone;

	/**
	 * Removes the listener and switches to the disabled background, then ticks every second
	 * starting immediately. The first tick takes timeCount from 60 to 59 and shows 重发验证码(59). The
	 * tick that reaches 0 calls stopTimer instead, about 60 seconds in.
	 */
	private void startTimer() {
		timeCount = 60;
		sendCodeBtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.sendcode_noclick_bg));
		sendCodeBtn.setTextColor(Color.WHITE);
		sendCodeBtn.setOnClickListener(null);
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					timeCount--;
					// The TimerTask runs off the UI thread, so the label update and stopTimer are
					// posted to it.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (timeCount <= 0) {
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

	/**
	 * Puts back the clickable style, the 免费获取 label and the resend listener. It resets timeCount
	 * and cancels and clears the timer so the next startTimer builds a fresh Timer.
	 */
	private void stopTimer() {
		sendCodeBtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.sendcode_click_bg));
		sendCodeBtn.setTextColor(getResources().getColor(R.color.orange));
		sendCodeBtn.setText("免费获取");
		sendCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重新发送验证码
				sendCode(sendPhone);
			}
		});
		timeCount = 60;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private String getTimeStr(int time) {
		StringBuffer sb = new StringBuffer();
		sb.append("重发验证码(");
		sb.append(time);
		sb.append(")");
		return sb.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks, which would otherwise keep posting view updates after the activity
		// is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void sendCode(String phone) {
		SendVerifycodeRegistThread thread = new SendVerifycodeRegistThread(
				this);
		thread.setHttpReqEndListener(new SendVerifycodeRegistThread.HttpReqEndListener() {

			@Override
			public void resultOk() {
				// startTimer changes views, so it is posted to the UI thread whichever thread
				// delivers this callback.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						startTimer();
					}
				});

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

	private void registCheckCode(final String codeStr) {
		RegistUserThread thread = new RegistUserThread(this);
		thread.setHttpReqEndListener(new RegistUserThread.HttpReqEndListener() {

			@Override
			public void resultOk() {
				// The verified phone and code both travel to the next registration screen as
				// extras.
				Intent intent = new Intent(RegistInputCodeActivity.this,
						RegistPerfectActivity.class);
				intent.putExtra("phone", sendPhone);
				intent.putExtra("code", codeStr);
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
		thread.regist("2", sendPhone, codeStr, "", "");
	}
}
