/*
 * Robolectric tests of the money and points screens reached from the home page: coupons, balance
 * top-up and its refusals, balance history, the points shop with coupon and game-card exchanges,
 * and points history. Each test runs home, which drops leftovers, starts the app, cancels the
 * new-version prompt if one shows, and logs in through the coupon tile. open then taps a label and
 * follows the screen it opens. Some checks post straight to the stub server to place an order or
 * read a balance without the UI. Any password the stub server saw without HTTPS fails the test
 * afterwards.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevel.takeout.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static apphost.AppHost.follow;
import static apphost.AppHost.pass;
import static apphost.AppHost.until;
import static com.ixvetor.rookie.app.ui.User.dropLeftovers;
import static com.ixvetor.rookie.app.ui.User.logIn;
import static com.ixvetor.rookie.app.ui.User.post;
import static com.ixvetor.rookie.app.ui.User.screen;
import static com.ixvetor.rookie.app.ui.User.settle;
import static com.ixvetor.rookie.app.ui.User.start;
import static com.ixvetor.rookie.app.ui.User.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupons, top-up, balance history, points shop and points history (jobs J24-J28). */
@RunWith(RobolectricTestRunner.class)
public class MoneyAndPointsTest {
	@After
	public void passwordsGoOnlyOverHttps() {
		settle();
		assertEquals("[]", StubServer.passwordsInClear.toString());
	}

	// 13700137000 holds points and a balance for these jobs only; 13900139000 is only read
	private static final String RICH = "13700137000";
	/**
	 * The direct posts send this value as loginpwd, while the UI login helpers are given the plain
	 * password.
	 */
	private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

	@Test
	public void couponsShowFromTheHomeTileAndFromMyPage() {
		Activity main = home("13800138000", "123456");
		Activity coupons = open(main, "优惠券");
		assertEquals(YouhuiQuanActivity.class, coupons.getClass());
		assertTrue(until(() -> screen(coupons).contains("满30减5元"), 3000));
		// Valid coupons are listed and the expired 过期券 is not.
		assertTrue(screen(coupons), screen(coupons).contains("全场通用3元") && !screen(coupons).contains("过期券"));
		tap(main, "我的");
		// The 我的 tab must show the account's data before its own coupon entry is opened.
		assertTrue(until(() -> screen(main).contains("张三"), 3000));
		Activity fromMy = open(main, "优惠券");
		assertEquals(YouhuiQuanActivity.class, fromMy.getClass());
		assertTrue(screen(fromMy), screen(fromMy).contains("满30减5元"));
	}

	@Test
	public void topUpGoesToAlipayAndWechatWhichLeaveTheBalance() throws Exception {
		Activity topUp = open(home(RICH, "123456"), "账户余额");
		assertEquals(ZhanghuChongzhiActivity.class, topUp.getClass());
		String balance = ((TextView) topUp.findViewById(R.id.balance)).getText().toString();
		// The balance must be digits with exactly two decimals, for example 100.00. The same text
		// is compared against the server's value at the end.
		assertTrue(balance, balance.matches("\\d+\\.\\d\\d"));
		((EditText) topUp.findViewById(R.id.chongzhi_jine)).setText("50");
		tap(topUp, "充值");
		// The first payment route fails with code 6001 by toast, and the top-up screen stays open.
		assertTrue(until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("充值失败,错误码是[6001]"), 5000));
		assertFalse(topUp.isFinishing());
		topUp.findViewById(R.id.weixin).performClick();
		tap(topUp, "充值");
		// Choosing weixin makes 充值 open a not-installed dialog, which 确定 closes.
		Dialog noWechat = ShadowDialog.getLatestDialog();
		assertTrue(screen(noWechat).contains("未安装微信"));
		tap(noWechat.getWindow().getDecorView(), "确定");
		assertFalse(noWechat.isShowing());
		// A fresh login post must report the balance read at the start, so neither failed top-up
		// changed it.
		assertTrue(post("job", "login", "loginname", RICH, "loginpwd", MD5_123456).contains("\"balance\":\"" + balance + "\""));
	}

	@Test
	public void topUpAmountMustBeGivenWithAtMostTwoDecimals() {
		Activity topUp = open(home("13900139000", "654321"), "账户余额");
		tap(topUp, "充值");
		// An empty amount is refused first, then 1.234 for having three decimals.
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		((EditText) topUp.findViewById(R.id.chongzhi_jine)).setText("1.234");
		tap(topUp, "充值");
		assertEquals("充值金额,小数点之后只能输入两位", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void balanceHistoryShowsIncomeAndTheOrderPaidFromTheBalance() throws Exception {
		// Posts a balance-paid order of one food 102 straight to the stub server, so the history
		// gains an expense.
		String paid = post("job", "food", "loginname", RICH, "loginpwd", MD5_123456, "kid", "1", "lat", "39.91", "lon", "116.40", "paytype", "Balance",
				"username", "w", "mobile", RICH, "address", "a", "data[0][id]", "102", "data[0][num]", "1");
		assertTrue(paid, paid.contains("支付成功"));
		// Takes alltotal from the reply by regex and prefixes a minus: "alltotal":"16.00" would
		// give -16.00, the text the expense row shows.
		String spent = "-" + paid.replaceAll(".*\"alltotal\":\"([\\d.]+)\".*", "$1");
		Activity topUp = open(home(RICH, "123456"), "账户余额");
		Activity history = open(topUp, "充值明细");
		assertEquals(RechargeRecordActivity.class, history.getClass());
		assertTrue(until(() -> screen(history).contains("100.00"), 3000));
		tap(history, "支出");
		// The trailing " | " is screen's separator between texts, so the amount must match exactly
		// and not as a prefix of a longer number.
		assertTrue(until(() -> screen(history).contains(spent + " | "), 3000));
		// 查看更多 loads no further rows here: the button shows again and the row count is unchanged.
		int rows = ((ListView) history.findViewById(R.id.listview)).getAdapter().getCount();
		tap(history, "查看更多");
		assertTrue(until(() -> screen(history).contains("查看更多"), 3000));
		assertEquals(rows, ((ListView) history.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void pointsShopExchangesAGameCardForAZoneAndServer() {
		Activity shop = open(home(RICH, "123456"), "积分商城");
		assertEquals(JifenShangcheActivity.class, shop.getClass());
		assertTrue(until(() -> screen(shop).contains("10元话费"), 3000));
		// Points are read before the exchange so that the history can be checked for points - 800,
		// the game card's cost.
		int points = Integer.parseInt(((TextView) shop.findViewById(R.id.my_jifen)).getText().toString());
		// 休闲游戏礼包 is absent from the shop's front page and appears only under 游戏充值.
		assertTrue(screen(shop), screen(shop).contains("5元优惠券") && screen(shop).contains("游戏点卡10元") && !screen(shop).contains("休闲游戏礼包"));
		assertTrue(screen(open(shop, "优惠券")).contains("优惠券兑换"));
		assertTrue(screen(open(shop, "手机充值")).contains("10元话费"));
		Activity games = open(shop, "游戏充值");
		assertTrue(until(() -> screen(games).contains("休闲游戏礼包"), 1000));
		ListView list = (ListView) games.findViewById(R.id.duihuan_list);
		// getChildAt counts header views, so skipping getHeaderViewsCount of them reaches the
		// first item row.
		Activity detail = open(list.getChildAt(list.getHeaderViewsCount()), "兑换");
		assertTrue(screen(detail), screen(detail).contains("充值到您的游戏账号"));
		tap(detail, "立即兑换");
		assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && screen(ShadowDialog.getLatestDialog()).contains("确认兑换"), 3000));
		Dialog game = ShadowDialog.getLatestDialog();
		((EditText) game.findViewById(R.id.game_count)).setText("player1");
		tap(game.getWindow().getDecorView(), "服务器");
		// Choosing a server before a zone is refused by toast, so the zone is picked first.
		assertEquals("请选择分区", ShadowToast.getTextOfLatestToast());
		tap(game.getWindow().getDecorView(), "分区");
		// Zone and server come from a list dialog; the first item containing the text is clicked.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.game_area_list)).clickFirstItemContainingText("电信一区");
		tap(game.getWindow().getDecorView(), "服务器");
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.game_area_list)).clickFirstItemContainingText("二服");
		tap(game.getWindow().getDecorView(), "确认兑换");
		assertTrue(toast("兑换成功", 3000));
		Activity history = open(shop, "积分明细");
		assertTrue(until(() -> screen(history).contains(String.valueOf(points - 800)), 3000));
	}

	@Test
	public void tooFewPointsIsRefused() {
		Activity shop = open(home("13900139000", "654321"), "积分商城");
		assertTrue(until(() -> screen(shop).contains("5元优惠券"), 3000));
		// This account's points fall short of the first item's cost, so the exchange is refused.
		tap(open(shop, "兑换"), "立即兑换");
		assertTrue(toast("当前积分不够", 3000));
	}

	@Test
	public void aCouponExchangeTakesThePointsAndAddsTheCoupon() {
		Activity main = home(RICH, "123456");
		Activity shop = open(main, "积分商城");
		assertTrue(until(() -> screen(shop).contains("5元优惠券"), 3000));
		int points = Integer.parseInt(((TextView) shop.findViewById(R.id.my_jifen)).getText().toString());
		// The first exchange is the 5元优惠券, which costs 100 points, as the history check below
		// expects.
		tap(open(shop, "兑换"), "立即兑换");
		assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && screen(ShadowDialog.getLatestDialog()).contains("确认兑换?"), 3000));
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertTrue(toast("兑换成功", 3000));
		// Waits 500 ms so pending work finishes before the coupon list is opened again.
		pass(500);
		Activity coupons = open(main, "优惠券");
		assertTrue(until(() -> screen(coupons).contains("5元优惠券"), 3000));
		Activity history = open(open(main, "积分商城"), "积分明细");
		assertTrue(until(() -> screen(history).contains(String.valueOf(points - 100)), 3000));
	}

	@Test
	public void pointsHistoryShowsEarnedAndUsedPoints() {
		Activity shop = open(home(RICH, "123456"), "积分商城");
		Activity history = open(shop, "积分明细");
		assertEquals(JifenMingxiActivity.class, history.getClass());
		assertTrue(until(() -> screen(history).contains("活动赠送积分"), 3000));
		// Earned points show by default. 使用记录 switches to used ones, such as -100 for the coupon,
		// and hides the earned ones.
		assertFalse(screen(history).contains("兑换5元优惠券"));
		tap(history, "使用记录");
		assertTrue(until(() -> screen(history).contains("兑换5元优惠券"), 3000));
		assertTrue(screen(history), screen(history).contains("-100") && !screen(history).contains("活动赠送积分"));
	}

	/** Starts the app, passes the guide, and logs in from the home page's coupon tile. */
	private static Activity home(String phone, String pwd) {
		dropLeftovers();
		start();
		Activity main = follow(3000);
		// Waits for the 账户余额 tile so the home page is up before looking for the prompt.
		assertTrue(until(() -> screen(main).contains("账户余额"), 5000));
		// The new-version prompt may or may not appear within 2000 ms, and it is cancelled only
		// when it does.
		if (until(() -> ShadowDialog.getLatestDialog() != null && screen(ShadowDialog.getLatestDialog()).contains("发现新版本"), 2000)) {
			tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
		}
		// Opening 优惠券 while logged out leads to LoginActivity, which is where this helper logs in.
		Activity login = open(main, "优惠券");
		assertEquals(LoginActivity.class, login.getClass());
		logIn(login, phone, pwd);
		// The login screen finishing within 3000 ms marks a successful login.
		assertTrue(until(login::isFinishing, 3000));
		return main;
	}

	private static Activity open(Activity from, String label) {
		return open(from.getWindow().getDecorView(), label);
	}

	/** Taps the shown text label and follows the screen it opens. */
	private static Activity open(View root, String label) {
		tap(root, label);
		Activity next = follow(3000);
		// Fails with the label as the message when no screen follows within 3000 ms.
		assertNotNull(label, next);
		return next;
	}

	private static void tap(Activity a, String label) {
		tap(a.getWindow().getDecorView(), label);
	}

	private static void tap(View root, String label) {
		User.tap(root, label);
		// Waits 50 ms after each tap so its effects, such as a toast checked right after, have
		// run.
		pass(50);
	}
}
