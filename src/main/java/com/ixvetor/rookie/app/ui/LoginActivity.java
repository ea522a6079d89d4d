/*
 * Collects a phone-number account and a password, checks them locally, and sends the account with
 * an MD5 hash of the password through LoginThread. On success it opens the next screen, saves the
 * account to private preferences and closes. onCreate must call findViews before initLoginData,
 * because initLoginData writes into the username field and checkbox that findViews looks up. The
 * shared Status.SECONDACTIVITY_SHOW_VIEW marker is reset to the default view when leaving by back.
 * On success it decides between the cart and the second screen, unless the "info" extra asked for
 * checkout, which takes precedence.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.AppManager;
import com.ixvetor.rookie.app.bean.Status;
import com.ixvetor.rookie.app.thread.LoginThread;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 用户登录界面
 * 
 */
public class LoginActivity extends Activity {

	/** AppContext **/
	private AppContext appContext;
	/** 用户名输入框 **/
	private EditText userNameEdt;
	/** 密码输入框 **/
	private EditText userPwdEdt;
	/** 自动登录选择框 **/
	private CheckBox autoLoginBox;
	/** 忘记密码 **/
	private TextView forgetPwd;
	/** 登录按钮 **/
	private Button loginBtn;
	/** 快速登录 **/
	private LinearLayout fashLogin;
	/** 登录成功后是否跳转到结算中心 **/
	private boolean isGotoJiesuan = false;

	public static final int LOGIN_GOTO_GOUWUCHE = 0;

	/**
	 * Public preference file name and keys: initLoginData reads the username key, and saveInfoToSp
	 * writes the username and password keys.
	 */
	public static final String SP_NAME_USERLOGIN = "loginUse";
	public static final String SP_KEY_USERNAME = "userName";
	public static final String SP_KEY_USERPWD = "userPwd";
	public static final String SP_KEY_KID = "kid";

	/**
	 * Assigned in initLoginData and reused by saveInfoToSp, so saving depends on onCreate having
	 * run first.
	 */
	private SharedPreferences sp;

	private TextView regist;

	private IWXAPI weiXinApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		appContext = (AppContext) this.getApplicationContext();

		weiXinApi = WXAPIFactory.createWXAPI(this,
				"YOUR_WEIXIN_APP_ID");

		// Views must be looked up before initLoginData fills them, or setText and setChecked would
		// hit null fields.
		findViews();

		initLoginData();

		// Clears the application's login flag each time this screen is created.
		appContext.setIsLogin(false);

		// When the "info" extra is true, a successful login opens checkout instead of the
		// Status-based target.
		isGotoJiesuan = getIntent().getBooleanExtra("info", false);

		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * 初始化控件
	 */
	private void findViews() {
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("用户登录");

		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Restores the shared view marker to its default so a later login's
						// resultOk does not match the cart or profile branch from this visit.
						Status.SECONDACTIVITY_SHOW_VIEW = Status.defaultViewShow;
						finish();
					}
				});

		userNameEdt = (EditText) findViewById(R.id.user_name);
		userPwdEdt = (EditText) findViewById(R.id.user_pwd);

		autoLoginBox = (CheckBox) findViewById(R.id.auto_login);
		forgetPwd = (TextView) findViewById(R.id.forget_pwd);

		forgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.startActivityLeftIn(LoginActivity.this,
						FrogetPwdActivity.class);
			}
		});

		regist = (TextView) findViewById(R.id.regist);
		// The registration link appears only when the server config allows it; INVISIBLE keeps its
		// layout space, unlike the GONE used for quick login below.
		if (appContext.getServerConfig().isOpenRegist()) {
			regist.setVisibility(View.VISIBLE);
			regist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtils.startActivityLeftIn(LoginActivity.this,
							RegistInputPhoneActivity.class);
				}
			});
		} else {
			regist.setVisibility(View.INVISIBLE);
		}

		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Checks run in order: empty account, mobile format, empty password, then length.
				// The first failure shows a toast, focuses that field and returns without a
				// request. For example, a valid number with password "12345" fails only the length
				// check (5 < 6).
				String name = userNameEdt.getText().toString();
				if (StringUtils.isEmpty(name)) {
					ToastUtils.showToast(LoginActivity.this, "请输入账号", 1000);
					userNameEdt.requestFocus();
					return;
				}
				if (!StringUtils.isMobile(name)) {
					ToastUtils.showToast(LoginActivity.this, "账号错误", 1000);
					userNameEdt.requestFocus();
					return;
				}

				String pwd = userPwdEdt.getText().toString();
				if (StringUtils.isEmpty(pwd)) {
					ToastUtils.showToast(LoginActivity.this, "请输入密码", 1000);
					userPwdEdt.requestFocus();
					return;
				}
				if (pwd.length() < 6) {
					ToastUtils.showToast(LoginActivity.this, "账号密码最少6位", 1000);
					userPwdEdt.requestFocus();
					return;
				}

				// Only the hash of the password leaves this method; the plain text stays in the
				// field.
				login(name, Md5Utils.Md5(pwd));

			}
		});

		fashLogin = (LinearLayout) findViewById(R.id.faster_login);
		if (!appContext.getServerConfig().isOpenWeixinLogin()) {
			fashLogin.setVisibility(View.GONE);
		} else {
			fashLogin.setVisibility(View.VISIBLE);
			fashLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends an authorization request with the userinfo scope to the WeChat SDK;
					// nothing in this class receives its response.
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo_test";
					weiXinApi.sendReq(req);
				}
			});
		}
	}

	/**
	 * 初始化登录情况
	 */
	private void initLoginData() {
		// With an empty default, the username field is blank on first run and pre-filled after any
		// saved successful login.
		sp = getSharedPreferences(SP_NAME_USERLOGIN, MODE_PRIVATE);
		String loginName = sp.getString(SP_KEY_USERNAME, "");
		userNameEdt.setText(loginName);

		autoLoginBox.setChecked(false);

	}

	/**
	 * 监听按键的点击
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back resets the shared marker and finishes, then still passes the event on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Status.SECONDACTIVITY_SHOW_VIEW = Status.defaultViewShow;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 发送登陆请求
	 */
	private void login(String userName, String userPwd) {
		LoginThread thread = new LoginThread(LoginActivity.this);
		thread.setIsShowWaitDialog(true);
		thread.setHttpReqEndListener(new LoginThread.HttpReqEndListener() {

			@Override
			public void resultOk() {

				// Recomputes the hash from the field text at callback time and stores it on the
				// application object.
				appContext.userPwd = Md5Utils.Md5(userPwdEdt.getText()
						.toString());

				// Checkout wins over the marker checks. If the marker matches neither the cart nor
				// the profile view, no screen is started and finish just returns to the previous
				// one.
				if (isGotoJiesuan) {
					// 跳转到结算中心
					ActivityUtils.startActivityLeftIn(LoginActivity.this,
							JieSuanZhongXinActivity.class);
				} else if (Status.gouwuCheViewShow == Status.SECONDACTIVITY_SHOW_VIEW) {
					// 跳转到购物车
					ActivityUtils.startActivityLeftIn(LoginActivity.this,
							GouWuCheActivity.class);
				} else if (Status.myViewShow == Status.SECONDACTIVITY_SHOW_VIEW) {
					ActivityUtils.startActivityLeftIn(LoginActivity.this,
							SecondActivity.class);
				}
				// Saves after the next screen is started but before this one finishes.
				saveInfoToSp();

				finish();
			}

			// On either error the screen stays open with the input unchanged.
			@Override
			public void resultErr() {
			}

			@Override
			public void httpErr() {
			}
		});
		// The listener is attached before this call so that the callbacks are in place when the
		// request ends.
		thread.login(userName, userPwd);

	}

	/**
	 * 登录成功后将账号密码存在Sp里
	 */
	private void saveInfoToSp() {
		// commit writes synchronously; the password key receives the MD5 hash, not the typed text.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SP_KEY_USERNAME, userNameEdt.getText().toString());
		editor.putString(SP_KEY_USERPWD,
				Md5Utils.Md5(userPwdEdt.getText().toString()));
		editor.commit();
	}

}
