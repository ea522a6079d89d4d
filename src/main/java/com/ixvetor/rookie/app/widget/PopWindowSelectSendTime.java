/*
 * A popup with hour and minute wheels for picking a delivery time after a given server time. The
 * server time plus one hour is kept in cal, and a Timer moves it forward one minute every six
 * seconds until the popup is dismissed. The hour wheel runs from cal's hour, but not before 10, up
 * to 20. The minute wheel offers ten-minute slots from 00 to 50, cut down to the slot holding
 * cal's minute and later ones when the chosen hour equals cal's hour. Submit passes "hour:minute"
 * to the SubMitListener and closes the popup.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.wheel.widget.NumericWheelAdapter;
import com.ixvetor.rookie.wheel.widget.OnWheelChangedListener;
import com.ixvetor.rookie.wheel.widget.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// 选择送达时间的popwindow
public class PopWindowSelectSendTime extends PopupWindow {
	private Button btn_cancel, btn_submit;
	private View mMenuView;
	private ViewFlipper viewfipper;
	private SubMitListener subMitListener;
	private Context mContext;
	private WheelView hourWheel, minuteWheel;
	private DateNumericAdapter hourAdapter, minuteAdapter;
	private Calendar cal;
	private Timer timer;
	/**
	 * The earliest hour offered; when cal's hour is earlier, the wheel starts at this hour with
	 * every slot open.
	 */
	private static final int SendStartTime = 10;

	private void setNowServerTime(String time) {
		// The time must match yyyy-MM-dd HH:mm:ss; on a parse failure stringToDate returns null.
		Date date = stringToDate(time, "yyyy-MM-dd HH:mm:ss");
		cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar is lenient by default, so the extra 60 minutes roll into the hour: 09:35
		// becomes MINUTE 95, read back as 10:35.
		cal.set(Calendar.MINUTE, (cal.get(Calendar.MINUTE) + 60)); // 初始+1小时！
		startTimeChangTimer();
	}

	private void startTimeChangTimer() {
		timer = new Timer();
		// The task runs on the Timer's own background thread, first after 6000 ms and then every
		// 6000 ms; it changes cal only, and the wheels see the new time at the next updateMinutes.
		timer.schedule(new TimerTask() {
			public void run() {
				cal.set(Calendar.MINUTE, (cal.get(Calendar.MINUTE) + 1)); // 累加1分钟！
			}
		}, 6000, 6000);
	}

	private void stopTimeChangTimer() {
		timer.cancel();
	}

	@Override
	public void dismiss() {
		// Also reached by an outside touch or the back key, not only by the two buttons.
		stopTimeChangTimer();
		super.dismiss();
	}

	public Date stringToDate(String dateStr, String formatStr) {
		DateFormat sdf = new SimpleDateFormat(formatStr);
		Date date = null;
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public PopWindowSelectSendTime(final Context context, String time) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow_select_sendtime, null);
		viewfipper = new ViewFlipper(context);
		viewfipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// This must come before the wheels are filled, because the hour and minute lists below are
		// read from cal.
		setNowServerTime(time);

		hourWheel = (WheelView) mMenuView.findViewById(R.id.month);
		minuteWheel = (WheelView) mMenuView.findViewById(R.id.day);
		btn_submit = (Button) mMenuView.findViewById(R.id.submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (subMitListener != null) {
					// 小时和分钟都选择才取值，
					if (null == minuteAdapter.getItemText(minuteWheel.getCurrentItem())) {
						updateMinutes();
						return;
					} else {
						// Example: hour 14 and slot 30 give "14:30".
						subMitListener.myClick(hourAdapter.getItemText(hourWheel.getCurrentItem()) + ":"
								+ minuteAdapter.getItemText(minuteWheel.getCurrentItem()));
					}
				}
				// With no listener set, the popup still closes, just without a callback.
				stopTimeChangTimer();
				dismiss();
			}
		});

		btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopTimeChangTimer();
				dismiss();
			}
		});

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateMinutes();
			}
		};
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minut = cal.get(Calendar.MINUTE);
		List<String> minusList = new ArrayList<String>();
		if (hour < SendStartTime) {// 小于第一个小时，则起送时间就是10点钟起
			hour = SendStartTime;
			minusList.add("00");
			minusList.add("10");
			minusList.add("20");
			minusList.add("30");
			minusList.add("40");
			minusList.add("50");
		} else {
			// Example: cal at 14:25 gets hours 14 to 20 and slots 20, 30, 40, 50.
			getMinusList(minut, minusList);
		}
		List<String> hourList = new ArrayList<String>();
		// The bound 21 makes 20 the last hour, matching the adapter's maximum.
		for (int i = hour; i < 21; i++) {
			hourList.add(i + "");
		}
		hourAdapter = new DateNumericAdapter(context, hour, 20, hour);
		hourAdapter.setValues(hourList);
		hourWheel.setViewAdapter(hourAdapter);
		hourWheel.addChangingListener(listener);

		minuteAdapter = new DateNumericAdapter(context, 0, 50, 0);
		minuteAdapter.setValues(minusList);
		minuteWheel.setViewAdapter(minuteAdapter);

		// Rebuilds the minute wheel against the hour now on the wheel, so both wheels agree before
		// the popup shows.
		updateMinutes();

		viewfipper.addView(mMenuView);
		// The interval is 100 minutes in milliseconds; flipping starts in showAtLocation.
		viewfipper.setFlipInterval(100 * 60 * 1000);
		// 设置PopupWindow的View
		this.setContentView(viewfipper);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		update();
	}

	/**
	 * Adds the current ten-minute slot and every later one, then sorts them ascending. String
	 * order works because every slot has two digits. Minute 25 gives 20, 30, 40, 50; minutes 55
	 * and 59 give 50.
	 */
	private void getMinusList(int minut, List<String> minusList) {
		// Calendar minutes run from 0 to 59, so for them the outer check always passes; each
		// nested test adds one earlier slot.
		if (minut < 60) {
			minusList.add("50");
			if (minut < 50) {
				minusList.add("40");
				if (minut < 40) {
					minusList.add("30");
					if (minut < 30) {
						minusList.add("20");
						if (minut < 20) {
							minusList.add("10");
							if (minut < 10) {
								minusList.add("00");
							}
						}
					}
				}
			}
		}
		// Slots are added from 50 downward, so sorting puts the earliest first, and it becomes
		// item 0 of the wheel.
		Collections.sort(minusList, new Comparator<String>() {
			public int compare(String b1, String b2) {
				return b1.compareTo(b2);
			}
		});
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		viewfipper.startFlipping();
	}

	private void updateMinutes() {
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minut = cal.get(Calendar.MINUTE);

		List<String> minusList = new ArrayList<String>();
		int nowSelHour = 0;
		// An empty text leaves nowSelHour at 0, which falls into the rebuild branch below.
		String nowSelHourStr = hourAdapter.getItemText(hourWheel.getCurrentItem()).toString();
		if (!StringUtils.isEmpty(nowSelHourStr)) {
			nowSelHour = Integer.valueOf(nowSelHourStr);
		}
		// A chosen hour later than cal's opens all six slots, as when cal is before 10 and the
		// wheel starts at 10; the same hour keeps only the current and later slots.
		if (nowSelHour > hour) {
			minusList.add("00");
			minusList.add("10");
			minusList.add("20");
			minusList.add("30");
			minusList.add("40");
			minusList.add("50");
		} else if (nowSelHour == hour) {
			getMinusList(minut, minusList);
		} else {
			// The clock has passed the chosen hour, for example when the timer moves cal from
			// 14:59 to 15:00 while 14 is chosen; the hour wheel is rebuilt from cal's hour and the
			// method calls itself to fill the minutes against it.
			if (hour < SendStartTime) {
				hour = SendStartTime;
			}
			List<String> hourList = new ArrayList<String>();
			for (int i = hour; i < 21; i++) {
				hourList.add(i + "");
			}
			getMinusList(minut, minusList);
			hourAdapter = new DateNumericAdapter(mContext, hour, 20, hour);
			hourAdapter.setValues(hourList);
			hourWheel.setViewAdapter(hourAdapter);
			updateMinutes();
			return;
		}

		if (minusList.isEmpty()) {
			updateMinutes();
		} else {
			minuteAdapter = new DateNumericAdapter(mContext, 0, 50, 0);
			minuteAdapter.setValues(minusList);
			minuteWheel.setViewAdapter(minuteAdapter);
			// The second argument, true, animates the scroll to the earliest slot.
			minuteWheel.setCurrentItem(0, true);// 设置当前项为第一项
		}
	}

	/**
	 * A wheel adapter over the given range, drawn at text size 24 in sans-serif.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		int currentItem;
		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(24);
		}

		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		public CharSequence getItemText(int index) {
			// currentItem records the last index asked for, which can be any item the wheel draws,
			// not only the selected one.
			this.currentItem = index;
			return super.getItemText(index);
		}
	}

	public void setSubMitListener(SubMitListener listener) {
		this.subMitListener = listener;
	}

	// 以回调形式开放给调用者接口
	public interface SubMitListener {
		/**
		 * Receives the picked time as the hour, a colon and the two-digit minute slot.
		 */
		public void myClick(String time);
	}
}
