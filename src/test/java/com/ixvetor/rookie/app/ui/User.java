package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvetor.rookie.app.bean.Status;
import com.ixvetor.rookie.app.thread.BaseUrlConnThread;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.rallevel.takeout.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static apphost.AppHost.follow;
import static apphost.AppHost.launch;
import static apphost.AppHost.pass;
import static apphost.AppHost.shown;
import static apphost.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does in the tests, shared by them: the taps, reads, log-ins and set-ups at the server. */
class User {

	/** What earlier tests in this JVM left in the app's statics: the screen SecondActivity shows and the shared alert. */
	static void dropLeftovers() {
		Status.clearInfo();
		ToastUtils.missAlertDialog();
	}

	/** Lets the requests and picture loads still running end inside this test, so that no late answer reaches the next one. */
	static void settle() {
		until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("HttpUtils") || t instanceof BaseUrlConnThread
				|| t.getName().equals("BitmapUtils") && t.getState() == Thread.State.RUNNABLE), 5000);
		pass(50);
	}

	/** Launches the app at the Beijing kitchen and, when the guide shows, swipes to its last page and taps its button. */
	static void start() {
		System.setProperty("stub.location", "39.91,116.40,北京市,北京市东城区王府井大街1号");
		ViewPager guide = (ViewPager) launch().findViewById(R.id.viewPager);
		if (guide.isShown()) {
			guide.setCurrentItem(2);
			pass(100);
			guide.getChildAt(guide.getChildCount() - 1).findViewById(R.id.inapp_btn).performClick();
		}
	}

	/** The main screen after the start, the offered update declined. */
	static Activity main() {
		start();
		Activity main = follow(3000);
		assertTrue(until(() -> dialog().contains("发现新版本"), 3000));
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		return main;
	}

	static String screen(Activity a) {
		return shown(a.getWindow().getDecorView());
	}

	static String screen(Dialog d) {
		return shown(d.getWindow().getDecorView());
	}

	/** What the latest dialog shows while it is open, else "". */
	static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? screen(d) : "";
	}

	static boolean toast(String text, long maxMillis) {
		return until(() -> text.equals(ShadowToast.getTextOfLatestToast()), maxMillis);
	}

	/** The shown view that carries the text. */
	static View find(View v, String text) {
		if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the shown text where a user would: the nearest view around it that answers a tap, or the list row it is in. */
	static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull(text, v);
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int at = list.getPositionForView(v);
			list.performItemClick(v, at, list.getItemIdAtPosition(at));
		}
	}

	/** The next screen the app started, created and shown. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> next() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Types phone and password on the login screen and taps 登录. */
	static void logIn(Activity login, String phone, String pwd) {
		StubServer.start();
		((EditText) login.findViewById(R.id.user_name)).setText(phone);
		((EditText) login.findViewById(R.id.user_pwd)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
	}

	/** Logs in and waits for the login screen to close; the screen it starts is dropped. */
	static void logInUntilClosed(Activity login, String phone, String pwd) {
		logIn(login, phone, pwd);
		assertTrue(until(login::isFinishing, 5000));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Test setup: a job posted straight to the server replacement; its answer as sent. */
	static String post(String... kv) throws Exception {
		StubServer.start();
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.shop.example/apis/app/").openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.toString().getBytes("UTF-8"));
		}
		try (InputStream is = c.getInputStream()) {
			return new String(is.readAllBytes(), "UTF-8");
		}
	}

	static String freshPhone() {
		return String.format("137%08d", new Random().nextInt(100000000));
	}

	/** The code of the SMS to the phone in what the server printed, or null. */
	static String code(String printed, String phone) {
		Matcher m = Pattern.compile("SMS to " + phone + ": code (\\d+)").matcher(printed);
		return m.find() ? m.group(1) : null;
	}

	/** A new user registered straight at the server, with the code its SMS brought; answers the phone. */
	static String register(String pwd, String name) throws Exception {
		String phone = freshPhone();
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			post("job", "registration_verifycode", "mobile", phone);
		} finally {
			System.setOut(out);
		}
		String code = code(sms.toString("UTF-8"), phone);
		assertNotNull(code);
		assertEquals("200", new JSONObject(post("job", "registration", "step", "3", "loginname", phone, "verifycode", code,
				"loginpwd", Md5Utils.Md5(pwd), "username", name)).getString("code"));
		return phone;
	}
}
