/*
 * Drives the order screens end to end under Robolectric: users and orders are set up by posts
 * straight to StubServer, then the app is walked from launch through 我的 and login to the order
 * list, detail, review and pay screens, and both what they show and what the server then holds are
 * checked. fromMy opens a screen that sits behind login, and detailOfFirstOrder builds on it,
 * while row, dialog and confirm reach list rows and open dialogs. order always posts the password
 * abc123, so every user passed to it must have been registered with that password.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.rallevel.takeout.R;

import org.json.JSONObject;
import org.junit.After;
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
import static apphost.AppHost.shown;
import static apphost.AppHost.until;
import static com.ixvetor.rookie.app.ui.User.logIn;
import static com.ixvetor.rookie.app.ui.User.post;
import static com.ixvetor.rookie.app.ui.User.register;
import static com.ixvetor.rookie.app.ui.User.screen;
import static com.ixvetor.rookie.app.ui.User.settle;
import static com.ixvetor.rookie.app.ui.User.start;
import static com.ixvetor.rookie.app.ui.User.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Runs after each test: settle lets running requests end first, so any password they send is
	 * recorded before the check that none went in clear.
	 */
	@After
	public void passwordsGoOnlyOverHttps() {
		settle();
		assertEquals("[]", StubServer.passwordsInClear.toString());
	}

	@Test
	public void myOrdersByTimeRangeWithMoreAndLongPressDeleteOfACancelledOne() throws Exception {
		String user = register("abc123", "测试");
		// Places an order and cancels it at once; placed first, it is the oldest of this user's
		// eleven orders.
		post("job", "order_food_cancel", "loginname", user, "loginpwd", Md5Utils.Md5("abc123"), "ordername", order(user, "Alipay"));
		for (int i = 0; i < 10; i++) order(user, "Alipay");
		Activity orders = fromMy(R.id.allorder, user, "abc123");
		ListView list = (ListView) orders.findViewById(R.id.allorder_list);
		// The count is orders plus two, as one order gives 3 in detailOfFirstOrder: the first page
		// holds ten of the eleven orders, so 10 + 2 = 12.
		assertTrue(until(() -> list.getCount() == 12, 3000));
		// This tab's range holds none of the orders, so the empty layout replaces the list.
		orders.findViewById(R.id.item3).performClick();
		assertTrue(until(() -> orders.findViewById(R.id.empty_lay).isShown(), 3000));
		orders.findViewById(R.id.item2).performClick();
		assertTrue(until(() -> list.isShown() && list.getCount() == 12, 3000));
		// The footer loads the next page, which brings in the cancelled order at position 11.
		orders.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(until(() -> list.getCount() == 13, 3000));
		assertTrue(shown(row(list, 11)).endsWith("订单状态： | 已取消 | "));
		assertEquals(0xFF000000, ((TextView) row(list, 11).findViewById(R.id.order_states_value)).getCurrentTextColor());
		View cancelled = row(list, 11); // a long press, then the finger is lifted
		// Both events share down time t; waiting the long-press timeout plus 200 ms lets the long
		// press fire before the finger lifts.
		long t = SystemClock.uptimeMillis();
		cancelled.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pass(ViewConfiguration.getLongPressTimeout() + 200);
		cancelled.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		pass(100);
		// The lift after a long press must not also act as a tap, so no screen may have been
		// started.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		confirm("确定删除该订单？");
		// Ten orders plus two again, and the last order row, position 10, is an unpaid one.
		assertTrue(until(() -> list.getCount() == 12, 3000));
		assertTrue(shown(row(list, 10)).endsWith("未支付 | "));
	}

	@Test
	public void oneOrderShowsItsDetailsAndIsCancelledThenDeleted() throws Exception {
		String user = register("abc123", "测试");
		String ordername = order(user, "Alipay");
		Activity detail = detailOfFirstOrder(user);
		String screen = screen(detail);
		assertTrue(screen, screen.startsWith("返回 | 订单详情 | 取消订单 | "));
		assertTrue(screen, screen.contains("订单号 | " + ordername + " | 支付方式 | 支付宝 | 订单金额 | 11.00元 | 订单跟踪 | 订单已提交 | "));
		assertTrue(screen, screen.endsWith("番茄炒蛋 | 1 | ￥12.00 | 送货地址 | 测试 | " + user + " | 北京市东城区王府井大街1号 | "));
		detail.findViewById(R.id.right_txt).performClick();
		confirm("确定取消订单?");
		// Cancelling turns the top-right action into delete and shows the cancelled state.
		assertTrue(screen(detail), until(() -> screen(detail).contains("订单详情 | 删除 | ") && screen(detail).contains("订单已取消"), 3000));
		detail.findViewById(R.id.right_txt).performClick();
		confirm("删除该订单?");
		assertTrue(until(detail::isFinishing, 3000));
		// Once the detail closes, the server itself no longer finds the order.
		assertEquals("订单不存在", new JSONObject(post("job", "order_food_content", "loginname", user, "loginpwd", Md5Utils.Md5("abc123"), "ordername", ordername)).getString("info"));
	}

	@Test
	public void reviewAnOrderedFoodWhichItsReviewsThenShow() throws Exception {
		// fromMy returns null for this row, so the review screen is built from the intent that
		// next() waits for.
		fromMy(R.id.pinjia, "13800138000", "123456");
		ActivityController<PinjiaGuanliActivity> guanli = Robolectric.buildActivity(PinjiaGuanliActivity.class, next()).setup();
		ListView list = (ListView) guanli.get().findViewById(R.id.pinjiaguanli_list);
		assertTrue(until(() -> list.getCount() == 4, 3000));
		assertTrue(shown(row(list, 1)).startsWith("宫保鸡丁盖饭 | 总价:18.00元 | 数量:1 | 评价"));
		row(list, 1).findViewById(R.id.pinjia_btn).performClick();
		Activity tijiao = follow(1000);
		tijiao.findViewById(R.id.commit_btn).performClick();
		// Commits are refused with a toast while the score, then the text, is missing.
		assertEquals("请填写评价分数", ShadowToast.getTextOfLatestToast());
		tijiao.findViewById(R.id.fourth_star).performClick();
		tijiao.findViewById(R.id.commit_btn).performClick();
		assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
		((EditText) tijiao.findViewById(R.id.pinjia_content)).setText("辣得正好");
		tijiao.findViewById(R.id.commit_btn).performClick();
		assertTrue(until(tijiao::isFinishing, 3000));
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// After a pause and resume the reviewed dish is gone, 4 entries down to 3, and the next
		// dish moves up.
		guanli.pause().resume();
		assertTrue(until(() -> list.getCount() == 3, 3000));
		assertTrue(shown(row(list, 1)).startsWith("鱼香肉丝盖饭"));
		Activity reviews = Robolectric.buildActivity(PingjiaInfoActivity.class, new Intent().putExtra("id", "101")).setup().get();
		assertTrue(until(() -> screen(reviews).contains("辣得正好"), 3000));
	}

	@Test
	public void unpaidOrderIsPaidTheWayChosenInThePayTypeDialog() throws Exception {
		String user = register("abc123", "测试");
		order(user, "Weixin");
		Activity detail = detailOfFirstOrder(user);
		detail.findViewById(R.id.zhifu_btn).performClick();
		// The dialog starts on the balance choice: committing without a choice pays from 0.00 and
		// is refused.
		Dialog pay = dialog(R.id.zhanghu_yue);
		assertTrue(screen(pay), screen(pay).contains("余额支付 | 余额:0.00元 | 支付宝支付 | 微信支付 | "));
		pay.findViewById(R.id.commit_btn).performClick();
		assertTrue(toast("余额不足", 3000));
		// The same dialog object is expected to show again, so its views are reused.
		detail.findViewById(R.id.zhifu_btn).performClick();
		pay.findViewById(R.id.zhifubao_zhifu).performClick();
		pay.findViewById(R.id.commit_btn).performClick();
		assertTrue(until(() -> screen(detail).contains("支付方式 | 支付宝 | "), 3000));
		assertTrue(detail.findViewById(R.id.zhifu_btn).isShown());
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "13800138000", "123456");
		assertTrue(until(login::isFinishing, 3000));
		JSONObject placed = new JSONObject(post("job", "food", "loginname", "13800138000", "loginpwd", Md5Utils.Md5("123456"), "kid", "1", "lat", "39.9", "lon", "116.4",
				"paytype", "Weixin", "data[0][id]", "104", "data[0][num]", "1", "username", "张三", "mobile", "13800138000", "address", "天安门-东长安街1号"));
		Activity rich = Robolectric.buildActivity(DindanXiangqingActivity.class, new Intent().putExtra("ordername", placed.getString("ordername"))).setup().get();
		assertTrue(until(() -> rich.findViewById(R.id.zhifu_btn).isShown(), 3000));
		rich.findViewById(R.id.zhifu_btn).performClick();
		dialog(R.id.zhanghu_yue).findViewById(R.id.commit_btn).performClick();
		assertTrue(until(() -> screen(rich).contains("支付方式 | 账户余额 | ") && !rich.findViewById(R.id.zhifu_btn).isShown(), 3000));
		// The app keeps the paid order's total, which must match the alltotal the server answered
		// when the order was placed.
		assertEquals(placed.getString("alltotal"), ((AppContext) RuntimeEnvironment.getApplication()).getNewOrder().getAlltotal());
	}

	@Test
	public void eachOrderStateOffersItsActions() throws Exception {
		String user = register("abc123", "测试");
		// With this paytype the detail shows neither the top-right action nor pay, yet its call
		// button still leads to a dial.
		order(user, "After");
		Activity paid = detailOfFirstOrder(user);
		assertFalse(paid.findViewById(R.id.right_txt).isShown());
		assertFalse(paid.findViewById(R.id.zhifu_btn).isShown());
		paid.findViewById(R.id.callback).performClick();
		confirm("拨打电话退货?");
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "13800138000", "123456");
		assertTrue(until(login::isFinishing, 3000));
		// An order of the preset user, opened after that user logs in, offers only deletion, with
		// neither call nor pay.
		Activity done = Robolectric.buildActivity(DindanXiangqingActivity.class, new Intent().putExtra("ordername", "100000000001")).setup().get();
		assertTrue(until(() -> screen(done).startsWith("返回 | 订单详情 | 删除 | "), 3000));
		assertFalse(done.findViewById(R.id.callback).isShown());
		assertFalse(done.findViewById(R.id.zhifu_btn).isShown());
	}

	/**
	 * Expects exactly one order for a user with password abc123: count 3 is that order plus two,
	 * with its row at position 1.
	 */
	private static Activity detailOfFirstOrder(String user) {
		Activity orders = fromMy(R.id.allorder, user, "abc123");
		ListView list = (ListView) orders.findViewById(R.id.allorder_list);
		assertTrue(until(() -> list.getCount() == 3, 3000));
		row(list, 1).performClick();
		Activity detail = follow(1000);
		// The goods list heading shows once the detail has loaded.
		assertTrue(until(() -> screen(detail).contains("商品清单"), 3000));
		return detail;
	}

	/** From the start: 我的, the row, the login it asks for, the row again; the screen it starts is left to follow. */
	private static Activity fromMy(int rowId, String user, String pwd) {
		// Clears the shared alert a previous test may have left behind.
		ToastUtils.missAlertDialog();
		start();
		Activity main = skipUpdate(follow(3000));
		main.findViewById(R.id.my_lay).performClick();
		pass(100);
		main.findViewById(rowId).performClick();
		// Logged out, the row opens login; after it the main screen starts again with the update
		// offer, hence the second skipUpdate.
		logIn(follow(1000), user, pwd);
		Activity again = skipUpdate(follow(3000));
		again.findViewById(rowId).performClick();
		// Only the order list is followed; for other rows the caller takes the started intent
		// itself.
		return rowId == R.id.allorder ? follow(1000) : null;
	}

	private static Activity skipUpdate(Activity main) {
		// Waits up to two seconds for the update offer, found as the shown dialog with a cancel
		// button.
		until(() -> dialog(R.id.cancel_btn) != null, 2000);
		dialog(R.id.cancel_btn).findViewById(R.id.cancel_btn).performClick();
		return main;
	}

	private static Intent next() {
		// The one-slot array lets the lambda keep the polled intent; the result is null after a
		// second without one.
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 1000);
		return next[0];
	}

	private static Dialog dialog(int viewId) {
		// Returns the first shown dialog holding the view, or null; dismissed dialogs are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(viewId) != null) return d;
		return null;
	}

	private static void confirm(String text) {
		Dialog d = dialog(R.id.confirm_btn);
		assertEquals(text, ((TextView) d.findViewById(R.id.show_content)).getText().toString());
		d.findViewById(R.id.confirm_btn).performClick();
	}

	private static View row(ListView list, int position) {
		// ListView holds views only for visible rows: the selection scrolls the position in, the
		// pause lets layout run, and the index is offset by the first visible one, e.g. position
		// 11 with 9 first visible is child 2.
		list.setSelection(position);
		pass(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Orders one 番茄炒蛋 as the checkout posts it. */
	private static String order(String user, String paytype) throws Exception {
		return new JSONObject(post("job", "food", "loginname", user, "loginpwd", Md5Utils.Md5("abc123"), "kid", "1", "lat", "39.9", "lon", "116.4", "paytype", paytype,
				"data[0][id]", "104", "data[0][num]", "1", "username", "测试", "mobile", user, "address", "北京市东城区王府井大街1号")).getString("ordername");
	}
}
