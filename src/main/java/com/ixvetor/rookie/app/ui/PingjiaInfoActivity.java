/*
 * Shows the reviews for one item whose id arrives as the "id" intent extra. It requests them once
 * in onCreate with a wait dialog and hands the result to a new PinjiaLookAdapter.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.adapter.PinjiaLookAdapter;
import com.ixvetor.rookie.app.bean.PinjiaNeirongEntity;
import com.ixvetor.rookie.app.thread.GetPinjiaNeirongThread;
import com.ixvetor.rookie.app.widget.WidgetSeltime;

/**
 * 评价详情界面
 * 
 */
public class PingjiaInfoActivity extends Activity {

	private ListView listview;
	private WidgetSeltime seltime_lay;
	private String foodId;
	private boolean isNeedRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingjia_info);

		// A missing extra yields null, which is passed unchanged to getPinjiaNeirong.
		foodId = getIntent().getStringExtra("id");

		findViews();
		getPingjiaInfo();
	}

	private void findViews() {
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("评价信息");
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		listview = (ListView) findViewById(R.id.listview);
		seltime_lay = (WidgetSeltime) findViewById(R.id.seltime_lay);
		// The time selector is hidden here, and its click handler does nothing.
		seltime_lay.setVisibility(View.GONE);
		seltime_lay.setItemClickListener(new WidgetSeltime.ItemClickListener() {
			@Override
			public void itemClick(int index) {

			}
		});
	}

	/**
	 * 获取评价信息
	 */
	private void getPingjiaInfo() {
		GetPinjiaNeirongThread thread = new GetPinjiaNeirongThread(
				PingjiaInfoActivity.this);
		thread.setIsShowWaitDialog(true);
		thread.setHttpReqEndListener(new GetPinjiaNeirongThread.HttpReqEndListener() {
			@Override
			public void resultOk(PinjiaNeirongEntity val) {
				// The adapter is created only on success, so after an error the list has no
				// adapter and shows no rows.
				PinjiaLookAdapter pinjiaAdapter = new PinjiaLookAdapter(
						PingjiaInfoActivity.this);
				listview.setAdapter(pinjiaAdapter);
				pinjiaAdapter.notifyChange(val);
			}

			// Errors leave the screen as it is, with no message.
			@Override
			public void resultErr() {
			}

			@Override
			public void httpErr() {
			}
		});
		thread.getPinjiaNeirong(foodId);
	}
}
