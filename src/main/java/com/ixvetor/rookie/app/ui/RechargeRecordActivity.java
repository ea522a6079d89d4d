/*
 * Shows the signed-in user's balance records in a pull-to-refresh list, with two tabs: "get"
 * (income, 收入) and "spend" (expenses, 支出). Tab taps, pull-to-refresh and load-more all go through
 * getRechargeRecord. That method picks the request thread for the current type and sends the
 * stored user name and password, plus a paging cursor. The request's callbacks then replace or
 * extend the shared infos list, depending on isNeedRefresh, and push it to the adapter. onLoad
 * closes the list's indicators after every outcome.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.os.Bundle;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.adapter.RechargeRecordAdapter;
import com.ixvetor.rookie.app.bean.RechargeRecordEntity;
import com.ixvetor.rookie.app.thread.GetBalanceSplendThread;
import com.ixvetor.rookie.app.thread.GetRechargeRecordThread;
import com.ixvetor.rookie.app.utils.TimeUtils;
import com.ixvetor.rookie.app.widget.WidgetHeaderRightTxt;
import com.ixvetor.rookie.app.widget.WidgetSeltime;
import com.ixvetor.rookie.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecordActivity extends Activity {

	private RechargeRecordAdapter adapter;
	private WidgetHeaderRightTxt header;
	private XListView listView;
	private WidgetSeltime seltime_lay;

	// get表示充值记录，spend表示消费记录
	private String[] typeTitles = { "收入", "支出" };
	/**
	 * Parallel to typeTitles: tapping tab i sets type to typeValues[i], so both arrays must keep
	 * the same order and length.
	 */
	private String[] typeValues = { "get", "spend" };
	private String type = typeValues[0];

	/**
	 * Backing list for the adapter. A refresh replaces it and load-more appends to it, so its last
	 * element's id is the cursor for the next page.
	 */
	private List<RechargeRecordEntity> infos = new ArrayList<RechargeRecordEntity>();
	/**
	 * Chooses between replacing and appending when a result arrives. It defaults to false, so the
	 * first load from onCreate appends to the empty list.
	 */
	private boolean isNeedRefresh;
	private AppContext appContext; // 全局Context

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_record);

		appContext = (AppContext) getApplicationContext(); // 获取全局Context

		findViews();
		initListView();
		getRechargeRecord("", true);
	}

	private void initListView() {
		adapter = new RechargeRecordAdapter(this, infos);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			//点击刷新事件
			@Override
			public void onRefresh() {
				isNeedRefresh = true;
				getRechargeRecord("", false);
			}

			//点击加载更多事件
			@Override
			public void onLoadMore() {
				isNeedRefresh = false;
				// With nothing loaded yet there is no last id, so load-more falls back to
				// requesting the first page with an empty cursor.
				if (infos.isEmpty()) {
					getRechargeRecord("", false);
				} else {
					getRechargeRecord(infos.get(infos.size() - 1).getId(),
							false);
				}

			}
		});
		// Pull-to-load stays off until a request succeeds; either resultOk callback turns it on.
		listView.setPullLoadEnable(false);
	}

	private void findViews() {
		header = (WidgetHeaderRightTxt) findViewById(R.id.header);
		listView = (XListView) findViewById(R.id.listview);

		header.setTitle("充值明细");

		seltime_lay = (WidgetSeltime) findViewById(R.id.seltime_lay);
		header.setRightTxt("");
		seltime_lay.setTitles(typeTitles);
		seltime_lay.setItemClickListener(new WidgetSeltime.ItemClickListener() {

			@Override
			public void itemClick(int itemIndex) {
				type = typeValues[itemIndex];
				isNeedRefresh = true;
				getRechargeRecord("", true);
			}
		});
	}

	/**
	 * @param lastOrdername
	 *            查询的起始位置，首次为空
	 * @param isShowWaitDialog
	 *            是否显示等待圈
	 */
	private void getRechargeRecord(String lastOrdername,
			final boolean isShowWaitDialog) {

		// The two branches differ only in the request class and in the flag passed to
		// notifyChange: true for "get" and false for "spend".
		if (type.equals(typeValues[0])) {
			// 获取充值记录
			GetRechargeRecordThread thread = new GetRechargeRecordThread(this);
			thread.setIsShowWaitDialog(isShowWaitDialog);
			thread.setHttpReqEndListener(new GetRechargeRecordThread.HttpReqEndListener() {

				@Override
				public void resultOk(List<RechargeRecordEntity> infosTmp) {
					if (!listView.isEnablePullLoad()) {
						listView.setPullLoadEnable(true);
					}
					if (isNeedRefresh) {
						infos = infosTmp;
						adapter.notifyChange(infos, true);
					} else {
						infos.addAll(infosTmp);
						adapter.notifyChange(infos, true);
					}

					onLoad();
				}

				@Override
				public void resultErr() {
					// On failure a refresh empties the list, so records of the previously chosen
					// type are not left on screen; a failed load-more keeps what is already shown.
					if (isNeedRefresh) {
						infos = new ArrayList<RechargeRecordEntity>();
						adapter.notifyChange(infos, true);
					}
					onLoad();
				}

				@Override
				public void httpErr() {
					if (isNeedRefresh) {
						infos = new ArrayList<RechargeRecordEntity>();
						adapter.notifyChange(infos, true);
					}
					onLoad();
				}
			});
			thread.getRechargeRecord(appContext.getUserAgentname(),
					appContext.userPwd, lastOrdername);
		} else {
			// 获取消费记录
			GetBalanceSplendThread thread = new GetBalanceSplendThread(this);
			thread.setIsShowWaitDialog(isShowWaitDialog);
			thread.setHttpReqEndListener(new GetBalanceSplendThread.HttpReqEndListener() {

				@Override
				public void resultOk(List<RechargeRecordEntity> infosTmp) {
					if (!listView.isEnablePullLoad()) {
						listView.setPullLoadEnable(true);
					}
					if (isNeedRefresh) {
						infos = infosTmp;
						adapter.notifyChange(infos, false);
					} else {
						infos.addAll(infosTmp);
						adapter.notifyChange(infos, false);
					}

					onLoad();
				}

				@Override
				public void resultErr() {
					if (isNeedRefresh) {
						infos = new ArrayList<RechargeRecordEntity>();
						adapter.notifyChange(infos, false);
					}
					onLoad();
				}

				@Override
				public void httpErr() {
					if (isNeedRefresh) {
						infos = new ArrayList<RechargeRecordEntity>();
						adapter.notifyChange(infos, false);
					}
					onLoad();
				}
			});
			thread.getRechargeRecord(appContext.getUserAgentname(),
					appContext.userPwd, lastOrdername);
		}

	}

	/**
	 * Called after success and after both kinds of failure, so neither the refresh indicator nor
	 * the load-more indicator is left running.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		String nowTime = TimeUtils.getNowTime();
		listView.setRefreshTime(nowTime);
	}
}
