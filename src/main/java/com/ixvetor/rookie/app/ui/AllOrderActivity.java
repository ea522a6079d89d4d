/*
 * Shows the user's orders in a pull-to-refresh list, filtered by a time range chosen in a
 * selector. Resuming the screen, tapping the retry button and picking a range each reload the
 * first page with a wait dialog. Pull-to-refresh also reloads the first page, but without the
 * dialog. Load-more passes the last loaded order's name as a cursor. The shared flag isNeedRefresh
 * is set before each request and read in the callback to decide whether results replace infoDatas
 * or are appended to it. Every callback ends in onLoad, which stops the list's refresh and load
 * indicators.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.adapter.AllOrderListAdapter;
import com.ixvetor.rookie.app.bean.AllOrderEntity;
import com.ixvetor.rookie.app.thread.GetAllOrdersThread;
import com.ixvetor.rookie.app.utils.TimeUtils;
import com.ixvetor.rookie.app.widget.WidgetSeltime;
import com.ixvetor.rookie.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title:AllOrderActivity.java
 * @Description:全部订单
 */
public class AllOrderActivity extends Activity{

	
	private XListView list;
	private WidgetSeltime seltime_lay;
	//所选时间段	month||halfyear||halfyearago 近一个月订单||近半年订单||半年前的订单
	private String timesolt = "month"; 
	
	/**
	 * Titles are in the same order as the index mapping in itemClick: 0 is month, 1 is halfyear
	 * and 2 is halfyearago.
	 */
	private String [] timeTitles = {"近一个月订单","近半年订单","半年前订单"};  //订单时间段标题
	
	private RelativeLayout empty_lay;
	private AllOrderListAdapter adapter;
	private TextView refresh_btn;
	
	/**
	 * Read by the response callback when the response arrives, not when the request is sent.
	 */
	private boolean isNeedRefresh = true;  //是否需要刷新界面
	/**
	 * Holds every page loaded so far; a first-page response replaces it and a load-more response
	 * appends to it.
	 */
	private List<AllOrderEntity> infoDatas = new ArrayList<AllOrderEntity>();  //即时数据的存储
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allorder);
		
		findViews();
		adapter = new AllOrderListAdapter(this);
		list.setAdapter(adapter);
		// Load-more stays off until a non-empty first page arrives, which turns it on in resultOk.
		list.setPullLoadEnable(false);
		//刷新加载
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				isNeedRefresh = true;
				// An empty cursor asks for the first page; no wait dialog is shown.
				getAllOrders("",timesolt,false);
			}
			
			@Override
			public void onLoadMore() {
				isNeedRefresh = false;
				// The name of the last order already loaded is the cursor for the next page.
				getAllOrders(infoDatas.get(infoDatas.size()-1).getOrdername(),timesolt,false);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded from the first page on every resume, including the first one after
		// onCreate.
		isNeedRefresh = true;
		getAllOrders("",timesolt,true);
	}
	
	private void findViews(){
		((TextView)findViewById(R.id.header_title)).setText("全部订单");
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		empty_lay = (RelativeLayout) findViewById(R.id.empty_lay);
		refresh_btn = (TextView) findViewById(R.id.refresh_btn);
		refresh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNeedRefresh = true;
				// Load-more is switched off before reloading, so it comes back on only if the new
				// first page is non-empty.
				list.setPullLoadEnable(false);
				getAllOrders("",timesolt,true);
			}
		});
		
		list = (XListView) findViewById(R.id.allorder_list);
		
		seltime_lay = (WidgetSeltime) findViewById(R.id.seltime_lay);
		seltime_lay.setTitles(timeTitles);
		seltime_lay.setItemClickListener(new WidgetSeltime.ItemClickListener() {
			@Override
			public void itemClick(int itemIndex) {
				// Any other index leaves timesolt unchanged but still reloads.
				if(itemIndex == 0)
					timesolt = "month";
				else if(1 == itemIndex)
					timesolt = "halfyear";
				else if(2 == itemIndex)
					timesolt = "halfyearago";
				isNeedRefresh = true;
				list.setPullLoadEnable(false);
				getAllOrders("",timesolt,true);
			}
		});
	}
	
	//获取全部订单信息
	private void getAllOrders(String lastordername,String timesolt,boolean isShowWaitDialog){
		GetAllOrdersThread thread = new GetAllOrdersThread(this);
		thread.setIsShowWaitDialog(isShowWaitDialog);
		thread.setHttpReqEndListener(new GetAllOrdersThread.HttpReqEndListener() {
			@Override
			public void resultOk(List<AllOrderEntity> infoList) {
				if(isNeedRefresh){
					// The new list replaces the old reference, so later load-more pages are added
					// to this list.
					infoDatas = infoList;
					// An empty first page hides the list and shows the empty layout with its retry
					// button.
					if(infoList.isEmpty()){
						empty_lay.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
					}else{
						empty_lay.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						list.setPullLoadEnable(true);
						adapter.notifyChange(infoDatas);
					}
				}else{
					infoDatas.addAll(infoList);
					adapter.notifyChange(infoDatas);
				}
				onLoad();
			}
			
			@Override
			public void resultErr() {
				// A failed first-page load shows the empty layout; a failed load-more keeps the
				// rows already shown.
				if(isNeedRefresh){
					empty_lay.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
				}
				onLoad();
			}
			@Override
			public void httpErr() {
				// A network failure leaves the views as they are and only stops the indicators.
				onLoad();
			}
		});
		thread.getAllOrderInfo(lastordername,timesolt);
	}
	
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		String nowTime = TimeUtils.getNowTime();
		//设置最后更新时间
		list.setRefreshTime(nowTime);
	}
}
