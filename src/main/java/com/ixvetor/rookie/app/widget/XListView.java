/*
 * Adds a pull-down header and a pull-up or tap footer to a ListView. The header is measured once
 * and hidden by negative top padding; dragging at the top grows it, and releasing beyond its full
 * height calls onRefresh and holds it open. Dragging at the bottom adds to footerPull, and
 * releasing past the threshold, or tapping the footer, calls onLoadMore. The owner must call
 * stopRefresh or stopLoadMore when its work ends, because both stay busy until then.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevel.takeout.R;

/** ListView with pull-down refresh and pull-up or click load-more. */
public class XListView extends ListView {

	/**
	 * Finger travel is divided by this, so a 90 px drag moves the header 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Scaled upward drag, in pixels, that must be exceeded before a release loads more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means there is no reference position yet; the next event sets it.
	 */
	private float lastY = -1;
	private IXListViewListener listViewListener;

	private View headerView, headerArrow, headerProgress;
	private TextView headerHint, headerTime;
	/**
	 * headerHeight is the measured full height; headerVisibleHeight is how much currently shows
	 * and is never below 0.
	 */
	private int headerHeight, headerVisibleHeight;
	private boolean enablePullRefresh = true, pullRefreshing;

	private View footerContent, footerProgress;
	private TextView footerHint;
	/**
	 * Accumulated upward drag while the last row is on screen; reset to 0 on release.
	 */
	private int footerPull;
	private boolean enablePullLoad = true, pullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}

	private void intiUi(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.xlistview_header, this, false);
		headerArrow = headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		// Measured unconstrained before layout so the full height is known for the padding and for
		// the ready threshold.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		setHeaderVisibleHeight(0);
		setHeaderState(R.string.xlistview_header_hint_normal);
		// Added as not selectable, so taps on the header do nothing.
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		setFooterState(R.string.xlistview_footer_hint_normal);
		footerContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Disabling hides only the footer's content; the footer view itself stays in the list.
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public boolean isEnablePullLoad() {
		return enablePullLoad;
	}

	public void stopRefresh() {
		pullRefreshing = false;
		// Collapses the header at once, without animation.
		setHeaderVisibleHeight(0);
		setHeaderState(R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore() {
		pullLoading = false;
		setFooterState(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		listViewListener = listener;
	}

	// The header is shown partly by a negative top padding: visible height 0 hides it.
	private void setHeaderVisibleHeight(int height) {
		headerVisibleHeight = Math.max(0, height);
		headerView.setPadding(0, headerVisibleHeight - headerHeight, 0, 0);
	}

	private void setHeaderState(int hint) {
		// Three states: normal shows the arrow, ready turns it by 180 degrees, loading swaps it
		// for the progress bar.
		boolean loading = hint == R.string.xlistview_header_hint_loading;
		headerArrow.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		headerArrow.setRotation(hint == R.string.xlistview_header_hint_ready ? 180 : 0);
		headerProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(hint);
	}

	// hint 0 is the loading state: the progress bar instead of the text.
	private void setFooterState(int hint) {
		footerProgress.setVisibility(hint == 0 ? View.VISIBLE : View.INVISIBLE);
		footerHint.setVisibility(hint == 0 ? View.INVISIBLE : View.VISIBLE);
		if (hint != 0)
			footerHint.setText(hint);
	}

	private void startLoadMore() {
		// Blocks a second call while a load is running, whether the call came from a tap or from a
		// release.
		if (enablePullLoad && !pullLoading) {
			pullLoading = true;
			setFooterState(0);
			if (listViewListener != null)
				listViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1)
			lastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = (ev.getRawY() - lastY) / OFFSET_RADIO;
			lastY = ev.getRawY();
			// The header is resized only at the top of the list and only when it is already open
			// or the finger moves down; moving up can shrink it back to 0.
			if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
					&& (headerVisibleHeight > 0 || deltaY > 0)) {
				setHeaderVisibleHeight(headerVisibleHeight + (int) deltaY);
				setHeaderState(headerVisibleHeight > headerHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps the list pinned to its first row while the header grows.
				setSelection(0);
			} else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1
					&& (footerPull > 0 || deltaY < 0)) {
				// The count includes header and footer, so the footer row must be on screen.
				// Upward motion gives a negative deltaY, so subtracting adds to footerPull: three
				// moves of -20 give 60, above 50, and the hint switches to ready.
				footerPull = Math.max(0, footerPull - (int) deltaY);
				setFooterState(footerPull > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			// Every other action, up and cancel included, ends the gesture and clears the
			// reference position.
			lastY = -1;
			if (headerVisibleHeight > 0 && !pullRefreshing) {
				// A release past full height starts a refresh; a release short of it just closes
				// the header.
				if (headerVisibleHeight > headerHeight) {
					pullRefreshing = true;
					setHeaderState(R.string.xlistview_header_hint_loading);
					if (listViewListener != null)
						listViewListener.onRefresh();
				}
				// onRefresh may already have stopped the refresh.
				setHeaderVisibleHeight(pullRefreshing ? headerHeight : 0);
			}
			if (footerPull > 0) {
				// The hint returns to normal first; startLoadMore then switches it to loading if
				// the pull passed the threshold.
				setFooterState(R.string.xlistview_footer_hint_normal);
				if (footerPull > PULL_LOAD_MORE_DELTA)
					startLoadMore();
				footerPull = 0;
			}
			break;
		}
		// The event is still passed on so the list scrolls and handles clicks as usual.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
