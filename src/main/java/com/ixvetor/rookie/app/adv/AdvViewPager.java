/*
 * Runs an auto-scrolling banner. start installs a GuidePagerAdapter over the views, builds one dot
 * per view and keeps the dots in step with the selected page. With two or more views it also runs
 * a Timer that advances one page every scrollTime ms and wraps back to the first. Calling start
 * again cancels the previous timer first.
 */
package com.ixvetor.rookie.app.adv;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvetor.rookie.app.adapter.GuidePagerAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home banner: pages over the given views with one dot each, advancing every scrollTime ms.
 */
public class AdvViewPager extends ViewPager {

	private Timer timer;

	public AdvViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start(final Activity activity, final List<View> views, int scrollTime,
			final LinearLayout dotLay, int dotLayoutId, final int dotId, final int focusedId,
			final int normalId) {
		if (timer != null)
			timer.cancel();
		setAdapter(new GuidePagerAdapter(activity, views));
		dotLay.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			View dot = LayoutInflater.from(activity).inflate(dotLayoutId, null);
			dot.findViewById(dotId).setBackgroundResource(i == 0 ? focusedId : normalId);
			dotLay.addView(dot);
		}
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dotLay.getChildCount(); i++) {
					dotLay.getChildAt(i).findViewById(dotId).setBackgroundResource(i == position ? focusedId : normalId);
				}
			}
		});
		if (views.size() < 2)
			return;
		// The task cancels its own timer through this local, which stays correct after a later
		// start replaces the field; it stops once the activity is finishing.
		final Timer nowTimer = new Timer();
		timer = nowTimer;
		nowTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					nowTimer.cancel();
					return;
				}
				// Timer tasks run on a background thread, so the page change is posted to the UI
				// thread; with 3 views, page 2 wraps to 0.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setCurrentItem((getCurrentItem() + 1) % views.size());
					}
				});
			}
		}, scrollTime, scrollTime);
	}
}
