/*
 * Binds a WeChat openid, taken from the intent extra "info", to a phone number checked by a
 * verification code, then logs in with the credentials that the bind returns. The send-code button
 * checks the phone and calls sendCode; when that succeeds, startTimer locks the button for a
 * 60-second countdown and stopTimer unlocks it again. The next button checks the phone and code
 * and calls bundWeixin, whose success calls login; a successful login saves the credentials to
 * SharedPreferences, finishes LoginActivity and then finishes this screen. timer and timeCount are
 * shared between the Timer thread and the UI thread, and only the UI thread touches views.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.AppManager;
import com.ixvetor.rookie.app.thread.LoginThread;
import com.ixvetor.rookie.app.thread.SendVerifycodeWeixinBundThread;
import com.ixvetor.rookie.app.thread.WeixinBundThread;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WeiXinRegistActivity extends Activity {

	private TextView sendCodeBtn;
	private Button nextBtn;
	private EditText codeEdt, phone_edt;
	private String weixinOpenId;
	private Timer timer;
	private int timeCount;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin_regist);
		appContext = (AppContext) getApplicationContext();
        // If the extra is absent this is null, and it is passed unchanged to the bind request.
        weixinOpenId = getIntent().getStringExtra("info");
		findViews();

		//初始化发送验证码按钮
		stopTimer();
		// Registering with AppManager lets other screens finish this one by class; login uses the
		// same manager to close LoginActivity.
		AppManager.getAppManager().addActivity(this);

	}
	
	private void findViews() {
		((TextView)findViewById(R.id.header_title)).setText("微信注册");
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		codeEdt = (EditText) findViewById(R.id.edt_code);
		sendCodeBtn = (TextView) findViewById(R.id.send_code_again);
		nextBtn = (Button) findViewById(R.id.btn_next);
		phone_edt = (EditText) findViewById(R.id.phone_edt);
		
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phone = phone_edt.getText().toString().trim();
				if(StringUtils.isEmpty(phone)){
					ToastUtils.showToast(WeiXinRegistActivity.this, "请输入手机号码", 2000);
					phone_edt.requestFocus();
					return;
				}
				
				// The format check runs only after the empty check has passed, so each failure
				// shows its own toast and focuses the phone field.
				if(!StringUtils.isMobile(phone)){
					ToastUtils.showToast(WeiXinRegistActivity.this, "手机号格式错误", 1000);
					phone_edt.requestFocus();
					return;
				}
				
				String codeStr = codeEdt.getText().toString();
				if (StringUtils.isEmpty(codeStr)) {
					ToastUtils.showToast(WeiXinRegistActivity.this, "请输入验证码", 1000);
					codeEdt.requestFocus();
					return;
				}
				// Reached only when phone, format and code checks all pass; the openid comes from
				// onCreate.
				bundWeixin(phone, weixinOpenId, codeStr);

			}
		});

	}
	
	/**
	 *@方法名：bundWeixin
	 *@方法描述：微信绑定
	 */
	private void bundWeixin(String mobile, String openid, String verifycode){
		WeixinBundThread thread = new WeixinBundThread(this);
		// resultErr and httpErr have empty bodies here, so when the bind fails the screen stays
		// open as it is.
		thread.setHttpReqEndListener(new WeixinBundThread.HttpReqEndListener() {

			@Override
			public void resultOk(String user, String pwd) {
				// The user name and password come from the bind response and go straight into the
				// login request.
				login(user, pwd);
			}

			@Override
			public void resultErr() {

			}

			@Override
			public void httpErr() {

			}
		});
		
		thread.weixinBund(mobile, openid, verifycode);
	}

	/**
	 *@方法名：startTimer
	 *@方法描述：开启定时器
	 */
	private void startTimer() {
		
		// With a period of 1000 ms, 60 ticks keep resend disabled for about 60 seconds.
		timeCount = 60;
		sendCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sendcode_noclick_bg));
		sendCodeBtn.setTextColor(Color.WHITE);
		// Clearing the listener is what blocks resend during the countdown; stopTimer attaches it
		// again.
		sendCodeBtn.setOnClickListener(null);
		// A timer is created only if none exists, so a repeat call during a countdown just resets
		// timeCount to 60.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// The decrement runs on the Timer thread and the view update is posted to the
					// UI thread. Because the delay is 0, the first tick shows "(59)" at once, and
					// the 60th tick brings the count to 0 and calls stopTimer.
					timeCount--;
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
	 *@方法名：stopTimer
	 *@方法描述：关闭定时器
	 */
	private void stopTimer() {
		// Restores the enabled look and reattaches the handler that checks the phone before
		// calling sendCode.
		sendCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sendcode_click_bg));
		sendCodeBtn.setTextColor(getResources().getColor(R.color.orange));
		sendCodeBtn.setText("免费获取");

		sendCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String phone = phone_edt.getText().toString().trim();
				if(StringUtils.isEmpty(phone)){
					ToastUtils.showToast(WeiXinRegistActivity.this, "请输入手机号码", 2000);
					phone_edt.requestFocus();
					return;
				}
				
				if(!StringUtils.isMobile(phone)){
					ToastUtils.showToast(WeiXinRegistActivity.this, "手机号格式错误", 1000);
					phone_edt.requestFocus();
					return;
				}
				
				sendCode(phone);
			}
		});
		// Resetting to 60 here means the next startTimer begins from a full count.
		timeCount = 60;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 *@方法名：getTimeStr
	 *@方法描述：得到的时间字符串
	 *@param time
	 *@return
	 */
	private String getTimeStr(int time){
		// For example, getTimeStr(42) returns "重发验证码(42)".
		StringBuffer sb = new StringBuffer();
		sb.append("重发验证码(").append(time).append(")");
		return sb.toString();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Cancelling here stops the ticks from posting updates after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
	}

	/**
	 * @方法名：login
	 * @方法描述：登录
	 * @param loginname
	 * @param loginpwd
	 */
	private void login(final String loginname, final String loginpwd) {
		LoginThread thread = new LoginThread(this);
		thread.setIsShowWaitDialog(true); 
		thread.setHttpReqEndListener(new LoginThread.HttpReqEndListener() {

			@Override
			public void resultOk() {
				// The saved credentials are the ones the bind returned, written before this screen
				// closes.
				saveInfoToSp(loginname, loginpwd);
				// LoginActivity is finished first, then this activity, so neither screen is left
				// on the back stack.
				AppManager.getAppManager().finishActivity(
						LoginActivity.class);
				finish();
			}

			@Override
			public void resultErr() {
			}

			@Override
			public void httpErr() {
			}
		});
		thread.login(loginname, loginpwd);
	}
	
	/**
	 *@方法名：sendCode
	 *@方法描述：发送验证码
	 *@param phoneNo
	 */
	private void sendCode(String phoneNo){
		SendVerifycodeWeixinBundThread thread = new SendVerifycodeWeixinBundThread(this);
		thread.setHttpReqEndListener(new SendVerifycodeWeixinBundThread.HttpReqEndListener() {
			
			@Override
			public void resultOk() {
				// The countdown starts only after the server confirms the code was sent; after a
				// failure the button stays clickable.
				startTimer();
			}
			
			@Override
			public void resultErr() {
			}
			
			@Override
			public void httpErr() {
			}
		});
		thread.sendCode(phoneNo);
	}


    /**
     * @方法名：saveInfoToSp
     * @方法描述：保存到sp
     * @param mUserName
     * @param mUserPwd
     */
    private void saveInfoToSp(String mUserName, String mUserPwd) {
        // Stored in the private file "loginUse" under the keys userName and userPwd; commit writes
        // the change synchronously.
        SharedPreferences loginSp = getSharedPreferences("loginUse",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = loginSp.edit();
        editor.putString("userName", mUserName);
        editor.putString("userPwd", mUserPwd);
        editor.commit();

    }
}
