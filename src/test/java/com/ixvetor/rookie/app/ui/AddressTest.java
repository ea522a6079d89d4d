/*
 * Robolectric tests of the address screens: reaching the address list from My, adding, editing and
 * deleting an address with a place picked on a search screen, refusing empty fields, and choosing
 * the order's address at checkout. Screens are followed through User.next and compared as their
 * text joined by " | ". The static helpers row, save and back drive the list and edit screens.
 * Before each test a leftover alert dialog is closed; after each, pending work is settled and no
 * password may have gone in clear.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

import stubserver.StubServer;

import static apphost.AppHost.follow;
import static apphost.AppHost.pass;
import static apphost.AppHost.until;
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
public class AddressTest {
	@After
	public void passwordsGoOnlyOverHttps() {
		settle();
		assertEquals("[]", StubServer.passwordsInClear.toString());
	}

	/** A dialog left open by an earlier test's screen is closed, as the app itself does. */
	@Before
	public void closeDialogs() {
		ToastUtils.missAlertDialog();
	}

	/**
	 * Returns the list's i-th child view, so it only sees rows that are laid out; in these tests
	 * row 0 is the add row, which opens the add screen.
	 */
	static View row(ActivityController<?> manage, int i) {
		ListView list = (ListView) manage.get().findViewById(R.id.list);
		return list.getChildAt(i);
	}

	static void save(ActivityController<?> edit) {
		edit.get().findViewById(R.id.right_txt).performClick();
	}

	/** Back on the address list once the screen above it has closed. */
	static void back(ActivityController<?> above, ActivityController<?> manage) {
		// Waits for the screen above to finish and destroys it, then pauses and resumes the list
		// the way a return to it would, so it shows the change.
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
		// Tapping the row while logged out leads to the login screen; after logging in, the same
		// tap opens the list.
		logInUntilClosed(follow(1000), "13800138000", "123456");
		main.findViewById(R.id.sendinfo).performClick();
		ActivityController<ManageAddressActivity> manage = next();
		assertTrue(until(() -> screen(manage.get()).contains("外滩-中山东一路"), 5000));
		// The full text fixes the order: header, add row, then each address as name, phone,
		// place-detail and its edit button.
		assertEquals("返回 | 地址管理 | + 新增地址 | 张三 | 13800138000 | 天安门-东长安街1号 | 编辑 | 张三 | 13800138000 | 外滩-中山东一路 | 编辑 | ", screen(manage.get()));
	}

	@Test
	public void addEditAndDeleteAnAddressWithAPlacePicked() throws Exception {
		logInUntilClosed(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13900139000", "654321");
		ShadowToast.reset();
		ActivityController<ManageAddressActivity> manage = Robolectric.buildActivity(ManageAddressActivity.class).setup();
		// A new account has no addresses, and loading the empty list shows no toast.
		pass(500);
		assertEquals("返回 | 地址管理 | + 新增地址 | ", screen(manage.get()));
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
		// Search results arrive later, so the test waits until the list has a row.
		assertTrue(until(() -> places.getChildCount() > 0, 3000));
		places.performItemClick(places.getChildAt(0), 0, 0);
		// Picking a place closes the search screen and starts the edit screen again with the pick.
		assertTrue(sel.get().isFinishing());
		// the manifest makes the address screen singleTask: the pick comes back to the open one
		Intent picked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), EditAddressActivity.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		assertEquals(EditAddressActivity.class.getName(), picked.getComponent().getClassName());
		edit.newIntent(picked);
		// The place name fills the address field; the detail is still empty, so it does not appear
		// in the text.
		assertEquals("返回 | 添加地址 | 保存 | 李四 | 先生 | 女士 | 13900139000 | 北京饭店 | ", screen(edit.get()));
		((EditText) edit.get().findViewById(R.id.et_address_detail)).setText("3层-301室");
		save(edit);
		assertTrue(toast("地址保存成功", 3000));
		back(edit, manage);
		// The list shows the place and the detail joined by a dash.
		assertTrue(until(() -> screen(manage.get()).contains("北京饭店-3层-301室"), 5000));

		// Row 1 is the first address under the add row; its edit icon, not the row itself, opens
		// editing.
		row(manage, 1).findViewById(R.id.iv_edit_address).performClick();
		edit = next();
		// Editing shows the saved detail and adds the delete button that the add screen lacks.
		assertEquals("返回 | 编辑地址 | 保存 | 李四 | 先生 | 女士 | 13900139000 | 北京饭店 | 3层-301室 | 删除地址 | ", screen(edit.get()));
		((EditText) edit.get().findViewById(R.id.et_name)).setText("王五");
		save(edit);
		assertTrue(toast("地址保存成功", 3000));
		back(edit, manage);
		assertTrue(until(() -> screen(manage.get()).contains("王五 | 13900139000 | 北京饭店-3层-301室"), 5000));

		row(manage, 1).findViewById(R.id.iv_edit_address).performClick();
		edit = next();
		edit.get().findViewById(R.id.tv_del_address).performClick();
		assertTrue(dialog().contains("确认删除该地址?"));
		// Delete runs from the confirm button of the dialog it asks with.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertTrue(toast("地址删除成功", 3000));
		back(edit, manage);
		// The list goes back to just its header and add row.
		assertTrue(until(() -> screen(manage.get()).equals("返回 | 地址管理 | + 新增地址 | "), 5000));
	}

	@Test
	public void anEmptyNamePhonePlaceOrDetailIsRefused() {
		ActivityController<EditAddressActivity> edit = Robolectric.buildActivity(EditAddressActivity.class).setup();
		String[] fields = { "请输入联系人", "请输入联系电话", "请输入地址", "请输入详细地址" };
		int[] ids = { R.id.et_name, R.id.et_phone, R.id.et_address, R.id.et_address_detail };
		// Each save is refused with the toast of the first field still empty; filling that field
		// moves the next save on to the following one.
		for (int i = 0; i < ids.length; i++) {
			save(edit);
			assertEquals(fields[i], ShadowToast.getTextOfLatestToast());
			((TextView) edit.get().findViewById(ids[i])).setText("x");
		}
		// The last save happened before the detail was filled, so no save ran with all four fields
		// set and the screen stays open.
		assertFalse(edit.get().isFinishing());
	}

	@Test
	public void tappingAnAddressAtCheckoutMakesItTheOrdersAddress() throws Exception {
		logInUntilClosed(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800138000", "123456");
		ActivityController<JieSuanZhongXinActivity> checkout = Robolectric.buildActivity(JieSuanZhongXinActivity.class).setup();
		// Checkout opens on the first address in the list.
		assertEquals("天安门-东长安街1号", ((TextView) checkout.get().findViewById(R.id.contact_address)).getText().toString());
		checkout.get().findViewById(R.id.address_lay).performClick();
		ActivityController<ManageAddressActivity> manage = next();
		assertTrue(until(() -> screen(manage.get()).contains("外滩-中山东一路"), 5000));
		// Row 2 is the second address; at checkout, tapping the row itself picks it and closes the
		// list.
		row(manage, 2).performClick();
		assertTrue(manage.get().isFinishing());
		// Pausing and resuming checkout lets it show the address that was picked.
		checkout.pause().resume();
		assertEquals("外滩-中山东一路", ((TextView) checkout.get().findViewById(R.id.contact_address)).getText().toString());
	}
}
