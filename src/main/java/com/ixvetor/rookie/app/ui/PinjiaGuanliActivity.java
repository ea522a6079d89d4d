/*
 * Lists orders awaiting review in a pull-to-refresh list, filtered by the time range chosen in the
 * selector. The shared isNeedRefresh flag tells the response callback to either replace infoDatas
 * or append to it. Replacement is for a first page requested with an empty lastid; appending is
 * for a later page keyed by the last item's id. Full reloads turn load-more off, and only a
 * non-empty first page turns it back on. Every callback ends in onLoad to stop the list's
 * spinners.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.adapter.PinjiaGuanliAdapter;
import com.ixvetor.rookie.app.bean.WeiPingjiaOrderEntity;
import com.ixvetor.rookie.app.thread.GetWeiPingjiaOrdersThread;
import com.ixvetor.rookie.app.utils.TimeUtils;
import com.ixvetor.rookie.app.widget.WidgetSeltime;
import com.ixvetor.rookie.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价管理界面
 * 
 */
public class PinjiaGuanliActivity extends Activity {

	private XListView listView;
	private RelativeLayout empty_lay;
	private TextView refresh_btn;
	private WidgetSeltime seltime_lay;

	/**
	 * Query range sent with each request; "month", "halfyear" and "halfyearago" match selector
	 * indices 0, 1 and 2.
	 */
	private String timesolt = "month";
	/**
	 * Set just before each request and read when the response arrives, to choose between replacing
	 * and appending.
	 */
	private boolean isNeedRefresh = true;
	private List<WeiPingjiaOrderEntity> infoDatas = new ArrayList<WeiPingjiaOrderEntity>();
	private PinjiaGuanliAdapter adapter;

	/** 时间选择的标题 **/
	private String[] timeTitles = new String[] { "近一个月评价", "近半年评价", "半年前评价" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingjiaguanli);

		findViews();

		adapter = new PinjiaGuanliAdapter(PinjiaGuanliActivity.this);
		listView.setAdapter(adapter);
		// Load-more starts disabled and is enabled only by a non-empty first page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads the first page without a wait dialog.
				isNeedRefresh = true;
				getWeiPingjiaList("", timesolt, false);
			}

			@Override
			public void onLoadMore() {
				isNeedRefresh = false;
				// The cursor for the next page is the id of the last item currently held.
				getWeiPingjiaList(infoDatas.get(infoDatas.size() - 1).getId(),
						timesolt, false);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each resume reloads the first page with a wait dialog, so reviews submitted elsewhere
		// drop out of the list.
		isNeedRefresh = true;
		listView.setPullLoadEnable(false);
		getWeiPingjiaList("", timesolt, true);
	}

	private void findViews() {
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("评价管理");
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		empty_lay = (RelativeLayout) findViewById(R.id.empty_lay);
		refresh_btn = (TextView) findViewById(R.id.refresh_btn);
		refresh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNeedRefresh = true;
				listView.setPullLoadEnable(false);
				getWeiPingjiaList("", timesolt, true);
			}
		});

		listView = (XListView) findViewById(R.id.pinjiaguanli_list);
		seltime_lay = (WidgetSeltime) findViewById(R.id.seltime_lay);
		seltime_lay.setTitles(timeTitles);
		seltime_lay.setItemClickListener(new WidgetSeltime.ItemClickListener() {
			@Override
			public void itemClick(int index) {
				// Any other index leaves timesolt unchanged but still triggers a reload.
				if (index == 0) {
					timesolt = "month";
				} else if (1 == index) {
					timesolt = "halfyear";
				} else if (2 == index) {
					timesolt = "halfyearago";
				}

				isNeedRefresh = true;
				listView.setPullLoadEnable(false);
				getWeiPingjiaList("", timesolt, true);
			}
		});
	}

	/**
	 * 获取待评价列表
	 * 
	 * @param isShowWaitDialog
	 *            是否显示等待框
	 */
	private void getWeiPingjiaList(String lastid, String timesolt,
			boolean isShowWaitDialog) {
		GetWeiPingjiaOrdersThread thread = new GetWeiPingjiaOrdersThread(
				PinjiaGuanliActivity.this);
		thread.setIsShowWaitDialog(isShowWaitDialog);
		thread.setHttpReqEndListener(new GetWeiPingjiaOrdersThread.HttpReqEndListener() {
			@Override
			public void resultOk(List<WeiPingjiaOrderEntity> infoList) {

				if (isNeedRefresh) {
					// Keeps the returned list itself, so later pages are appended into it.
					infoDatas = infoList;
					if (infoList.isEmpty()) {
						empty_lay.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						empty_lay.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						listView.setPullLoadEnable(true);
					}
				} else {
					// A later page adds its items after the existing ones; an empty page changes
					// nothing.
					infoDatas.addAll(infoList);
				}
				adapter.notifyChange(infoDatas);

				onLoad();
			}

			@Override
			public void resultErr() {
				// A failed first page clears the rows and shows the empty view, while a failed
				// later page keeps the rows already loaded.
				if (isNeedRefresh) {
					adapter.notifyChange(new ArrayList<WeiPingjiaOrderEntity>());
					empty_lay.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}

				onLoad();
			}

			@Override
			public void httpErr() {
				// Network failure keeps the current rows and only stops the spinners.
				onLoad();
			}
		});
		/*
		 * 第一个页面的lastid传空
		 */
		thread.getWeiPinjiaList(lastid, timesolt);
	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The refresh label shows the current time even after a failed request.
		String nowTime = TimeUtils.getNowTime();
		listView.setRefreshTime(nowTime);
	}
}
