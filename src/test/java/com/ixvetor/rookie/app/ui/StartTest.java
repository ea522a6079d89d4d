/*
 * Checks the launch path from the manifest's launcher: the guide pager, shown or hidden by the
 * version last stored under guide; the welcome picture and server config that the first launch
 * fetches and the next launch shows; and the update the main screen offers and downloads. Each
 * launch goes through AppHost.launch, which also starts StubServer.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.utils.StorePathUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.rallevel.takeout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

import static apphost.AppHost.follow;
import static apphost.AppHost.launch;
import static apphost.AppHost.until;
import static com.ixvetor.rookie.app.ui.User.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsGuideThenMainScreenWithTheHomePage() {
		// Sets the position the app is told it is at, as lat,lon,city,address; the address is what
		// the home header then shows first.
		System.setProperty("stub.location", "39.91,116.40,北京市,北京市东城区王府井大街1号");
		Activity splash = launch();
		ViewPager guide = (ViewPager) splash.findViewById(R.id.viewPager);
		assertTrue(guide.isShown());
		guide.setCurrentItem(2);
		// A condition that never holds just lets 100 ms pass, so the pager lays out its last page.
		until(() -> false, 100);
		// The last child is taken as the last page, the one carrying the enter button.
		View enter = guide.getChildAt(guide.getChildCount() - 1).findViewById(R.id.inapp_btn);
		assertTrue(enter.isShown());
		enter.performClick();
		Activity main = follow(3000);
		assertEquals(SecondActivity.class, main.getClass());
		assertTrue(until(() -> screen(main).contains("招牌盖饭"), 5000));
		String screen = screen(main);
		assertTrue(screen, screen.startsWith("北京市东城区王府井大街1号 | 超市 | 优惠券 | 积分商城 | 账户余额"));
		assertTrue(screen, screen.endsWith("优惠活动 | 预览菜单 | 购物车 | 我的 | "));
	}

	@Test
	public void welcomeSetsTheConfigAndItsPictureShowsAtTheNextStart() {
		Activity first = launch();
		AppContext app = (AppContext) first.getApplication();
		File pic = new File(StorePathUtils.getDiskCacheDir(first, SplashActivity.APP_SAVE_PATH) + SplashActivity.WELCOME_PIC_NAME);
		// The first launch fetches both the welcome picture, written to the cache file, and the
		// server config; both must arrive before the next start.
		assertTrue(until(() -> pic.length() > 0 && BitmapFactory.decodeFile(pic.getPath()) != null && "4000000000".equals(app.getServerConfig().getTel()), 5000));
		// read before the next start, whose own download rewrites the file
		int width = BitmapFactory.decodeFile(pic.getPath()).getWidth();
		Activity next = launch();
		// The second launch skips the guide, and its splash background must be the cached picture,
		// compared by width.
		assertFalse(next.findViewById(R.id.viewPager).isShown());
		Bitmap shown = ((BitmapDrawable) next.findViewById(R.id.img).getBackground()).getBitmap();
		assertEquals(width, shown.getWidth());
		assertEquals(SecondActivity.class, follow(3000).getClass());
	}

	@Test
	public void guideShowsOnlyForAVersionNewerThanTheLastShown() {
		SharedPreferences guide = RuntimeEnvironment.getApplication().getSharedPreferences("guide", 0);
		for (String last : new String[] { "1.00", "1.01", "1.1" }) {
			guide.edit().putString("versionName", last).commit();
			// Per stored version: 1.00 shows the guide, while 1.01 and 1.1 hide it.
			assertEquals(last, "1.00".equals(last), launch().findViewById(R.id.viewPager).isShown());
		}
	}

	@Test
	public void newerVersionOnTheServerIsOfferedAndDownloaded() {
		ToastUtils.missAlertDialog();
		System.setProperty("stub.location", "39.91,116.40,北京市,北京市东城区王府井大街1号");
		StubServer.start();
		// SecondActivity is built directly, skipping splash and guide, and offers the update once
		// the server answers.
		Activity main = Robolectric.buildActivity(SecondActivity.class).setup().get();
		assertTrue(until(() -> ShadowDialog.getLatestDialog() != null, 5000));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(screen(offer).contains("发现新版本,建议立即更新"));
		offer.findViewById(R.id.confirm_btn).performClick();
		assertTrue(until(main::isFinishing, 5000));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent must point at the downloaded file, checked by its full length of 161
		// bytes.
		assertEquals(161, new File(install.getData().getPath()).length());
	}
}
