/*
 * Robolectric tests that drive the app's browsing screens against the stub server. They cover
 * handling of a missing or manually chosen location, the home page and its pull-to-refresh, the
 * category screen with its tabs, paging and search, and a food's page with its reviews, share
 * action and spec dialog. Before each test, reset starts the stub server, drops leftovers and
 * dismisses the wait dialog, and settle runs after each test. The position comes from the
 * stub.location system property, which main sets or clears before the main activity is built.
 * Checks wait through until with a timeout instead of asserting at once, so screens have time to
 * fill in.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvetor.rookie.app.AppContext;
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

import stubserver.StubServer;

import static apphost.AppHost.follow;
import static apphost.AppHost.shown;
import static apphost.AppHost.until;
import static com.ixvetor.rookie.app.ui.User.dropLeftovers;
import static com.ixvetor.rookie.app.ui.User.find;
import static com.ixvetor.rookie.app.ui.User.screen;
import static com.ixvetor.rookie.app.ui.User.settle;
import static com.ixvetor.rookie.app.ui.User.start;
import static com.ixvetor.rookie.app.ui.User.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding the kitchen, the home page, the categories and a food, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@After
	public void settleDown() {
		settle();
	}

	/**
	 * Runs before each test in this order: start the stub server, drop leftovers, then dismiss any
	 * wait dialog, so no test begins with an earlier test's dialog showing.
	 */
	@Before
	public void reset() {
		StubServer.start();
		dropLeftovers();
		ToastUtils.missWaitDialog();
	}

	/**
	 * A null position clears the property, which drives the location-failed path; otherwise the
	 * value takes the form latitude,longitude,city,address, as the first test shows. setup() takes
	 * the activity through create, start and resume, so the property must be in place before
	 * building.
	 */
	private static ActivityController<SecondActivity> main(String position) {
		if (position == null) {
			System.clearProperty("stub.location");
		} else {
			System.setProperty("stub.location", position);
		}
		return Robolectric.buildActivity(SecondActivity.class).setup();
	}

	/** A returning user's start: the welcome picture, the server config, then the main screen. */
	private static Activity home() {
		// commit writes the versionName preference synchronously, so it is stored before start
		// runs.
		RuntimeEnvironment.getApplication().getSharedPreferences("guide", 0).edit().putString("versionName", "1.01").commit();
		start();
		Activity main = follow(3000);
		// Fails the start unless 招牌盖饭 reaches the screen within the 5000 ms that shows allows.
		assertTrue(shows(main, "招牌盖饭"));
		return main;
	}

	private static boolean shows(Activity a, String text) {
		// Returns whether the text appeared within 5000 ms instead of throwing, so callers decide
		// how to assert.
		return until(() -> screen(a).contains(text), 5000);
	}

	private static void tap(View root, String text) {
		// Waits up to 5000 ms for the label first, and puts shown(root) in the failure message so
		// a missing label shows what was on screen.
		assertTrue(text + ": " + shown(root), until(() -> find(root, text) != null, 5000));
		User.tap(root, text);
	}

	private static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	/**
	 * Simulates a pull-down at x=100: a DOWN at y=100, ten MOVE events from y=150 to 600 in steps
	 * of 50, then an UP at 600. Event times are t plus the y value, so the gesture spans 600 ms.
	 */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 600; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void withoutPositionTheAppAsksForAPlaceAndOutsideEveryAreaItHasNoKitchen() {
		ActivityController<SecondActivity> main = main(null);
		// With no position, the main screen reports 定位失败 (location failed) by toast and then opens
		// SelPositionActivity.
		assertTrue(toast("定位失败", 5000));
		Activity sel = follow(1000);
		assertEquals(SelPositionActivity.class, sel.getClass());
		// Main is paused while the place screen works and resumed afterwards, so its resume step
		// runs after the new position is set.
		main.pause();
		// The property is set only now, so that the current-location tap receives a position. This
		// place has no delivery store, as the 暂无配送门店 check below expects.
		System.setProperty("stub.location", "23.13,113.33,广州市,广州市天河区天河路208号");
		tap(sel, "定位到当前位置");
		main.resume();
		assertTrue(shows(main.get(), "广州市天河区天河路208号"));
		assertTrue(shows(main.get(), "当前位置暂无配送门店"));
		// isLocationOK stays false even though a position and an address were found, because no
		// kitchen serves the place.
		assertFalse(((AppContext) sel.getApplication()).isLocationOK);
	}

	@Test
	public void placeChosenByHandFindsItsKitchen() {
		ActivityController<SecondActivity> main = main(null);
		Activity sel = follow(3000);
		main.pause();
		sel.findViewById(R.id.title).performClick();
		tap(sel, "上海");
		AutoCompleteTextView input = (AutoCompleteTextView) sel.findViewById(R.id.et_input_content);
		input.setText("广场");
		// The autocomplete offers three suggestions for 广场, while the search below narrows to one,
		// so suggestions and search differ in scope.
		assertTrue(until(() -> input.getAdapter() != null && input.getAdapter().getCount() == 3, 5000));
		sel.findViewById(R.id.tv_search).performClick();
		// the search keeps to the city picked: 人民广场 only, not Beijing's 天安门广场 and 中关村广场
		assertTrue(until(() -> ((ListView) sel.findViewById(R.id.lv_positions)).getCount() == 1, 5000));
		tap(sel, "人民广场");
		// Picking a place finishes SelPositionActivity at once.
		assertTrue(sel.isFinishing());
		main.resume();
		assertTrue(shows(main.get(), "人民广场"));
		assertTrue(shows(main.get(), "面食"));
		// The chosen place sets AppContext.kid to "2", and main then shows that kitchen's 面食.
		assertEquals("2", ((AppContext) sel.getApplication()).kid);
	}

	@Test
	public void emptyPlaceSearchIsRefused() {
		// Built alone without main, since only the empty-input check is exercised.
		Activity sel = Robolectric.buildActivity(SelPositionActivity.class).setup().get();
		sel.findViewById(R.id.tv_search).performClick();
		assertTrue(toast("请输入要搜索的区域", 5000));
	}

	@Test
	public void homePageShowsServerDataAndRefreshes() {
		Activity main = home();
		String screen = screen(main);
		assertTrue(screen, screen.contains("超市 | 优惠券 | 积分商城 | 账户余额"));
		// The banner pager and the grid must each hold exactly two items.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.myvp)).getAdapter().getCount());
		assertEquals(2, ((GridView) main.findViewById(R.id.gridview)).getCount());
		// The hint belongs to the list's refresh header and is read after the pull, first for the
		// loading state and then for the idle text.
		TextView hint = (TextView) main.findViewById(R.id.xlistview_header_hint_textview);
		pull(main.findViewById(R.id.listView));
		// Read right after the pull, before the reload ends, so it must still say 正在加载 (loading).
		// The wait that follows expects 下拉刷新 once the header resets.
		assertEquals("正在加载...", hint.getText().toString());
		assertTrue(until(() -> "下拉刷新".equals(hint.getText().toString()), 5000));
	}

	@Test
	public void allOfAHotGroupOpensItsCategoryAndSearchFindsFoods() {
		Activity main = home();
		((ListView) main.findViewById(R.id.listView)).setSelection(3);
		assertTrue(shows(main, "家常小炒"));
		((View) find(main.getWindow().getDecorView(), "家常小炒").getParent()).findViewById(R.id.all_txt).performClick();
		Activity cat = follow(1000);
		ListView foods = (ListView) cat.findViewById(R.id.yulan_list);
		assertTrue(shows(cat, "番茄炒蛋"));
		// The category opens on 家常小炒, whose list must not yet include 招牌盖饭's 宫保鸡丁盖饭.
		assertFalse(shown(foods).contains("宫保鸡丁盖饭"));
		tap(cat, "招牌盖饭");
		assertTrue(shows(cat, "宫保鸡丁盖饭"));
		int n = foods.getCount();
		// Clicking load-more and then comparing counts checks that a fully loaded category gains
		// no rows. The until with a false condition serves only as a fixed 300 ms wait.
		cat.findViewById(R.id.xlistview_footer_content).performClick();
		until(() -> false, 300);
		assertEquals(n, foods.getCount());
		tap(cat, "家常小炒");
		tap(cat, "饮品");
		assertTrue(shows(cat, "珍珠奶茶"));
		// Returning to 家常小炒 after 饮品 must replace the drinks, not append to them.
		tap(cat, "家常小炒");
		assertTrue(shows(cat, "番茄炒蛋"));
		assertFalse(shown(foods), shown(foods).contains("珍珠奶茶"));
		((EditText) cat.findViewById(R.id.edt_searchinfo)).setText("炒");
		cat.findViewById(R.id.btn_search).performClick();
		assertTrue(shows(cat, "搜索结果"));
		// Searching 炒 matches 番茄炒蛋 but not 宫保鸡丁盖饭, whose name lacks 炒.
		assertTrue(shown(foods), shown(foods).contains("番茄炒蛋") && !shown(foods).contains("宫保鸡丁盖饭"));
		// 全部分类 leaves search mode: categories and foods return and the 搜索结果 title goes away.
		tap(cat, "全部分类");
		assertTrue(shows(cat, "饮品") && shows(cat, "麻婆豆腐"));
		assertFalse(screen(cat), screen(cat).contains("搜索结果"));
	}

	@Test
	public void emptyOrUnknownSearchFindsNothing() {
		// Built directly, so only the two refusals are checked: empty input first, then a name the
		// stub data lacks.
		Activity cat = Robolectric.buildActivity(QuanbuFenleiActivity.class).setup().get();
		cat.findViewById(R.id.btn_search).performClick();
		assertTrue(toast("请输入要搜索的商品", 5000));
		((EditText) cat.findViewById(R.id.edt_searchinfo)).setText("披萨");
		cat.findViewById(R.id.btn_search).performClick();
		assertTrue(toast("商品不存在", 5000));
	}

	@Test
	public void foodShowsItsDetailReviewsAndShares() {
		Activity main = home();
		main.findViewById(R.id.left_pic).performClick();
		Activity food = follow(1000);
		assertTrue(shows(food, "宫保鸡丁盖饭 大份 | ￥18.00"));
		assertTrue(shows(food, "4000000000"));
		food.findViewById(R.id.ok_btn).performClick();
		// The expected outcome of sharing here is the 分享不可用 (share unavailable) toast.
		assertTrue(toast("分享不可用：分享", 5000));
		tap(food, "商品详情");
		// The detail page opens as a further activity whose url extra ends with the food's id,
		// 101.
		assertTrue(follow(1000).getIntent().getStringExtra("url").endsWith("food.html?id=101"));
		tap(food, "商品评价");
		Activity reviews = follow(1000);
		assertTrue(shows(reviews, "很好吃"));
		View review = find(reviews.getWindow().getDecorView(), "分量足"); // 李四's 4
		while (review.findViewById(R.id.pingjia_score) == null) review = (View) review.getParent();
		assertTrue(shown(review), shown(review).contains("李四"));
		// A score of 4 shows as the fourth star drawn from pingjia and the fifth star from some
		// other drawable.
		assertEquals(R.drawable.pingjia, shadowOf(((ImageView) review.findViewById(R.id.fourth_star)).getDrawable()).getCreatedFromResId());
		assertNotEquals(R.drawable.pingjia, shadowOf(((ImageView) review.findViewById(R.id.five_star)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void specChoiceFetchesTheChosenVariant() {
		((AppContext) RuntimeEnvironment.getApplication()).kid = "1";
		Activity cat = Robolectric.buildActivity(QuanbuFenleiActivity.class).setup().get();
		tap(cat, "饮品");
		tap(cat, "珍珠奶茶");
		Activity food = follow(1000);
		tap(food, "选择规格");
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		tap(dialog, "大杯");
		// Choosing 大杯 makes the dialog show the variant 珍珠奶茶(大杯/冰) at 13.00. The food page takes
		// that price after 确定.
		assertTrue(until(() -> shown(dialog).contains("珍珠奶茶(大杯/冰) | ￥13.00"), 5000));
		tap(dialog, "确定");
		assertTrue(shows(food, "￥13.00"));
	}
}
