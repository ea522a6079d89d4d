/*
 * Robolectric tests of the cart and checkout against the stub server. They cover adding foods from
 * the category list, a spec dialog and a food page; buy-now; cart rows with compound offers,
 * coupons and clearing; the payment screen with booking times, a remark and several payment paths;
 * and AppContext's own cart arithmetic. Most tests reach the category screen through categories,
 * which starts the app and dismisses the new-version alert. checkout then adds foods, opens the
 * cart, logs in there and returns the payment screen. The cart lives on the AppContext, so totals
 * are checked after screens are paused and resumed. After each test, the stub server's list of
 * passwords sent without HTTPS must be empty.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.OrderEntity;
import com.ixvetor.rookie.app.bean.Status;
import com.ixvetor.rookie.app.bean.YouHuiQuanEntity;
import com.ixvetor.rookie.app.utils.AlertDialogUtil;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.rallevel.takeout.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Calendar;

import stubserver.StubServer;

import static apphost.AppHost.follow;
import static apphost.AppHost.pass;
import static apphost.AppHost.until;
import static com.ixvetor.rookie.app.ui.User.find;
import static com.ixvetor.rookie.app.ui.User.logIn;
import static com.ixvetor.rookie.app.ui.User.screen;
import static com.ixvetor.rookie.app.ui.User.settle;
import static com.ixvetor.rookie.app.ui.User.start;
import static com.ixvetor.rookie.app.ui.User.tap;
import static com.ixvetor.rookie.app.ui.User.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest {
	@After
	public void passwordsGoOnlyOverHttps() {
		settle();
		// passwordsInClear prints as [] only when it holds no entry, so any password the stub
		// server recorded outside HTTPS fails the test.
		assertEquals("[]", StubServer.passwordsInClear.toString());
	}

	private static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/**
	 * Climbs from the text's view to the direct child of the enclosing ListView, the row whose
	 * buttons such as dinggou the tests click. It throws if the text is absent, because find then
	 * returns null.
	 */
	private static View row(View root, String t) {
		View v = find(root, t);
		while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
		return v;
	}

	private static ActivityController<? extends Activity> next() {
		// Waits up to 5000 ms for an activity start to be queued before User.next takes it,
		// because the start can come only after a server answer.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
		return User.next();
	}

	/** The launcher, the guide and the main screen, until the kitchen is found; then 全部分类. */
	private static ActivityController<? extends Activity> categories() {
		ToastUtils.missAlertDialog();
		start();
		Activity main = follow(3000);
		// Waits until location is resolved and the app's alert is showing; that alert is the
		// new-version prompt cancelled next.
		until(() -> app().isLocationOK && alert() != null, 5000);
		alert().findViewById(R.id.cancel_btn).performClick(); // 发现新版本: later
		// yulan_lay on the main screen opens the category screen.
		main.findViewById(R.id.yulan_lay).performClick();
		ActivityController<? extends Activity> cat = next();
		// The list counts as loaded once 宫保鸡丁盖饭, a food of the first category, is found.
		until(() -> find(cat.get().getWindow().getDecorView(), "宫保鸡丁盖饭") != null, 5000);
		return cat;
	}

	private static void login(Activity login, String phone, String pwd) {
		logIn(login, phone, pwd);
		// Waits up to 5000 ms for isLogin, so later steps do not run as a guest.
		until(() -> app().isLogin(), 5000);
	}

	/** Scrolls the list until a row shows the text, as a user does. */
	private static View rowIn(ListView list, String t) {
		// Selects each position in turn and pauses 20 ms, because a ListView builds views only for
		// the rows it shows and find searches views. Returns the first matching row, or throws
		// AssertionError after the last position.
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			pass(20);
			if (find(list, t) != null) return row(list, t);
		}
		throw new AssertionError(t + " not in the list");
	}

	/** Puts the foods of the first category into the cart, then 选好了, 结算 and logs in there. */
	private static ActivityController<? extends Activity> checkout(String phone, String pwd, String... foods) {
		Activity cat = categories().get();
		// Each food is added once by its row's dinggou button, so it must be in the first
		// category, which categories leaves showing.
		for (String f : foods) row(cat.getWindow().getDecorView(), f).findViewById(R.id.dinggou).performClick();
		cat.findViewById(R.id.ok_btn).performClick();
		// ok_btn opens the cart and goto_buy opens login; the screen after login is returned.
		next().get().findViewById(R.id.goto_buy).performClick();
		login(next().get(), phone, pwd);
		return next();
	}

	private static Dialog alert() {
		// Dialogs that are no longer showing are skipped even if ShadowDialog still lists them.
		// Returns null when no alert is up.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialogUtil && d.isShowing()) return d;
		return null;
	}

	/** Reads the app's alert and taps 确定, as a user does. */
	private static String confirm() {
		Dialog d = alert();
		// The text is read before the click because confirming closes the dialog. Throws if no
		// alert is showing.
		String shown = ((TextView) d.findViewById(R.id.show_content)).getText().toString();
		d.findViewById(R.id.confirm_btn).performClick();
		return shown;
	}

	private static OrderEntity food(String id, String name, String price) {
		// Holds only id, name and sale price, which is enough for AppContext's counts and totals.
		OrderEntity f = new OrderEntity();
		f.setId(id);
		f.setName(name);
		f.setSaleprice(price);
		return f;
	}

	@Test
	public void addToCartFromTheListWithSpecsAndFromTheFoodPage() {
		ActivityController<? extends Activity> list = categories();
		Activity cat = list.get();
		View root = cat.getWindow().getDecorView();
		row(root, "宫保鸡丁盖饭").findViewById(R.id.dinggou).performClick();
		// One rice at 18.00 makes the bar read count 1 and 18.00.
		assertTrue(until(() -> screen(cat).endsWith("购物车 | 1 | ￥18.00 | 选好了 | "), 2000));
		row(root, "饮品").performClick();
		until(() -> find(root, "珍珠奶茶") != null, 3000);
		row(root, "珍珠奶茶").findViewById(R.id.dinggou).performClick();
		View spec = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		tap(spec, "大杯");
		// 大杯 costs 13.00, so adding it brings the bar to 2 items and 18.00 + 13.00 = 31.00.
		assertTrue(until(() -> find(spec, "珍珠奶茶(大杯/冰)") != null && find(spec, "￥13.00") != null, 3000));
		tap(spec, "加入购物车");
		assertTrue(screen(cat).endsWith("购物车 | 2 | ￥31.00 | 选好了 | "));
		tap(root, "柠檬水");
		ActivityController<? extends Activity> food = next();
		// On 柠檬水's page the count is set to 2 through the quantity dialog before adding, so the
		// page's cart count reads 1 + 1 + 2 = 4.
		food.get().findViewById(R.id.order_count).performClick();
		View input = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((TextView) input.findViewById(R.id.edit_content)).setText("2");
		input.findViewById(R.id.confirm_btn).performClick();
		food.get().findViewById(R.id.add_toshop).performClick();
		assertTrue(until(() -> "4".equals(((TextView) food.get().findViewById(R.id.shop_count)).getText().toString()), 3000));
		food.pause().stop().destroy();
		// The list is paused and resumed after the food page closes, so it redraws its bar from
		// the shared cart. 43.00 - 31.00 = 12.00 for two lemonades, or 6.00 each.
		list.pause().resume();
		assertTrue(screen(cat).endsWith("购物车 | 4 | ￥43.00 | 选好了 | "));
	}

	@Test
	public void buyOneNowShowsOnlyThatFoodAndTheCartComesBack() {
		Activity cat = categories().get();
		row(cat.getWindow().getDecorView(), "宫保鸡丁盖饭").findViewById(R.id.dinggou).performClick();
		tap(cat.getWindow().getDecorView(), "鱼香肉丝盖饭");
		ActivityController<? extends Activity> food = next();
		food.get().findViewById(R.id.count_add_cut).findViewById(R.id.order_count).performClick();
		((EditText) alert().findViewById(R.id.edit_content)).setText("99999999999");
		// An eleven-digit count is refused with a toast and the dialog stays open, so cancel
		// closes it.
		alert().findViewById(R.id.confirm_btn).performClick();
		assertEquals("请输入正确的数量", ShadowToast.getTextOfLatestToast());
		alert().findViewById(R.id.cancel_btn).performClick();
		// goto_buy orders only this page's food: the total is 鱼香肉丝盖饭's 16.00, and the rice already
		// in the cart is left out.
		food.get().findViewById(R.id.goto_buy).performClick();
		ActivityController<? extends Activity> cart = next();
		String shown = screen(cart.get());
		assertTrue(shown, shown.contains("总金额:16.00元") && shown.contains("鱼香肉丝盖饭") && !shown.contains("宫保鸡丁盖饭"));
		cart.pause().stop().destroy();
		// Once the buy-now screen closes, the page shows the cart's one earlier item again, and
		// the cart's first entry is still 宫保鸡丁盖饭.
		food.pause().resume();
		assertEquals("1", ((TextView) food.get().findViewById(R.id.shop_count)).getText().toString());
		assertEquals("宫保鸡丁盖饭", app().getGouwuCheList().get(0).getInfo().getName());
	}

	@Test
	public void cartRowsCompoundOffersCouponAndClearing() {
		ActivityController<? extends Activity> list = categories();
		Status.SECONDACTIVITY_SHOW_VIEW = 0;
		login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800138000", "123456");
		View root = list.get().getWindow().getDecorView();
		row(root, "宫保鸡丁盖饭").findViewById(R.id.dinggou).performClick();
		row(root, "鱼香肉丝盖饭").findViewById(R.id.dinggou).performClick();
		list.get().findViewById(R.id.ok_btn).performClick();
		ActivityController<? extends Activity> cart = next();
		Activity c = cart.get();
		ListView rows = (ListView) c.findViewById(R.id.gouwuche_list);
		// Two rices at 18.00 plus one 鱼香肉丝盖饭 at 16.00 give 52.00; deleting the 鱼香肉丝 row leaves
		// 36.00.
		rowIn(rows, "宫保鸡丁盖饭").findViewById(R.id.add_count).performClick();
		assertTrue(screen(c), screen(c).contains("小计:52.00元"));
		rowIn(rows, "鱼香肉丝盖饭").findViewById(R.id.del_img).performClick();
		assertTrue(screen(c), screen(c).contains("小计:36.00元"));
		// Offers load for the 36.00 subtotal: the 满20 offer is listed and no 满50 one, since 36 is
		// below 50.
		c.findViewById(R.id.use_youhui).performClick();
		until(() -> find(rows, "满20元加购特价饮品") != null, 3000);
		assertTrue(screen(c), !screen(c).contains("满50元"));
		View cola = find(rows, "可乐");
		while (cola.findViewById(R.id.add_count) == null) cola = (View) cola.getParent();
		// One cola added through the compound offer and 添加 raises 36.00 to 38.00, so the offer
		// price is 2.00.
		cola.findViewById(R.id.add_count).performClick();
		tap(rows, "添加");
		assertTrue(screen(c), screen(c).contains("小计:38.00元"));
		// Round one picks 满30减5元 on 38.00 for 33.00. Round two comes after a rice is cut to leave
		// 20.00, and picks 全场通用3元 for 17.00.
		for (String[] pick : new String[][] { { "满30减5元", "总金额:33.00元" }, { "全场通用3元", "总金额:17.00元" } }) {
			rowIn(rows, "优惠券").findViewById(R.id.right_icon).performClick();
			ActivityController<? extends Activity> sel = next();
			View coupons = sel.get().getWindow().getDecorView();
			// At 20.00, below the 30.00 minimum, tapping 满30减5元 only shows a toast and the coupon
			// screen stays open.
			if (pick[0].equals("全场通用3元")) {
				tap(coupons, "满30减5元");
				assertEquals("没有达到该优惠券使用的最低额度", ShadowToast.getTextOfLatestToast());
				assertTrue(!sel.get().isFinishing());
			}
			tap(coupons, pick[0]);
			assertTrue(sel.get().isFinishing());
			// Pausing and resuming the cart makes it redraw with the coupon just chosen.
			cart.pause().resume();
			assertTrue(screen(c), screen(c).contains(pick[1]));
			if (pick[0].equals("满30减5元")) {
				// Cutting a rice gives 38.00 - 18.00 = 20.00, under the coupon's minimum, so the
				// coupon is dropped with a toast and no discount applies.
				rowIn(rows, "宫保鸡丁盖饭").findViewById(R.id.cut_count).performClick();
				assertEquals("已选择的优惠券不符合本次订单优惠标准，请选择其它优惠券", ShadowToast.getTextOfLatestToast());
				assertTrue(screen(c), screen(c).contains("总金额:20.00元"));
			}
		}
		tap(c.getWindow().getDecorView(), "清空");
		// confirm returns the alert's question and taps 确定, which empties the cart.
		assertEquals("清空购物车?", confirm());
		assertTrue(screen(c), screen(c).contains("购物车还是空的"));
		for (int i = 0; i < 3; i++) row(root, "宫保鸡丁盖饭").findViewById(R.id.dinggou).performClick();
		list.get().findViewById(R.id.ok_btn).performClick();
		Activity again = next().get(); // 54.00: 满50元加购凉菜, whose max of 0 sets no cap
		again.findViewById(R.id.use_youhui).performClick();
		until(() -> find(again.getWindow().getDecorView(), "拍黄瓜") != null, 3000);
		// The offer row is found by scrolling and then narrowed to the 拍黄瓜 view, because other
		// rows may hold their own add buttons.
		View cucumber = find(rowIn((ListView) again.findViewById(R.id.gouwuche_list), "拍黄瓜"), "拍黄瓜");
		while (cucumber.findViewById(R.id.add_count) == null) cucumber = (View) cucumber.getParent();
		cucumber.findViewById(R.id.add_count).performClick();
		// The add must take effect, so order_count reads 1.
		assertEquals("1", ((TextView) cucumber.findViewById(R.id.order_count)).getText().toString());
	}

	/** Sets the server replacement's clock, taps the booking row and submits the popup if one opens, or touches outside it. */
	private static boolean book(Activity pay, int hour, int minute, boolean outside) {
		// Today's date at the given hour and minute, with seconds and millis left as now, goes to
		// the stub server through stub.clock and sets which booking times exist.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, hour);
		today.set(Calendar.MINUTE, minute);
		System.setProperty("stub.clock", String.valueOf(today.getTimeInMillis()));
		// Remembers the latest popup so a new one can be told apart. If none appears within 3000
		// ms the method returns false.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		try {
			pay.findViewById(R.id.bottom_layout).performClick();
			if (!until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before, 3000)) return false;
			View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			long t = SystemClock.uptimeMillis();
			// A DOWN at (-10, -10) lies outside the popup's content and is sent to its root view.
			if (outside) popup.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, -10, -10, 0));
			else popup.findViewById(R.id.submit).performClick();
			return true;
		} finally {
			// Clears stub.clock on every return, including the early false, so the fake time does
			// not reach later calls.
			System.clearProperty("stub.clock");
		}
	}

	private static long timers() {
		// Counts live threads whose names start with Timer-, the names java.util.Timer gives its
		// threads by default.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void checkoutWithBookingTimeAndRemarkPaidFromTheBalance() {
		Activity pay = checkout("13800138000", "123456", "鱼香肉丝盖饭").get();
		// 支付宝支付立减1元 is an offer of 1.00 off when paying by that method; it is used in the next
		// test.
		assertTrue(until(() -> screen(pay).contains("支付宝支付立减1元"), 3000));
		assertTrue(screen(pay), screen(pay).contains("天安门-东长安街1号"));
		// At 20:30 no popup opens and the toast says 已过预约时间 (booking time passed).
		assertTrue(!book(pay, 20, 30, false) && "已过预约时间".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(book(pay, 13, 59, false));
		// Booking at 13:59 gives an expected arrival of 14:50.
		assertTrue(screen(pay), screen(pay).contains("预计14:50左右送达"));
		long running = timers();
		assertTrue(book(pay, 14, 25, true)); // the popup's timer ends with it
		// Once the popup closes, the thread count must fall back within 1000 ms to the value taken
		// before it opened.
		assertTrue(until(() -> timers() == running, 1000));
		assertTrue(book(pay, 14, 25, false));
		// Booking at 14:25 moves the arrival to 15:20.
		assertTrue(screen(pay), screen(pay).contains("预计15:20左右送达"));
		((TextView) pay.findViewById(R.id.remark_edt)).setText("少放辣");
		pay.findViewById(R.id.ok_btn).performClick();
		Activity detail = next().get();
		assertEquals(DindanXiangqingActivity.class, detail.getClass());
		assertTrue(until(() -> screen(detail).contains("少放辣"), 3000));
		// The order detail shows the remark, the booked time and balance payment, and the cart is
		// emptied.
		assertTrue(screen(detail), screen(detail).contains("15:20") && screen(detail).contains("余额支付"));
		assertTrue(app().getGouwuCheList().isEmpty());
	}

	@Test
	public void alipayOrderStaysUnpaidThenIsPaidAgainOrCancelled() {
		Activity pay = checkout("13800138000", "123456", "宫保鸡丁盖饭").get();
		pay.findViewById(R.id.zhifubao_zhifu).performClick();
		pay.findViewById(R.id.ok_btn).performClick();
		Activity detail = next().get();
		// Payment fails with code 6001, yet the order detail opens with 18.00 less the 1.00 offer,
		// or 17.00.
		assertEquals("支付失败，错误码是[6001]", ShadowToast.getTextOfLatestToast());
		assertTrue(until(() -> screen(detail).contains("17.00"), 3000));
		// The payment-result screen is built alone and shows the last order as failed, at 17.00.
		ActivityController<ZhifuChonggongTiShiActivity> tip = Robolectric.buildActivity(ZhifuChonggongTiShiActivity.class).setup();
		Activity tishi = tip.get();
		assertTrue(screen(tishi), screen(tishi).contains("支付失败") && screen(tishi).contains("￥17.00元"));
		tishi.findViewById(R.id.goto_pay_btn).performClick();
		// Paying again fails the same way, so the screen still says 支付失败 after 1000 ms.
		pass(1000);
		assertTrue(screen(tishi), screen(tishi).contains("支付失败"));
		tap(tishi.getWindow().getDecorView(), "取消订单");
		assertEquals("确定取消订单？", confirm());
		assertTrue(until(() -> screen(tishi).contains("订单已取消"), 3000));
		// After a pause and a resume, the screen must keep the cancelled state and not return to
		// failed.
		tip.pause().resume();
		assertTrue(screen(tishi), screen(tishi).contains("订单已取消") && !screen(tishi).contains("支付失败"));
	}

	@Test
	public void checkoutRefusesNoAddressShortBalanceWeixinAndOutOfArea() {
		Activity pay = checkout("13900139000", "654321", "鱼香肉丝盖饭").get();
		pay.findViewById(R.id.ok_btn).performClick();
		// The first account has no delivery address, so submitting is refused with an alert.
		assertEquals("请选择送货地址", confirm());
		Status.SECONDACTIVITY_SHOW_VIEW = 0;
		login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800138000", "123456");
		// Adds 13 more of the first cart item, 14 in all, which is a total beyond the second
		// account's balance.
		for (int i = 1; i < 14; i++) app().addIntoGouwuCheCache(app().getGouwuCheList().get(0).getInfo(), 1);
		// Built directly, this checkout screen reads the enlarged cart from AppContext.
		Activity big = Robolectric.buildActivity(JieSuanZhongXinActivity.class).setup().get();
		big.findViewById(R.id.ok_btn).performClick();
		assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
		big.findViewById(R.id.weixin_zhifu).performClick();
		big.findViewById(R.id.ok_btn).performClick();
		assertEquals("未安装微信，请安装后重试", confirm());
		big.findViewById(R.id.address_lay).performClick();
		Activity addresses = next().get();
		until(() -> find(addresses.getWindow().getDecorView(), "外滩-中山东一路") != null, 3000);
		tap(addresses.getWindow().getDecorView(), "外滩-中山东一路");
		big.findViewById(R.id.cash_delay).performClick();
		big.findViewById(R.id.ok_btn).performClick();
		// The 外滩 address lies outside the delivery area, so submitting shows a toast and opens
		// ManageAddressActivity.
		assertTrue(toast("该地址不在配送范围之内", 3000));
		assertEquals(ManageAddressActivity.class, next().get().getClass());
	}

	@Test
	public void cartCountsAndTotalsWithCouponsAndCompoundOffers() {
		AppContext app = app();
		OrderEntity rice = food("101", "宫保鸡丁盖饭", "18.00");
		// The two rice adds merge into one entry of 3. With 2 colas that makes two entries, five
		// items and 3 × 18.00 + 2 × 2.00 = 58.00.
		app.addIntoGouwuCheCache(rice, 1);
		app.addIntoGouwuCheCache(rice, 2);
		OrderEntity cola = food("801", "可乐", "2.00");
		cola.setIs_compound(true);
		cola.setYouhuiTypeId("com1");
		app.addIntoGouwuCheCache(cola, 2);
		assertEquals(2, app.getGouwuCheList().size());
		assertEquals(5, app.getGouWucheAllCount());
		assertEquals(new BigDecimal("58.00"), app.getGouwucheTotalPrice());
		// The cola entry's compound count is 2, its quantity.
		assertEquals(new BigDecimal("2"), app.getCompoundTypeNowSelAnotherCount(app.getGouwuCheList().get(1)));
		YouHuiQuanEntity coupon = new YouHuiQuanEntity();
		coupon.setId("9");
		coupon.setMoney("5.00");
		coupon.setMin_money("60.00");
		// The coupon is changed after it is set, and the totals follow. A 60.00 minimum is above
		// 58.00, so there is no discount. A 30.00 minimum gives 53.00. A 100.00 coupon ends at
		// zero rather than below. Removing the coupon restores 58.00.
		app.setNowUseingYouHuiQuan(coupon);
		assertEquals("1", app.isUseYouHuiQuan());
		assertEquals(new BigDecimal("58.00"), app.getGouwucheTotalPriceWithYouhui());
		coupon.setMin_money("30.00");
		assertEquals(new BigDecimal("53.00"), app.getGouwucheTotalPriceWithYouhui());
		coupon.setMoney("100.00");
		assertEquals(BigDecimal.ZERO, app.getGouwucheTotalPriceWithYouhui());
		app.removeNowUseingYouHuiQuan();
		assertEquals(new BigDecimal("58.00"), app.getGouwucheTotalPriceWithYouhui());
	}
}
