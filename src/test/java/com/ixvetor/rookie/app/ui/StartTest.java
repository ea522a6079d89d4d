package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.rallevel.takeout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static apphost.AppHost.follow;
import static apphost.AppHost.launch;
import static apphost.AppHost.shown;
import static apphost.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsGuideThenMainScreenWithTheHomePage() {
		System.setProperty("stub.location", "39.91,116.40,北京市,北京市东城区王府井大街1号");
		Activity splash = launch();
		ViewPager guide = (ViewPager) splash.findViewById(R.id.viewPager);
		assertTrue(guide.isShown());
		guide.setCurrentItem(2);
		until(() -> false, 100);
		View enter = guide.getChildAt(guide.getChildCount() - 1).findViewById(R.id.inapp_btn);
		assertTrue(enter.isShown());
		enter.performClick();
		Activity main = follow(3000);
		assertEquals(SecondActivity.class, main.getClass());
		assertTrue(until(() -> shown(main.getWindow().getDecorView()).contains("招牌盖饭"), 5000));
		String screen = shown(main.getWindow().getDecorView());
		assertTrue(screen, screen.startsWith("北京市东城区王府井大街1号 | 超市 | 优惠券 | 积分商城 | 账户余额"));
		assertTrue(screen, screen.endsWith("优惠活动 | 预览菜单 | 购物车 | 我的 | "));
	}
}
