/*
 * Shows the user's delivery contacts and marks the one whose id matches the application's default
 * receiving address. The list is reloaded from the server on every resume and when a result for
 * request code 300 arrives. The "jies" extra is handed to the adapter so it knows whether the
 * screen was entered from checkout. On create it also fetches kitchen data through
 * GetDefaultContactThread when the application holds none.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rallevel.takeout.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.adapter.SonhuoDizhiListAdapter;
import com.ixvetor.rookie.app.bean.ContactEntity;
import com.ixvetor.rookie.app.thread.GetContactsThread;
import com.ixvetor.rookie.app.thread.GetDefaultContactThread;
import com.ixvetor.rookie.app.widget.WidgetHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址管理界面
 * 
 */
public class ManageAddressActivity extends Activity {

	/**
	 * These fields are filled by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.header)
	private WidgetHeader header;
	@ViewInject(R.id.list)
	private ListView list;
	@ViewInject(R.id.rl_add_address)
	private RelativeLayout rl_add_address;
	private SonhuoDizhiListAdapter adapter;
	public static final String JIESAN_ENTER_FLAG = "jies";
	public static final int CHANGE_ADDRESS_RESULT_CODE = 300;
	private boolean jieSuanEnter;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_address);

		appContext = (AppContext) this.getApplicationContext();

		// Injection must come before initHeaderInfo and list.setAdapter, which use the injected
		// views.
		ViewUtils.inject(this);

		initHeaderInfo();

		jieSuanEnter = getIntent().getBooleanExtra(JIESAN_ENTER_FLAG, false);

		adapter = new SonhuoDizhiListAdapter(this);
		adapter.setJieSuanEnter(jieSuanEnter);
		list.setAdapter(adapter);

		// The fetch runs when the cached list is null or empty; otherwise it is skipped.
		if (appContext.getDefaultKitchenList() == null
				|| appContext.getDefaultKitchenList().isEmpty()) {
			GetDefaultContactThread getTh = new GetDefaultContactThread(this);
			getTh.getKitchen();
		}

	}

	/**
	 * 初始化头部
	 */
	private void initHeaderInfo() {
		header.setTitle("地址管理");
		header.hidRightImg();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first display after onCreate, so returning from an
		// edit screen shows fresh data.
		getAddressInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Matches on requestCode only; resultCode and data are not checked, so any return from
		// that request reloads.
		if (CHANGE_ADDRESS_RESULT_CODE == requestCode) {
			getAddressInfo();
		}
	}

	/**
	 * 获取地址列表
	 */
	private void getAddressInfo() {
		GetContactsThread thread = new GetContactsThread(
				ManageAddressActivity.this);
		thread.setIsShowWaitDialog(false);
		thread.setHttpReqEndListener(new GetContactsThread.HttpReqEndListener() {
			@Override
			public void resultErr() {
			}

			@Override
			public void httpErr() {
			}

			@Override
			public void haveNoContacts() {
				// Passing an empty list clears rows left from an earlier load.
				adapter.notifyChange(new ArrayList<ContactEntity>());
			}

			@Override
			public void haveContacts(List<ContactEntity> infoList) {
				// Each item's selected flag is rewritten, true only where its id equals the
				// default address id, so flags from earlier loads do not carry over.
				ContactEntity defaultContact = appContext
						.getDefaultRecvAddress();
				for (ContactEntity item : infoList) {
					if (item.getId().equals(defaultContact.getId())) {
						item.setSelected(true);
					} else {
						item.setSelected(false);
					}
				}
				adapter.notifyChange(infoList);
			}
		});
		thread.getAddressInfo();
	}

}
