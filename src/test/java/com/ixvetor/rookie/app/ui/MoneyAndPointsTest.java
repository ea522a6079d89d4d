package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetor.rookie.app.bean.Status;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.rallevel.takeout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static apphost.AppHost.follow;
import static apphost.AppHost.launch;
import static apphost.AppHost.pass;
import static apphost.AppHost.shown;
import static apphost.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupons, top-up, balance history, points shop and points history (jobs J24-J28). */
@RunWith(RobolectricTestRunner.class)
public class MoneyAndPointsTest {

	// 13700137000 holds points and a balance for these jobs only; 13900139000 is only read
	private static final String RICH = "13700137000";
	private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

	@Test
	public void couponsShowFromTheHomeTileAndFromMyPage() {
		Activity main = home("13800138000", "123456");
		Activity coupons = open(main, "优惠券");
		assertEquals(YouhuiQuanActivity.class, coupons.getClass());
		assertTrue(until(() -> text(coupons).contains("满30减5元"), 3000));
		assertTrue(text(coupons), text(coupons).contains("全场通用3元") && !text(coupons).contains("过期券"));
		tap(main, "我的");
		assertTrue(until(() -> text(main).contains("张三"), 3000));
		Activity fromMy = open(main, "优惠券");
		assertEquals(YouhuiQuanActivity.class, fromMy.getClass());
		assertTrue(text(fromMy), text(fromMy).contains("满30减5元"));
	}

	@Test
	public void topUpGoesToAlipayAndWechatWhichLeaveTheBalance() throws Exception {
		Activity topUp = open(home(RICH, "123456"), "账户余额");
		assertEquals(ZhanghuChongzhiActivity.class, topUp.getClass());
		String balance = ((TextView) topUp.findViewById(R.id.balance)).getText().toString();
		assertTrue(balance, balance.matches("\\d+\\.\\d\\d"));
		((EditText) topUp.findViewById(R.id.chongzhi_jine)).setText("50");
		tap(topUp, "充值");
		assertTrue(until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("充值失败,错误码是[6001]"), 5000));
		assertFalse(topUp.isFinishing());
		topUp.findViewById(R.id.weixin).performClick();
		tap(topUp, "充值");
		Dialog noWechat = ShadowDialog.getLatestDialog();
		assertTrue(text(noWechat).contains("未安装微信"));
		tap(noWechat.getWindow().getDecorView(), "确定");
		assertFalse(noWechat.isShowing());
		assertTrue(post("job=login&loginname=" + RICH + "&loginpwd=" + MD5_123456).contains("\"balance\":\"" + balance + "\""));
	}

	@Test
	public void topUpAmountMustBeGivenWithAtMostTwoDecimals() {
		Activity topUp = open(home("13900139000", "654321"), "账户余额");
		tap(topUp, "充值");
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		((EditText) topUp.findViewById(R.id.chongzhi_jine)).setText("1.234");
		tap(topUp, "充值");
		assertEquals("充值金额,小数点之后只能输入两位", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void balanceHistoryShowsIncomeAndTheOrderPaidFromTheBalance() throws Exception {
		StubServer.start();
		String paid = post("job=food&loginname=" + RICH + "&loginpwd=" + MD5_123456 + "&kid=1&lat=39.91&lon=116.40&paytype=Balance"
				+ "&username=w&mobile=" + RICH + "&address=a&data%5B0%5D%5Bid%5D=102&data%5B0%5D%5Bnum%5D=1");
		assertTrue(paid, paid.contains("支付成功"));
		String spent = "-" + paid.replaceAll(".*\"alltotal\":\"([\\d.]+)\".*", "$1");
		Activity topUp = open(home(RICH, "123456"), "账户余额");
		Activity history = open(topUp, "充值明细");
		assertEquals(RechargeRecordActivity.class, history.getClass());
		assertTrue(until(() -> text(history).contains("100.00"), 3000));
		tap(history, "支出");
		assertTrue(until(() -> text(history).contains(spent + " | "), 3000));
		int rows = ((ListView) history.findViewById(R.id.listview)).getAdapter().getCount();
		tap(history, "查看更多");
		assertTrue(until(() -> text(history).contains("查看更多"), 3000));
		assertEquals(rows, ((ListView) history.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void pointsShopExchangesAGameCardForAZoneAndServer() {
		Activity shop = open(home(RICH, "123456"), "积分商城");
		assertEquals(JifenShangcheActivity.class, shop.getClass());
		assertTrue(until(() -> text(shop).contains("10元话费"), 3000));
		int points = Integer.parseInt(((TextView) shop.findViewById(R.id.my_jifen)).getText().toString());
		assertTrue(text(shop), text(shop).contains("5元优惠券") && text(shop).contains("游戏点卡10元") && !text(shop).contains("休闲游戏礼包"));
		assertTrue(text(open(shop, "优惠券")).contains("优惠券兑换"));
		assertTrue(text(open(shop, "手机充值")).contains("10元话费"));
		Activity games = open(shop, "游戏充值");
		assertTrue(until(() -> text(games).contains("休闲游戏礼包"), 1000));
		ListView list = (ListView) games.findViewById(R.id.duihuan_list);
		Activity detail = open(list.getChildAt(list.getHeaderViewsCount()), "兑换");
		assertTrue(text(detail), text(detail).contains("充值到您的游戏账号"));
		tap(detail, "立即兑换");
		assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog()).contains("确认兑换"), 3000));
		Dialog game = ShadowDialog.getLatestDialog();
		((EditText) game.findViewById(R.id.game_count)).setText("player1");
		tap(game.getWindow().getDecorView(), "服务器");
		assertEquals("请选择分区", ShadowToast.getTextOfLatestToast());
		tap(game.getWindow().getDecorView(), "分区");
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.game_area_list)).clickFirstItemContainingText("电信一区");
		tap(game.getWindow().getDecorView(), "服务器");
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.game_area_list)).clickFirstItemContainingText("二服");
		tap(game.getWindow().getDecorView(), "确认兑换");
		assertTrue(until(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
		Activity history = open(shop, "积分明细");
		assertTrue(until(() -> text(history).contains(String.valueOf(points - 800)), 3000));
	}

	@Test
	public void tooFewPointsIsRefused() {
		Activity shop = open(home("13900139000", "654321"), "积分商城");
		assertTrue(until(() -> text(shop).contains("5元优惠券"), 3000));
		tap(open(shop, "兑换"), "立即兑换");
		assertTrue(until(() -> "当前积分不够".equals(ShadowToast.getTextOfLatestToast()), 3000));
	}

	@Test
	public void aCouponExchangeTakesThePointsAndAddsTheCoupon() {
		Activity main = home(RICH, "123456");
		Activity shop = open(main, "积分商城");
		assertTrue(until(() -> text(shop).contains("5元优惠券"), 3000));
		int points = Integer.parseInt(((TextView) shop.findViewById(R.id.my_jifen)).getText().toString());
		tap(open(shop, "兑换"), "立即兑换");
		assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog()).contains("确认兑换?"), 3000));
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertTrue(until(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
		pass(500);
		Activity coupons = open(main, "优惠券");
		assertTrue(until(() -> text(coupons).contains("5元优惠券"), 3000));
		Activity history = open(open(main, "积分商城"), "积分明细");
		assertTrue(until(() -> text(history).contains(String.valueOf(points - 100)), 3000));
	}

	@Test
	public void pointsHistoryShowsEarnedAndUsedPoints() {
		Activity shop = open(home(RICH, "123456"), "积分商城");
		Activity history = open(shop, "积分明细");
		assertEquals(JifenMingxiActivity.class, history.getClass());
		assertTrue(until(() -> text(history).contains("活动赠送积分"), 3000));
		assertFalse(text(history).contains("兑换5元优惠券"));
		tap(history, "使用记录");
		assertTrue(until(() -> text(history).contains("兑换5元优惠券"), 3000));
		assertTrue(text(history), text(history).contains("-100") && !text(history).contains("活动赠送积分"));
	}

	/** Starts the app, passes the guide, and logs in from the home page's coupon tile. */
	private static Activity home(String phone, String pwd) {
		Status.clearInfo();
		ToastUtils.missAlertDialog(); // one an earlier test left open
		System.setProperty("stub.location", "39.91,116.40,北京市,北京市东城区王府井大街1号");
		Activity splash = launch();
		ViewPager guide = (ViewPager) splash.findViewById(R.id.viewPager);
		guide.setCurrentItem(2);
		pass(100);
		guide.getChildAt(guide.getChildCount() - 1).findViewById(R.id.inapp_btn).performClick();
		Activity main = follow(3000);
		assertTrue(until(() -> text(main).contains("账户余额"), 5000));
		if (until(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog()).contains("发现新版本"), 2000)) {
			tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
		}
		Activity login = open(main, "优惠券");
		assertEquals(LoginActivity.class, login.getClass());
		((EditText) login.findViewById(R.id.user_name)).setText(phone);
		((EditText) login.findViewById(R.id.user_pwd)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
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
		assertNotNull(label, next);
		return next;
	}

	private static void tap(Activity a, String label) {
		tap(a.getWindow().getDecorView(), label);
	}

	/** Clicks the shown view that carries the text, or the nearest clickable view around it. */
	private static void tap(View root, String label) {
		View v = find(root, label);
		assertNotNull(label, v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		pass(50);
	}

	private static View find(View v, String label) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(Activity a) {
		return shown(a.getWindow().getDecorView());
	}

	private static String text(Dialog d) {
		return shown(d.getWindow().getDecorView());
	}

	/** Test setup: a request straight to the server replacement. */
	private static String post(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.shop.example/apis/app/").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}
}
