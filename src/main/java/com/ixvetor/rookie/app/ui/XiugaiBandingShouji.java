/*
 * Changes the phone number bound to the account. The code button calls sendVerifycode, which
 * checks that the old phone, password and new phone are filled in and that the two phones differ.
 * It then requests a code using the old phone, Md5Utils.Md5 of the password and the new phone;
 * when that succeeds, startTimer runs a 60-second countdown and stopTimer restores the button. The
 * confirm button repeats these checks, adds a check on the code, and starts BandingNewPhoneThread.
 * timer and timeCount are shared between the Timer thread and the UI thread.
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
import com.ixvetor.rookie.app.thread.BandingNewPhoneThread;
import com.ixvetor.rookie.app.thread.SendVerifycodeChangePhoneThread;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @类名：XiugaiBandingShouji
 * @类描述：修改绑定手机号码
 */
public class XiugaiBandingShouji extends Activity {
	
	private EditText oldPhone, newPhone, code, loginPwd;
	private Button doneBtn;
	private TextView getCodeBtn;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugai_banding_shoujhao);
		findViews();
		// Listeners must be attached after findViews, because they use the view fields it assigns.
		setOnclickListener();
	};
	
	private void setOnclickListener() {
		// Same behaviour as the listener stopTimer installs later, so the button acts the same
		// before and after a countdown.
		getCodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendVerifycode();
			}
		});
		
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The values are not trimmed, so surrounding spaces count in both the empty checks
				// and the equality check.
				String oldPhoneVal = oldPhone.getText().toString();
				if(StringUtils.isEmpty(oldPhoneVal)){
					ToastUtils.showToast(XiugaiBandingShouji.this, "请输入之前绑定的手机号", 1000);
					oldPhone.requestFocus();
					return;
				}
				
				String pwdVal = loginPwd.getText().toString();
				if(StringUtils.isEmpty(pwdVal)){
					ToastUtils.showToast(XiugaiBandingShouji.this, "请输入登录密码", 1000);
					loginPwd.requestFocus();
					return;
				}
				
				String newPhoneVal = newPhone.getText().toString();
				if(StringUtils.isEmpty(newPhoneVal)){
					ToastUtils.showToast(XiugaiBandingShouji.this, "请输入新的手机号", 1000);
					newPhone.requestFocus();
					return;
				}
				
				String codeVal = code.getText().toString();
				if(StringUtils.isEmpty(codeVal)){
					ToastUtils.showToast(XiugaiBandingShouji.this, "请输入验证码", 1000);
					code.requestFocus();
					return;
				}
				
				// This is an exact string comparison, so the same digits with a trailing space
				// count as a different number.
				if(newPhoneVal.equals(oldPhoneVal)){
					ToastUtils.showToast(XiugaiBandingShouji.this, "新手机号和之前绑定的手机号一样,请重试", 1000);
					newPhone.requestFocus();
					return;
				}
				
				//发送请求
				BandingNewPhoneThread bandingthread = new BandingNewPhoneThread(XiugaiBandingShouji.this);
				// The password is passed exactly as typed here, while the code request passes it
				// through Md5Utils.Md5.
				bandingthread.bandNewPhone(oldPhoneVal, newPhoneVal, codeVal, pwdVal);
			}
		});
	}

	private void findViews() {
		((TextView)findViewById(R.id.header_title)).setText("绑定手机号码");
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		oldPhone = (EditText) findViewById(R.id.old_phone);
		newPhone = (EditText) findViewById(R.id.new_phone);
		code = (EditText) findViewById(R.id.code);
		loginPwd = (EditText) findViewById(R.id.login_pwd);
		getCodeBtn = (TextView) findViewById(R.id.get_code);
		doneBtn = (Button) findViewById(R.id.confirm_btn);
	}

	
	//获取验证码
	private void sendVerifycode(){
		String oldPhoneVal = oldPhone.getText().toString();
		String pwdVal = loginPwd.getText().toString();
		String newPhoneVal = newPhone.getText().toString();
		
		if(StringUtils.isEmpty(oldPhoneVal)){
			ToastUtils.showToast(XiugaiBandingShouji.this, "请输入之前绑定的手机号码", 1000);
			oldPhone.requestFocus();
			return;
		}
		
		if(StringUtils.isEmpty(pwdVal)){
			ToastUtils.showToast(XiugaiBandingShouji.this, "请输入登录密码", 1000);
			loginPwd.requestFocus();
			return;
		}
		
		if(StringUtils.isEmpty(newPhoneVal)){
			ToastUtils.showToast(XiugaiBandingShouji.this, "请输入新的手机号码", 1000);
			newPhone.requestFocus();
			return;
		}
		
		if(newPhoneVal.equals(oldPhoneVal)){
			ToastUtils.showToast(XiugaiBandingShouji.this, "新手机号和之前绑定的手机号一样,请重试", 1000);
			newPhone.requestFocus();
			return;
		}
		
		//发送请求
		SendVerifycodeChangePhoneThread thread = new SendVerifycodeChangePhoneThread(this);
		thread.setHttpReqEndListener(new SendVerifycodeChangePhoneThread.HttpReqEndListener() {
			
			@Override
			public void resultOk() {
				startTimer();
			}
			
			@Override
			public void resultErr() {
				
			}
			
			@Override
			public void httpErr() {
				
			}
		});
		// The request runs only after all four checks pass; the countdown begins only on resultOk.
		thread.sendCode(oldPhoneVal, Md5Utils.Md5(pwdVal), newPhoneVal);
	}
	
	
	/**
	 * timeCount is decremented on the Timer thread and read in the posted UI runnable.
	 */
	private int timeCount;
	private Timer timer;
	/**
	 *@方法名：startTimer
	 *@方法描述：开启定时器
	 */
	private void startTimer() {
		
		// 60 ticks with a 1000 ms period keep the button locked for about 60 seconds.
		timeCount = 60;
		getCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sendcode_noclick_bg));
		getCodeBtn.setTextColor(Color.WHITE);
		// Removing the listener is what blocks a new request while the countdown runs.
		getCodeBtn.setOnClickListener(null);
		// A timer is made only when none exists, so calling again mid-countdown just resets the
		// count.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					timeCount--;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Because the first tick has no delay, the label shows "(59)" at once;
							// when the count reaches 0, stopTimer unlocks the button.
							if (timeCount <= 0) {
								stopTimer();
							} else {
								getCodeBtn.setText(getTimeStr(timeCount));
							}

						}
					});
				}

			}, 0, 1000);
		}
	}
	
	/**
	 * For example, 7 gives "重发验证码(7)".
	 */
	private String getTimeStr(int time){
		StringBuffer sb = new StringBuffer();
		sb.append("重发验证码(").append(time).append(")");
		return sb.toString();
	}
	
	private void stopTimer() {
		getCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sendcode_click_bg));
		getCodeBtn.setTextColor(getResources().getColor(R.color.orange));
		getCodeBtn.setText("获取验证码");

		getCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendVerifycode();
			}
		});
		// The count is reset and the timer cancelled and cleared, so the next startTimer creates a
		// fresh one.
		timeCount = 60;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
}
