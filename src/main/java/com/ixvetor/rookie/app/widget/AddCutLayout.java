/*
 * A quantity stepper made of a plus image, a minus image and a count text inflated from
 * widget_order_add_cut. A plus tap adds one to the number in the text and a minus tap takes one
 * away. Both go through setCount, which writes the text, re-checks the two limits and tells the
 * CountChangeListener. Each limit is compared with the text as a string. When the text equals the
 * lower limit the minus image loses its click listener, and when it equals the upper limit a plus
 * tap can only show an optional toast. Icons turn gray only when cutPicNeedChange is set.
 */
package com.ixvetor.rookie.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.utils.ToastUtils;

public class AddCutLayout extends LinearLayout {
	private ImageView addImg;
	private ImageView cutImg;
	private TextView count;
	private CountChangeListener listener;
	public OnTextChange onTextChange;
	private Context context;
	/**
	 * Turns on the gray and normal icon swaps for both the plus and the minus image, not only the
	 * minus one.
	 */
	private boolean cutPicNeedChange = false;
	/**
	 * Matched against the count text with String.equals, so "01" does not match "1"; the minus tap
	 * also parses it as an integer to decide when to report countCutToZero.
	 */
	private String cutPicNeedChangeVal = "1";// 购买数量=1时，减号图标变灰
	private String plusPicNeedChangeVal = "1000";// 购买数量=1000时，加号图标变灰
	private String cannotAddInfo = "";
	private boolean isNeedShowCannotAddInfo = false;

	public AddCutLayout(Context context) {
		super(context);
		initUi(context);
	}

	public AddCutLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUi(context);
	}

	@SuppressLint("NewApi")
	public AddCutLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUi(context);
	}

	public void setNeedShowCannotAddInfo(boolean isNeedShowCannotAddInfo) {
		this.isNeedShowCannotAddInfo = isNeedShowCannotAddInfo;
	}

	public void setCannotAddInfo(String cannotAddInfo) {
		this.cannotAddInfo = cannotAddInfo;
	}

	public String getPlusPicNeedChangeVal() {
		return plusPicNeedChangeVal;
	}

	public void setPlusPicNeedChangeVal(String plusPicNeedChangeVal) {
		this.plusPicNeedChangeVal = plusPicNeedChangeVal;
	}

	public void setCutPicNeedChangeVal(String cutPicNeedChangeVal) {
		this.cutPicNeedChangeVal = cutPicNeedChangeVal;
	}

	public boolean isCutPicNeedChange() {
		return cutPicNeedChange;
	}

	public void setCutPicNeedChange(boolean cutPicNeedChange) {
		this.cutPicNeedChange = cutPicNeedChange;
	}

	// 初始化视图
	private void initUi(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.widget_order_add_cut, this);
		// findViews must run first, because setClickListener reads cutImg's layout params and
		// attaches listeners to both images.
		findViews();
		setClickListener();
	}

	private void setClickListener() {
		count = (TextView) findViewById(R.id.order_count);
		// The count text gets the very same LayoutParams object as the minus image, so both take
		// the same size.
		count.setLayoutParams(cutImg.getLayoutParams());
		setAddListener();
		setCutListener();
	}

	private void setAddListener() {
		addImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text must be a plain integer or Integer.valueOf throws
				// NumberFormatException; countAdd fires before the new value is written, while
				// countDel fires after it.
				Integer countAdd = Integer.valueOf(count.getText().toString()) + 1;
				if (listener != null)
					listener.countAdd();
				setCount(String.valueOf(countAdd));
			}
		});
	}

	private void setCutListener() {
		cutImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer countCut = Integer.valueOf(count.getText().toString()) - 1;
				// With lower limit "1", text "2" gives 1, which is not below 1, so the text
				// becomes "1" and the minus listener is removed; text "1" written by setZeroCount
				// while the listener is still attached gives 0 and reports countCutToZero, leaving
				// the text unchanged.
				if (countCut < Integer.valueOf(cutPicNeedChangeVal)) {
					if (listener != null)
						listener.countCutToZero();
				} else {
					setCount(String.valueOf(countCut));
					if (listener != null)
						listener.countDel();
				}
			}
		});
	}

	private void findViews() {
		addImg = (ImageView) findViewById(R.id.add_count);
		cutImg = (ImageView) findViewById(R.id.cut_count);
	}

	public void setCountClickListener(OnClickListener l) {
		count.setOnClickListener(l);
	}

	public void setOnTextChange(OnTextChange onTextChange) {
		this.onTextChange = onTextChange;
	}

	public void setCount(String count) {
		this.count.setText(count);
		setAddCutPicStatus(count);
		if (listener != null)
			listener.countChange(count);
	}

	public void setAddCutPicStatus(String count) {
		// 判断购买数量是否应该改变加减号图标
		if (cutPicNeedChangeVal.equals(count)) {
			// With no listener, minus taps do nothing at the lower limit.
			cutImg.setOnClickListener(null);
			if (cutPicNeedChange)
				cutImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_cut_gray));
		}else {
			setCutListener();
			if (cutPicNeedChange)
				cutImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_cut));
		}
		if (plusPicNeedChangeVal.equals(count)) {
			// At the upper limit a plus tap no longer counts and can only show cannotAddInfo.
			setAddNoCanAddListener();
			if (cutPicNeedChange)
				addImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_add_gray));
		}else {
			setAddListener();
			if (cutPicNeedChange)
				addImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_add));
		}
	}

	/**
	 * Re-checks only the plus side against the text already shown, for example after
	 * setPlusPicNeedChangeVal, and does not notify the listener.
	 */
	public void notifyAddPic() {
		// 判断购买数量是否应该改变加减号图标
		if (plusPicNeedChangeVal.equals(count.getText().toString())) {
			setAddNoCanAddListener();
			if (cutPicNeedChange)
				addImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_add_gray));
		}else {
			setAddListener();
			if (cutPicNeedChange)
				addImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_add));
		}
	}

	/**
	 * Writes the text only, with no limit check, icon change or countChange callback.
	 */
	public void setZeroCount(String count) {
		this.count.setText(count);
	}

	public String getCount() {
		return count.getText().toString();
	}

	public void setCountChangeListener(CountChangeListener listener) {
		this.listener = listener;
	}

	public interface CountChangeListener {
		void countAdd();

		void countChange(String count);

		void countDel();

		void countCutToZero();
	}

	public interface OnTextChange {
		void textChange(String text);
	}

	/**
	 * 2000 is passed to ToastUtils as the display time; nothing is shown unless
	 * setNeedShowCannotAddInfo(true) was called.
	 */
	private void setAddNoCanAddListener() {
		addImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNeedShowCannotAddInfo)
					ToastUtils.showToast(context, cannotAddInfo, 2000);
			}
		});
	}
}
