/*
 * Robolectric tests of the My page rows and the about screen: sending feedback, opening the about
 * pages in a web view, sharing, calling the service number, and leaving the app with two back
 * presses. Screens are reached through the static User and AppHost helpers and checked through
 * toasts, dialogs and started intents. Before each test a leftover alert dialog is closed; after
 * each, pending work is settled and StubServer must have recorded no password sent in clear.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixvetor.rookie.app.utils.ToastUtils;
import com.rallevel.takeout.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;

import stubserver.StubServer;

import static apphost.AppHost.follow;
import static apphost.AppHost.pass;
import static com.ixvetor.rookie.app.ui.User.dialog;
import static com.ixvetor.rookie.app.ui.User.logInUntilClosed;
import static com.ixvetor.rookie.app.ui.User.main;
import static com.ixvetor.rookie.app.ui.User.next;
import static com.ixvetor.rookie.app.ui.User.screen;
import static com.ixvetor.rookie.app.ui.User.settle;
import static com.ixvetor.rookie.app.ui.User.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@After
	public void passwordsGoOnlyOverHttps() {
		settle();
		assertEquals("[]", StubServer.passwordsInClear.toString());
	}

	@Before
	public void closeDialogs() {
		ToastUtils.missAlertDialog();
	}

	/**
	 * Opens the My tab on the main screen and lets time pass so the tab's rows exist; it returns
	 * the main activity itself, since the tab is not a new screen.
	 */
	static Activity my() {
		Activity main = main();
		main.findViewById(R.id.my_lay).performClick();
		pass(100);
		return main;
	}

	@Test
	public void feedbackIsSentAndKeptButAnEmptyOneIsRefused() throws Exception {
		logInUntilClosed(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13900139000", "654321");
		Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.yijian_fankui).performClick();
		ActivityController<YijianFankuiActivity> feedback = next();
		feedback.get().findViewById(R.id.commit_btn).performClick();
		// An empty feedback is refused with a toast before anything is sent.
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.get().findViewById(R.id.yijian_edt)).setText("送餐很快，米饭再多一点");
		// What is sent shows up on System.out, so that stream is captured in UTF-8 while the
		// feedback is sent, and finally restores it even if the toast check fails.
		PrintStream out = System.out;
		ByteArrayOutputStream server = new ByteArrayOutputStream();
		System.setOut(new PrintStream(server, true, "UTF-8"));
		try {
			feedback.get().findViewById(R.id.commit_btn).performClick();
			assertTrue(toast("提交成功", 3000));
		} finally {
			System.setOut(out);
		}
		assertTrue(feedback.get().isFinishing());
		// The captured line pairs the logged-in account with the text, which proves the feedback
		// was sent under that login.
		assertTrue(server.toString("UTF-8").contains("feedback from 13900139000: 送餐很快，米饭再多一点"));
	}

	@Test
	public void aboutOpensItsPagesAndSharesTheApp() throws Exception {
		my().findViewById(R.id.about_rookie).performClick();
		ActivityController<AboutActivity> about = next();
		// rows[i] and pages[i] go together: each row must open a page whose screen shows that
		// title and whose web view last loaded that file.
		int[] rows = { R.id.jieshao, R.id.changjianwenti };
		String[][] pages = { { "关于我们", "about-us.html" }, { "常见问题", "about-question.html" } };
		for (int i = 0; i < rows.length; i++) {
			about.get().findViewById(rows[i]).performClick();
			Activity page = follow(3000);
			assertTrue(screen(page).contains(pages[i][0]));
			assertEquals("http://www.takeout-app.example/apphtml/" + pages[i][1], shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		}
		about.get().findViewById(R.id.app_share).performClick();
		assertTrue(toast("分享不可用：外卖小厨", 3000));
	}

	@Test
	public void theServiceRowCallsTheNumberFromTheServer() {
		my().findViewById(R.id.phone_lay).performClick();
		// The row asks for confirmation first, and the call intent is looked for only after
		// confirm is tapped.
		assertTrue(dialog().contains("拨打客服电话?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4000000000"), call.getData());
	}

	@Test
	@SuppressWarnings("removal")
	public void theBackKeyTwiceLeavesTheApp() {
		Activity main = main();
		// The first back press only shows a toast and keeps the activity open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出嘟生活", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// the app ends the process after finishing: that exit is stopped here so the tests go on
		int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing stops the process exit; the exception comes back through
				// dispatchKeyEvent and the empty catch below ignores it.
				throw new SecurityException("exit");
			}
		});
		try {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException e) {
		} finally {
			// Removing the manager in finally keeps it from reaching later tests.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
		// Status 0 shows the app asked for a normal exit after finishing.
		assertEquals(0, status[0]);
	}
}
