/*
 * Shows the user's coupons in a pull-to-refresh XListView. The list cached in AppContext is shown
 * straight away. When that list is null or empty, a fetch with a wait dialog starts; pulling down
 * fetches again without one. A successful fetch replaces the cached list and rebuilds the adapter
 * on the main thread. Every outcome calls onLoad to end the refresh state.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.adapter.YouHuiQuanLookListAdapter;
import com.ixvetor.rookie.app.bean.YouHuiQuanEntity;
import com.ixvetor.rookie.app.thread.GetYouHuiQuanThread;
import com.ixvetor.rookie.app.utils.TimeUtils;
import com.ixvetor.rookie.app.widget.XListView;

import java.util.List;

/**
 * 
 * @description 优惠券
 */
public class YouhuiQuanActivity extends Activity {

	private YouHuiQuanLookListAdapter adapter;
	private XListView youHuiQuanListView;
	private AppContext appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youhuiquan);
		appContext = (AppContext) getApplicationContext();
		findViews();
		List<YouHuiQuanEntity> youhuiQuanList = appContext.getYouHuiQuanList();
		if(youhuiQuanList == null || youhuiQuanList.isEmpty()){
			// The fetch runs asynchronously, so the adapter below is still built from the cached
			// list, which may be null or empty, and is replaced when the result arrives.
			getYouHuiQuan(true);
		}
		adapter = new YouHuiQuanLookListAdapter(this, youhuiQuanList);
		youHuiQuanListView.setAdapter(adapter);
		youHuiQuanListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getYouHuiQuan(false);
			}
			@Override
			public void onLoadMore() {}
		});
	}
	
	/**
	 * Created when the activity is constructed, so it is bound to the main thread and its
	 * runnables run there.
	 */
	private Handler mHandler = new Handler(){};
	
	/**
	 * Stops both the refresh and load-more states and sets the refresh time from
	 * TimeUtils.getNowTime().
	 */
	private void onLoad() {
		youHuiQuanListView.stopRefresh();
		youHuiQuanListView.stopLoadMore();
		String nowTime = TimeUtils.getNowTime();
		youHuiQuanListView.setRefreshTime(nowTime);
	}
	
	private void findViews(){
		((TextView)findViewById(R.id.header_title)).setText("优惠券");
		ImageView backBtn = (ImageView)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		youHuiQuanListView = (XListView) findViewById(R.id.youhuiquan_list);
		youHuiQuanListView.setPullLoadEnable(false);
	}
	
	/**
	 * 获取优惠券
	 */
	private void getYouHuiQuan(boolean isShowWait){
		GetYouHuiQuanThread thread = new GetYouHuiQuanThread(this);
		//是否显示等待框
		thread.setIsShowWaitDialog(isShowWait);
		thread.setHttpReqEndListener(new GetYouHuiQuanThread.HttpReqEndListener() {
			@Override
			public void resultOk(final List<YouHuiQuanEntity> infoList) {
				// Written to AppContext before the UI update, so later reads of the cached list
				// get the fresh data.
				appContext.setYouHuiQuanList(infoList);
				// Posts the adapter swap through mHandler to run on the main thread after a 10 ms
				// delay.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						adapter = new YouHuiQuanLookListAdapter(YouhuiQuanActivity.this, infoList);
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
		thread.getYouHuiQuan();
	}
}
