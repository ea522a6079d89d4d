/*
 * Lists coupons for selection, starting from the list cached in AppContext. Entries whose id
 * equals that of the coupon AppContext reports as in use are flagged selected, both when the
 * screen opens and after each pull-to-refresh fetch. The header's right-hand text clears the
 * in-use coupon and closes the screen. Refreshes write the fetched list back to AppContext and
 * rebuild the adapter on the main thread through mHandler.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.adapter.YouHuiQuanSelListAdapter;
import com.ixvetor.rookie.app.bean.YouHuiQuanEntity;
import com.ixvetor.rookie.app.thread.GetYouHuiQuanThread;
import com.ixvetor.rookie.app.utils.TimeUtils;
import com.ixvetor.rookie.app.widget.WidgetHeaderRightTxt;
import com.ixvetor.rookie.app.widget.XListView;

import java.util.List;

/**
 * 
 * @description 选择优惠券
 */
public class YouhuiQuanSelActivity extends Activity {

	private List<YouHuiQuanEntity> youhuiQuanInfoList;
	private YouHuiQuanSelListAdapter adapter;
	private XListView youHuiQuanListView;
	private WidgetHeaderRightTxt header;
	private AppContext appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youhuiquan_sel);
		appContext = (AppContext) getApplicationContext();
		findViews();
		// No fetch is started here. The cached list and the in-use coupon are both dereferenced
		// directly, so both must already be set before this screen opens.
		List<YouHuiQuanEntity> youhuiQuanList = appContext.getYouHuiQuanList();
		YouHuiQuanEntity usingYouhuiQuan = appContext.getNowUseingYouHuiQuan();
		//根据当前选择的优惠券设置状态
		for(YouHuiQuanEntity item : youhuiQuanList){
			// Items are matched by id equality. Entries that do not match are not reset to false,
			// so they keep whatever selected flag they already carry.
			if(item.getId().equals(usingYouhuiQuan.getId())){
				item.setSelcted(true);
			}
		}
		adapter = new YouHuiQuanSelListAdapter(this, youhuiQuanList);
		youHuiQuanListView.setAdapter(adapter);
		youHuiQuanListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getYouHuiQuan();
			}
			@Override
			public void onLoadMore() {}
		});
	}
	
	/**
	 * Bound to the main thread at construction, so the adapter rebuild posted from resultOk runs
	 * there.
	 */
	private Handler mHandler = new Handler(){};
	
	private void onLoad() {
		youHuiQuanListView.stopRefresh();
		youHuiQuanListView.stopLoadMore();
		String nowTime = TimeUtils.getNowTime();
		youHuiQuanListView.setRefreshTime(nowTime);
	}
	
	private void findViews(){
		header = (WidgetHeaderRightTxt)findViewById(R.id.header);
		header.setTitle("优惠券");	
		header.setRightTxt("取消");
		header.setRightTxtClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel clears the in-use coupon in AppContext before closing, instead of only
				// closing.
				appContext.removeNowUseingYouHuiQuan();
				finish();
			}
		});
		youHuiQuanListView = (XListView) findViewById(R.id.youhuiquan_list);
		// Only pull-to-refresh is active, which is why onLoadMore is empty.
		youHuiQuanListView.setPullLoadEnable(false);
	}
	
	/**
	 * 获取优惠券
	 */
	private void getYouHuiQuan(){
		GetYouHuiQuanThread thread = new GetYouHuiQuanThread(this);
		thread.setHttpReqEndListener(new GetYouHuiQuanThread.HttpReqEndListener() {
			@Override
			public void resultOk(final List<YouHuiQuanEntity> infoList) {
				// The in-use coupon is read again at reply time, so the flags follow the choice
				// current when the result arrives.
				YouHuiQuanEntity usingYouhuiQuan = appContext.getNowUseingYouHuiQuan();
				//根据当前选择的优惠券设置状态
				for(YouHuiQuanEntity item : infoList){
					if(item.getId().equals(usingYouhuiQuan.getId())){
						item.setSelcted(true);
					}
				}
				// Stored after flagging, so the cached list keeps the selected state.
				appContext.setYouHuiQuanList(infoList);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						adapter = new YouHuiQuanSelListAdapter(YouhuiQuanSelActivity.this, infoList);
						youHuiQuanListView.setAdapter(adapter);
						onLoad();
					}
				}, 10);
			}	
			@Override
			public void resultErr() {
				//刷新结束
				onLoad();
			}
			@Override
			public void httpErr() {
				//刷新结束
				onLoad();
			}
		});
		// No wait dialog, because this fetch only starts from a pull-down refresh.
		thread.setIsShowWaitDialog(false);
		thread.getYouHuiQuan();
	}
}
