/*
 * Shows a list of point-exchange items supplied by the caller's intent, which carries the title, a
 * type flag and a parcelable list in its extras. A null list shows the empty-state picture and
 * hides the list. Otherwise an adapter is built with the flag, and pull refresh and load-more are
 * turned off because the data is fixed.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.adapter.JifenDuihuanWupinAdapter;
import com.ixvetor.rookie.app.bean.JiFenTuijianEntity;
import com.ixvetor.rookie.app.widget.XListView;

import java.util.ArrayList;

/**
 * 积分兑换列表
 */
public class JifenDuihuanListActivity  extends Activity{
	
	private XListView listView;
	private JifenDuihuanWupinAdapter adapter;
	private TextView title;
	private ImageView noinfoPic;
	private AppContext appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jifenduihuan_liebiao);
		appContext = (AppContext) getApplicationContext();
		findViews();
		// findViews must run first, since title, noinfoPic and listView are all used below.
		Intent getInIntent = getIntent();
		title.setText(getInIntent.getStringExtra("title"));
		// Passed unchanged to the adapter; it is null if the caller did not set it.
		String flag = getInIntent.getStringExtra("flag");
		//绘制列表
		ArrayList<JiFenTuijianEntity> infoList = getInIntent.getParcelableArrayListExtra("infolist");
		// Only null counts as no data; an empty list still goes to the adapter, and the
		// empty-state picture stays hidden.
		if(infoList==null){
			//没有数据
			noinfoPic.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			adapter  = new JifenDuihuanWupinAdapter(this, infoList);
			adapter.setDuiHuanTypeFlag(flag);
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			listView.setAdapter(adapter);
		}
		
	}

	private void findViews() {
		title = (TextView) findViewById(R.id.header_title);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noinfoPic = (ImageView) findViewById(R.id.noinfo_pic);
		listView = (XListView) findViewById(R.id.duihuan_list);
	}
	
}
