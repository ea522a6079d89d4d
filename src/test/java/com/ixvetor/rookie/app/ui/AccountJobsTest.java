/*
 * Robolectric tests of the account flows: login and automatic login on the next start, binding a
 * phone to an openid login, registering with an SMS code, resetting a forgotten password, the
 * account page with avatar upload and logout, and changing the name, phone and password. setUp
 * tees System.out into the sms buffer so that codes StubServer prints can be read back with
 * User.code, sets the stub.location property, starts StubServer and drops leftovers of earlier
 * tests. tearDown settles pending work, restores System.out and requires that no password went in
 * clear. Results are checked on screen and also by posting a login job to the server directly.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.rallevel.takeout.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import stubserver.StubServer;

import static apphost.AppHost.pass;
import static apphost.AppHost.until;
import static com.ixvetor.rookie.app.ui.User.code;
import static com.ixvetor.rookie.app.ui.User.dropLeftovers;
import static com.ixvetor.rookie.app.ui.User.freshPhone;
import static com.ixvetor.rookie.app.ui.User.post;
import static com.ixvetor.rookie.app.ui.User.register;
import static com.ixvetor.rookie.app.ui.User.screen;
import static com.ixvetor.rookie.app.ui.User.settle;
import static com.ixvetor.rookie.app.ui.User.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private final ByteArrayOutputStream sms = new ByteArrayOutputStream();
	private PrintStream out;
	private AppContext app;
	private ActivityController<SecondActivity> main;

	@Before
	public void setUp() {
		out = System.out;
		// Each byte still reaches the real stdout and is also kept in sms; overriding write(int)
		// is enough because FilterOutputStream sends its array writes through it one byte at a
		// time.
		System.setOut(new PrintStream(new FilterOutputStream(out) {
			@Override
			public void write(int b) throws IOException {
				super.write(b);
				sms.write(b);
			}
		}, true));
		// A fixed location, read through the stub.location system property, set before StubServer
		// starts.
		System.setProperty("stub.location", "39.91,116.40,北京市,北京市东城区王府井大街1号");
		app = (AppContext) RuntimeEnvironment.getApplication();
		StubServer.start();
		dropLeftovers();
	}

	@After
	public void tearDown() {
		settle();
		System.setOut(out);
		assertEquals("[]", StubServer.passwordsInClear.toString());
	}

	@Test
	public void logInFromMyPageAndAgainByItselfOnTheNextStart() {
		Activity login = loginScreen();
		// Each bad input is refused at once with its own toast: an empty account, a short account,
		// an empty password, then a five-character password.
		assertEquals("请输入账号", logIn(login, "", "123456"));
		assertEquals("账号错误", logIn(login, "12345678", "123456"));
		assertEquals("请输入密码", logIn(login, "13800138000", ""));
		assertEquals("账号密码最少6位", logIn(login, "13800138000", "12345"));
		logIn(login, "13800138000", "123456");
		// A good login closes the login screen within the wait given to until.
		assertTrue(until(login::isFinishing, 5000));
		// The main screen is handed the intent that the login started and is resumed, so it can
		// show the user's name.
		main.newIntent(started(SecondActivity.class)).resume();
		assertTrue(until(() -> screen(main.get()).contains("张三"), 5000));
		// The stored userPwd is the MD5 hash of the password, not the typed text.
		assertEquals(Md5Utils.Md5("123456"), app.getSharedPreferences("loginUse", 0).getString("userPwd", ""));

		// With the main screen destroyed and the cache cleared, the next start has to log in again
		// by itself from what was saved.
		main.pause().stop().destroy();
		app.clearAllCache();
		start();
		assertTrue(until(app::isLogin, 5000));
		main.get().findViewById(R.id.my_lay).performClick();
		assertTrue(until(() -> screen(main.get()).contains("张三"), 2000));
	}

	@Test
	public void weChatAnswersNothingAndTheBindingScreenBindsAPhoneAndLogsIn() {
		Activity login = loginScreen();
		login.findViewById(R.id.faster_login).performClick();
		pass(300);
		// The quick-login button starts no screen and leaves the login screen open.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(login.isFinishing());

		String phone = freshPhone();
		// The binding screen is opened directly, with an info extra made from the fresh phone.
		Intent openid = new Intent(app, WeiXinRegistActivity.class).putExtra("info", "openid-" + phone);
		Activity bind = Robolectric.buildActivity(WeiXinRegistActivity.class, openid).setup().get();
		type(bind, R.id.phone_edt, phone);
		bind.findViewById(R.id.send_code_again).performClick();
		assertTrue(until(() -> sms(phone) != null, 5000));
		type(bind, R.id.edt_code, sms(phone));
		bind.findViewById(R.id.btn_next).performClick();
		assertTrue(until(bind::isFinishing, 5000));
		assertTrue(app.isLogin());
		assertEquals(phone, app.getUserAgentname());
		// Binding also closes the earlier login screen.
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerWithTheCodeFromTheSmsThenLogIn() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.regist).performClick();
		Activity phoneScreen = next(RegistInputPhoneActivity.class).get();
		String phone = freshPhone();
		type(phoneScreen, R.id.edt_phone, phone);
		phoneScreen.findViewById(R.id.btn_getcode).performClick();
		ActivityController<RegistInputCodeActivity> code = next(RegistInputCodeActivity.class);
		// the second start comes once the SMS is sent; the code screen is on top and singleTop, so it gets the intent
		Intent again = started(RegistInputCodeActivity.class);
		ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, RegistInputCodeActivity.class), 0);
		// newIntent below reproduces what a device does only while the manifest keeps singleTop,
		// so the launch mode is checked here.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
		code.newIntent(again);
		// Once it has the second intent, the code screen shows the phone after the country prefix.
		assertTrue(screen(code.get()).contains("+86 " + phone));
		type(code.get(), R.id.edt_code, sms(phone));
		code.get().findViewById(R.id.btn_next).performClick();
		Activity perfect = next(RegistPerfectActivity.class).get();
		type(perfect, R.id.username, "新用户甲");
		type(perfect, R.id.userpwd, "abc123");
		type(perfect, R.id.userconfirmpwd, "abc123");
		perfect.findViewById(R.id.right_txt).performClick();
		assertTrue(until(perfect::isFinishing, 5000));
		assertEquals("恭喜你，注册成功", ShadowToast.getTextOfLatestToast());
		// Registration closes both the phone and the code screens and opens no further screen.
		assertTrue(phoneScreen.isFinishing() && code.get().isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		logIn(login, phone, "abc123");
		assertTrue(until(app::isLogin, 5000));
		assertEquals("新用户甲", app.getUsername());
	}

	@Test
	public void forgottenPasswordIsReplacedByTheNewOne() throws Exception {
		String phone = register("old123", "新用户");
		Activity login = loginScreen();
		login.findViewById(R.id.forget_pwd).performClick();
		Activity forget = next(FrogetPwdActivity.class).get();
		type(forget, R.id.phone, phone);
		forget.findViewById(R.id.getcode_btn).performClick();
		assertTrue(until(() -> sms(phone) != null, 5000));
		type(forget, R.id.checkcode, sms(phone));
		type(forget, R.id.newpwd, "new123");
		type(forget, R.id.confirmpwd, "new123");
		forget.findViewById(R.id.done_btn).performClick();
		assertTrue(until(forget::isFinishing, 5000));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// The old password must now fail with the server's error toast, while the new one logs in.
		logIn(login, phone, "old123");
		assertTrue(toast("用户名或密码错误", 5000));
		logIn(login, phone, "new123");
		assertTrue(until(app::isLogin, 5000));
	}

	@Test
	public void myAccountShowsTheUserTakesANewAvatarAndLogsOut() throws Exception {
		String phone = register("abc123", "新用户");
		logInAs(phone, "abc123");
		start();
		main.get().findViewById(R.id.my_lay).performClick();
		pass(100);
		main.get().findViewById(R.id.userinfo).performClick();
		Activity account = next(ZhangHaoGuanliActivity.class).get();
		String screen = screen(account);
		// The phone is shown masked: its first three digits, four stars, then everything from the
		// eighth digit on.
		assertTrue(screen, screen.contains("新用户") && screen.contains(phone.substring(0, 3) + "****" + phone.substring(7)));

		// A 300x300 PNG written to the cache dir is the image the picker returns below.
		File picture = new File(app.getCacheDir(), "picture.png");
		try (FileOutputStream f = new FileOutputStream(picture)) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		account.findViewById(R.id.userimg_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sel_from_local).performClick();
		Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picker's answer is delivered by hand as RESULT_OK with the file's URI.
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The upload has finished once the user's current header image is in the picture cache.
		assertTrue(until(() -> app.getmUserPicCache().get(app.getUserInfo().getHeaderimages()) != null, 5000));
		// The server's next login answer must name an uploaded file, and logging in again makes
		// the app take that path.
		String avatar = loginAnswer(phone, "abc123").getString("headerimages");
		assertTrue(avatar, avatar.contains("upload/"));
		logInAs(phone, "abc123");
		assertTrue(until(() -> avatar.equals(app.getUserInfo().getHeaderimages()), 5000));
		// A freshly built account screen must load that avatar into the cache.
		Robolectric.buildActivity(ZhangHaoGuanliActivity.class).setup();
		assertTrue(until(() -> app.getmUserPicCache().get(avatar) != null, 5000));

		account.findViewById(R.id.logout).performClick();
		assertTrue(account.isFinishing());
		assertFalse(app.isLogin());
		// Logout also blanks the saved password.
		assertEquals("", app.getSharedPreferences("loginUse", 0).getString("userPwd", ""));
	}

	@Test
	public void changeUserNamePhoneAndPasswordEachShowInTheServersNextAnswer() throws Exception {
		String phone = register("abc123", "新用户");
		logInAs(phone, "abc123");
		Activity account = Robolectric.buildActivity(ZhangHaoGuanliActivity.class).setup().get();

		account.findViewById(R.id.zhanghao_xiugai).performClick();
		Activity name = next(XiugaiYonghumingActivity.class).get();
		type(name, R.id.name_edt, "改名用户");
		name.findViewById(R.id.confirm_btn).performClick();
		assertTrue(until(name::isFinishing, 5000));
		// Each change is checked through a direct login job, not only on screen.
		assertEquals("改名用户", loginAnswer(phone, "abc123").getString("username"));

		account.findViewById(R.id.genghuan_zhanghao).performClick();
		Activity bind = next(XiugaiBandingShouji.class).get();
		String newPhone = freshPhone();
		type(bind, R.id.old_phone, phone);
		type(bind, R.id.login_pwd, "abc123");
		type(bind, R.id.new_phone, newPhone);
		bind.findViewById(R.id.get_code).performClick();
		assertTrue(until(() -> sms(newPhone) != null, 5000));
		type(bind, R.id.code, sms(newPhone));
		bind.findViewById(R.id.confirm_btn).performClick();
		// Success is shown in a dialog, so the test waits for one that contains the message.
		assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && screen(ShadowDialog.getLatestDialog()).contains("修改绑定手机号码成功"), 5000));
		// The new phone logs in with the unchanged password (code 200), and the saved account name
		// follows it.
		assertEquals("200", loginAnswer(newPhone, "abc123").getString("code"));
		assertEquals(newPhone, app.getSharedPreferences("loginUse", 0).getString("userName", ""));

		account.findViewById(R.id.xiugai_mima).performClick();
		Activity pwd = next(XiugaiMimaActivity.class).get();
		type(pwd, R.id.old_pwd_edt, "abc123");
		type(pwd, R.id.new_pwd_edt, "xyz789");
		type(pwd, R.id.confirm_pwd_edt, "xyz789");
		pwd.findViewById(R.id.confirm_btn).performClick();
		// After the password change the app goes back to the login screen; started asserts that.
		started(LoginActivity.class);
		assertEquals("修改密码成功,请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("200", loginAnswer(newPhone, "xyz789").getString("code"));
		// Code 400 for the old password shows it has been replaced.
		assertEquals("400", loginAnswer(newPhone, "abc123").getString("code"));
	}

	// ---- helpers

	/** Launches the app, passes the guide when it shows, and keeps the main screen. */
	private void start() {
		User.start();
		main = next(SecondActivity.class);
	}

	/** From the main screen: 我的, then the logged-out header opens the login screen. */
	private Activity loginScreen() {
		start();
		main.get().findViewById(R.id.my_lay).performClick();
		pass(100);
		main.get().findViewById(R.id.nologin_clicklay).performClick();
		// Main is paused as the login screen comes on top of it.
		main.pause();
		return next(LoginActivity.class).get();
	}

	private void logInAs(String phone, String pwd) {
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, pwd);
		assertTrue(until(app::isLogin, 5000));
	}

	/** Types name and password on the login screen and taps 登录; answers the toast it shows at once. */
	private static String logIn(Activity login, String name, String pwd) {
		ShadowToast.reset();
		User.logIn(login, name, pwd);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The next screen the app starts, checked to be of the class expected. */
	private static Intent started(Class<?> expected) {
		// A one-slot array lets the lambda keep the intent it found; polling stops at the first
		// started activity, which must then be of the expected class.
		Intent[] next = new Intent[1];
		assertTrue(until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static <T extends Activity> ActivityController<T> next(Class<T> expected) {
		// The screen is built with the started intent, so it sees the extras the app passed.
		return Robolectric.buildActivity(expected, started(expected)).setup();
	}

	private static JSONObject loginAnswer(String phone, String pwd) throws Exception {
		// Posts a login job straight to the server with the MD5 of the password and parses the
		// JSON answer.
		return new JSONObject(post("job", "login", "loginname", phone, "loginpwd", Md5Utils.Md5(pwd)));
	}

	private String sms(String mobile) {
		// Looks for a code sent to this mobile in everything printed so far; the tests treat null
		// as not yet sent.
		return code(sms.toString(), mobile);
	}
}
