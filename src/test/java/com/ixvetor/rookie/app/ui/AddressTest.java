package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetor.rookie.app.utils.ToastUtils;
import com.rallevel.takeout.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static apphost.AppHost.follow;
import static apphost.AppHost.launch;
import static apphost.AppHost.pass;
import static apphost.AppHost.shown;
import static apphost.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	static Activity main() {
		System.setProperty("stub.location", "39.91,116.40,北京市,北京市东城区王府井大街1号");
		Activity splash = launch();
		ViewPager guide = (ViewPager) splash.findViewById(R.id.viewPager);
		guide.setCurrentItem(2);
		pass(100);
		guide.getChildAt(guide.getChildCount() - 1).findViewById(R.id.inapp_btn).performClick();
		Activity main = follow(3000);
		assertTrue(until(() -> dialog().contains("发现新版本"), 3000));
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		return main;
	}

	static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? shown(d.getWindow().getDecorView()) : "";
	}

	/** A dialog left open by an earlier test's screen is closed, as the app itself does. */
	@Before
	public void closeDialogs() {
		ToastUtils.missAlertDialog();
	}

	static void login(Activity login, String mobile, String pwd) {
		StubServer.start();
		((EditText) login.findViewById(R.id.user_name)).setText(mobile);
		((EditText) login.findViewById(R.id.user_pwd)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(until(login::isFinishing, 5000));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> next() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
	}

	static String screen(ActivityController<?> c) {
		return shown(c.get().getWindow().getDecorView());
	}

	static View row(ActivityController<?> manage, int i) {
		ListView list = (ListView) manage.get().findViewById(R.id.list);
		return list.getChildAt(i);
	}

	static boolean toast(String text) {
		return until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 3000);
	}

	static void save(ActivityController<?> edit) {
		edit.get().findViewById(R.id.right_txt).performClick();
	}

	/** Back on the address list once the screen above it has closed. */
	static void back(ActivityController<?> above, ActivityController<?> manage) {
		assertTrue(until(above.get()::isFinishing, 5000));
		above.pause().stop().destroy();
		manage.pause().resume();
	}

	@Test
	public void myAddressesRowLogsInThenListsTheAddresses() throws Exception {
		Activity main = main();
		main.findViewById(R.id.my_lay).performClick();
		pass(100);
		main.findViewById(R.id.sendinfo).performClick();
		login(follow(1000), "13800138000", "123456");
		main.findViewById(R.id.sendinfo).performClick();
		ActivityController<ManageAddressActivity> manage = next();
		assertTrue(until(() -> screen(manage).contains("外滩-中山东一路"), 5000));
		assertEquals("返回 | 地址管理 | + 新增地址 | 张三 | 13800138000 | 天安门-东长安街1号 | 编辑 | 张三 | 13800138000 | 外滩-中山东一路 | 编辑 | ", screen(manage));
	}

	@Test
	public void addEditAndDeleteAnAddressWithAPlacePicked() throws Exception {
		login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13900139000", "654321");
		ShadowToast.reset();
		ActivityController<ManageAddressActivity> manage = Robolectric.buildActivity(ManageAddressActivity.class).setup();
		pass(500);
		assertEquals("返回 | 地址管理 | + 新增地址 | ", screen(manage));
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		row(manage, 0).performClick();
		ActivityController<EditAddressActivity> edit = next();
		((EditText) edit.get().findViewById(R.id.et_name)).setText("李四");
		((EditText) edit.get().findViewById(R.id.et_phone)).setText("13900139000");
		edit.get().findViewById(R.id.et_address).performClick();
		ActivityController<SelPositionActivity> sel = next();
		((EditText) sel.get().findViewById(R.id.et_input_content)).setText("北京饭店");
		sel.get().findViewById(R.id.tv_search).performClick();
		ListView places = (ListView) sel.get().findViewById(R.id.lv_positions);
		assertTrue(until(() -> places.getChildCount() > 0, 3000));
		places.performItemClick(places.getChildAt(0), 0, 0);
		assertTrue(sel.get().isFinishing());
		// the manifest makes the address screen singleTask: the pick comes back to the open one
		Intent picked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), EditAddressActivity.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		assertEquals(EditAddressActivity.class.getName(), picked.getComponent().getClassName());
		edit.newIntent(picked);
		assertEquals("返回 | 添加地址 | 保存 | 李四 | 先生 | 女士 | 13900139000 | 北京饭店 | ", screen(edit));
		((EditText) edit.get().findViewById(R.id.et_address_detail)).setText("3层");
		save(edit);
		assertTrue(toast("地址保存成功"));
		back(edit, manage);
		assertTrue(until(() -> screen(manage).contains("北京饭店-3层"), 5000));

		row(manage, 1).findViewById(R.id.iv_edit_address).performClick();
		edit = next();
		assertEquals("返回 | 编辑地址 | 保存 | 李四 | 先生 | 女士 | 13900139000 | 北京饭店 | 3层 | 删除地址 | ", screen(edit));
		((EditText) edit.get().findViewById(R.id.et_name)).setText("王五");
		save(edit);
		assertTrue(toast("地址保存成功"));
		back(edit, manage);
		assertTrue(until(() -> screen(manage).contains("王五 | 13900139000 | 北京饭店-3层"), 5000));

		row(manage, 1).findViewById(R.id.iv_edit_address).performClick();
		edit = next();
		edit.get().findViewById(R.id.tv_del_address).performClick();
		assertTrue(dialog().contains("确认删除该地址?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertTrue(toast("地址删除成功"));
		back(edit, manage);
		assertTrue(until(() -> screen(manage).equals("返回 | 地址管理 | + 新增地址 | "), 5000));
	}

	@Test
	public void anEmptyNamePhonePlaceOrDetailIsRefused() {
		ActivityController<EditAddressActivity> edit = Robolectric.buildActivity(EditAddressActivity.class).setup();
		String[] fields = { "请输入联系人", "请输入联系电话", "请输入地址", "请输入详细地址" };
		int[] ids = { R.id.et_name, R.id.et_phone, R.id.et_address, R.id.et_address_detail };
		for (int i = 0; i < ids.length; i++) {
			save(edit);
			assertEquals(fields[i], ShadowToast.getTextOfLatestToast());
			((TextView) edit.get().findViewById(ids[i])).setText("x");
		}
		assertFalse(edit.get().isFinishing());
	}

	@Test
	public void tappingAnAddressAtCheckoutMakesItTheOrdersAddress() throws Exception {
		login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800138000", "123456");
		ActivityController<JieSuanZhongXinActivity> checkout = Robolectric.buildActivity(JieSuanZhongXinActivity.class).setup();
		assertEquals("天安门-东长安街1号", ((TextView) checkout.get().findViewById(R.id.contact_address)).getText().toString());
		checkout.get().findViewById(R.id.address_lay).performClick();
		ActivityController<ManageAddressActivity> manage = next();
		assertTrue(until(() -> screen(manage).contains("外滩-中山东一路"), 5000));
		row(manage, 2).performClick();
		assertTrue(manage.get().isFinishing());
		checkout.pause().resume();
		assertEquals("外滩-中山东一路", ((TextView) checkout.get().findViewById(R.id.contact_address)).getText().toString());
	}
}
