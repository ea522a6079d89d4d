/*
 * Runs the home page list: one XListView whose adapter holds three sections (promotions, food
 * categories and popular foods), each filled by its own background request. getServerInfos and
 * pull-to-refresh start all three requests. onResume reloads only popular foods, and only when
 * appContext.isNeedRefreshYulan is set. Only the popular-food request ends the refresh header
 * through onLoad, so the spinner's lifetime follows that one request. The three show*Ui methods
 * switch which of the list, the no-shop panel and the loading panel is visible.
 */
package com.ixvetor.rookie.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rallevel.takeout.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvetor.rookie.app.adapter.MainPageListAdapter;
import com.ixvetor.rookie.app.bean.AdvEntity;
import com.ixvetor.rookie.app.bean.HotFoodEntity;
import com.ixvetor.rookie.app.bean.MidTypeInfo;
import com.ixvetor.rookie.app.thread.GetHotFoodThread;
import com.ixvetor.rookie.app.thread.GetMidTypeInfoThread;
import com.ixvetor.rookie.app.thread.GetYouHuiHuoDongThread;
import com.ixvetor.rookie.app.utils.TimeUtils;
import com.ixvetor.rookie.app.widget.XListView;

import java.util.List;

public class MainPagerFragment extends BaseFragment {

	/**
	 * Filled first by ViewUtils.inject in onCreateView, then assigned again in findViews.
	 */
	@ViewInject(R.id.listView) private XListView listView;
	private MainPageListAdapter adapter;
	
	@ViewInject(R.id.rl_noshop) private RelativeLayout rl_noshop;
	/**
	 * Set only by ViewUtils.inject and not looked up in findViews, so the show*Ui methods need
	 * onCreateView to have run.
	 */
	@ViewInject(R.id.rl_loading) private RelativeLayout rl_loading;
	
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_mainpager, container, false);
		ViewUtils.inject(this, view);
		
		findViews();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (appContext.isNeedRefreshYulan) {
			getHotFoods(appContext.kid);
		}
	}

	private void findViews() {
		
		rl_noshop = (RelativeLayout) view.findViewById(R.id.rl_noshop);
		
		listView = (XListView) view.findViewById(R.id.listView);
		// The adapter starts empty. Each request below replaces one section and calls
		// notifyDataSetChanged, so sections can appear in any order as responses arrive.
		adapter = new MainPageListAdapter(context);
		listView.setAdapter(adapter);
		// 禁用加载更多
		listView.setPullLoadEnable(false);
		// Only onRefresh does work; load-more is disabled just above, so onLoadMore stays empty.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				
				getYouhuiHuodong();
				getMidType();
				getHotFoods(appContext.kid);
				
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
	}

	// 获取优惠活动信息
	public void getYouhuiHuodong() {
		GetYouHuiHuoDongThread thread = new GetYouHuiHuoDongThread(context);
		thread.setHttpReqEndListener(new GetYouHuiHuoDongThread.HttpReqEndListener() {
			
			@Override
			public void resultOk(List<AdvEntity> advInfoList) {
				adapter.setAdvInfos(advInfoList);
				adapter.notifyDataSetChanged();
			}
			
			// Both failure callbacks leave the earlier promotion data shown and do not stop the
			// refresh header.
			@Override
			public void resultErr() {
			}
			
			@Override
			public void httpErr() {
			}
		});
		thread.getYouHuiHuoDong();
	}
	
	// 获取热门美食
	public void getHotFoods(String kid) {
		GetHotFoodThread thread = new GetHotFoodThread(context);
		thread.setHttpReqEndListener(new GetHotFoodThread.HttpReqEndListener() {
			
			@Override
			public void resultOk(List<HotFoodEntity> infoList) {
				adapter.setHotTypeInfos(infoList);
				adapter.notifyDataSetChanged();
				// Every outcome of this request (success, result error or HTTP error) calls
				// onLoad, which is what ends a pull-to-refresh.
				onLoad();
			}

			@Override
			public void resultErr() {
				onLoad();
			}

			@Override
			public void httpErr() {
				onLoad();
			}
		});
		thread.getHotFood(kid);
	}

	private void onLoad() {
        // Stops both header and footer states, then stamps the header with TimeUtils.getNowTime()
        // as the last refresh time.
        listView.stopRefresh();
        listView.stopLoadMore();
        String nowTime = TimeUtils.getNowTime();
        listView.setRefreshTime(nowTime);
	}

	// 获取美食分类
	public void getMidType() {
		GetMidTypeInfoThread thread = new GetMidTypeInfoThread(context);
		thread.setHttpReqEndListener(new GetMidTypeInfoThread.HttpReqEndListener() {
			
			@Override
			public void resultOk(List<MidTypeInfo> infoList) {
				adapter.setMidTypeInfos(infoList);
				adapter.notifyDataSetChanged();
			}

			// As with promotions, failures keep the previous categories and leave stopping the
			// refresh header to the popular-food request.
			@Override
			public void resultErr() {
			}

			@Override
			public void httpErr() {
			}
		});
		thread.getMidTypeInfo();
	}

	/**
	 * After each of these three methods exactly one panel is visible; here it is the no-shop
	 * panel.
	 */
	public void showNoShopUi() {
		listView.setVisibility(View.GONE);
		rl_noshop.setVisibility(View.VISIBLE);
		rl_loading.setVisibility(View.GONE);
	}
	
	public void showHasShopUi() {
		rl_loading.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		rl_noshop.setVisibility(View.GONE);
	}
	
	public void showLocationUi() {
		rl_loading.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		rl_noshop.setVisibility(View.GONE);
	}

	/**
	 * Starts the same three requests as pull-to-refresh, but is called directly; onLoad still runs
	 * when the popular-food request ends.
	 */
	public void getServerInfos() {
		getYouhuiHuodong();
		getMidType();
		getHotFoods(appContext.kid);
	}
	
}
