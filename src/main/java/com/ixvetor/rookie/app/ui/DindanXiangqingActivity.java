/*
 * Shows the details of one order, identified by the order name passed in the Intent. onResume and
 * pull-to-refresh fetch the details. On success the entity gets the order name as its id, the
 * header's right-hand action is set from the order state and the adapter is refreshed. Delete and
 * cancel each open a confirm dialog before sending a request. A successful cancel fetches the
 * details again. A successful delete removes the order from AppContext's list and closes the
 * screen. The header back button and the back key both start AllOrderActivity and finish this one.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.adapter.DingDanXiangqingAdapter;
import com.ixvetor.rookie.app.bean.OrderInfoEntity;
import com.ixvetor.rookie.app.thread.DingdanQuxiaoThread;
import com.ixvetor.rookie.app.thread.DingdanShanchuThread;
import com.ixvetor.rookie.app.thread.GetDingDanXiangqingThread;
import com.ixvetor.rookie.app.utils.TimeUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.WidgetHeaderRightTxt;
import com.ixvetor.rookie.app.widget.XListView;

/**
 * @Title:DindanXiangqingActivity.java
 * @Description:订单详情Actiivty
 * 		点击头部左侧或返回键：返回全部订单的Activity
 * 		状态为 3、4、7、8、10 时头部右侧显示“删除”，9 时显示“取消订单”，0、1、2 时隐藏
 */
public class DindanXiangqingActivity extends Activity {
	
	
	/**
	 * Callers must put the order name under this key; onCreate reads it into ordername.
	 */
	public final static String ORDER_NAME_KEY = "ordername";  //Intent传递ordername的String
	
	private XListView list;
	
	private AppContext appContext;
	private WidgetHeaderRightTxt  header;
	private DingDanXiangqingAdapter  adapter;
	
	private String ordername;  //订单号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdanxiangqing);
		appContext = (AppContext)getApplicationContext();
		ordername = getIntent().getStringExtra(ORDER_NAME_KEY);
		
		findViews();
		
		adapter = new DingDanXiangqingAdapter(this,this);
		list.setAdapter(adapter);
		// Only pull-to-refresh is used; onLoadMore does nothing.
		list.setPullLoadEnable(false);
		//刷新加载
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getOrderInfo(false);
			}
			
			@Override
			public void onLoadMore() {
			}
		});
		
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		getOrderInfo(true);
	}



	//获取订单详情接口调用
	public void getOrderInfo(boolean isShowWaitDialog){
		GetDingDanXiangqingThread xiangqingThread = new GetDingDanXiangqingThread(this);
		xiangqingThread.setIsShowWaitDialog(isShowWaitDialog);
		xiangqingThread.setHttpReqEndListener(new GetDingDanXiangqingThread.HttpReqEndListener() {
			@Override
			public void resultOk(OrderInfoEntity orderInfo) {
				// The order name from the Intent becomes the entity's id, which the cancel request
				// later sends.
				orderInfo.setOrderId(ordername);
				initHeaderRightTxt(orderInfo);
				adapter.notifyChange(orderInfo);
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
		// Every callback path calls onLoad, so the refresh indicator always stops.
		xiangqingThread.getOrderInfo(ordername);
	}
	
	
	
	private void findViews(){
		header = (WidgetHeaderRightTxt) findViewById(R.id.header);
		header.setLeftPicClickListener(new View.OnClickListener() {  //头部返回全部订单
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DindanXiangqingActivity.this,AllOrderActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is set on the Intent before AllOrderActivity is started.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
		header.setTitle("订单详情");
		
		list = (XListView) findViewById(R.id.list);
	}
	
	//界面键盘监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This screen finishes itself, then the key event is still passed to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {  //返回全部订单
			Intent intent = new Intent(this,AllOrderActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	//停止加载
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		String nowTime = TimeUtils.getNowTime();
		//设置最后更新时间
		list.setRefreshTime(nowTime);
	}
	
	//头部右侧Tvv根据状态的显示
	private void initHeaderRightTxt(final OrderInfoEntity info){
		// States 0, 1 and 2 hide the right text. States 3, 4, 7, 8 and 10 offer delete. State 9
		// offers cancel. Any other state leaves the header as it was.
		if(  "0".equals(info.getState())){
			header.setRightTxtVisiable(View.GONE);
		}else if(  "1".equals(info.getState())){
			header.setRightTxtVisiable(View.GONE);
		}else if(  "2".equals(info.getState())){
			header.setRightTxtVisiable(View.GONE);
		}else if(  "3".equals(info.getState())){
			header.setRightTxt("删除");
			header.setRightTxtClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delDingdan();
				}
			});
		}else if(  "10".equals(info.getState())){
			header.setRightTxt("删除");
			header.setRightTxtClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delDingdan();
				}
			});
		}else if(  "4".equals(info.getState())){
			header.setRightTxt("删除");
			header.setRightTxtClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delDingdan();
				}
			});
		}else if(  "9".equals(info.getState())){
			header.setRightTxt("取消订单");
			header.setRightTxtClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirm listener is registered right after the dialog is shown;
					// confirming first dismisses the dialog, then sends the request.
					ToastUtils.showAlertDialog(DindanXiangqingActivity.this, "确定取消订单?");
					ToastUtils.setAlertDialogConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToastUtils.missAlertDialog();
							DingdanQuxiaoThread thread = new DingdanQuxiaoThread(DindanXiangqingActivity.this);
							thread.setHttpReqEndListener(new DingdanQuxiaoThread.HttpReqEndListener() {
								@Override
								public void resultOk() {
									// The details are fetched again with a wait dialog, so the
									// header shows actions for the order's new state.
									getOrderInfo(true);
								}
								
								@Override
								public void resultErr() {
									
								}
								
								@Override
								public void httpErr() {
									
								}
							});
							// getOrderId returns the order name that resultOk stored in the
							// entity.
							thread.quxiaoDingdan(info.getOrderId());
						}
					});
				}
			});
		}else if(  "8".equals(info.getState())){
			header.setRightTxt("删除");
			header.setRightTxtClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delDingdan();
				}
			});
		}else if(  "7".equals(info.getState())){
			header.setRightTxt("删除");
			header.setRightTxtClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delDingdan();
				}
			});
		}
	}
	
	//订单删除接口调用
	private void delDingdan(){
		ToastUtils.showAlertDialog(this, "删除该订单?");
		ToastUtils.setAlertDialogConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtils.missAlertDialog();
				DingdanShanchuThread thread = new DingdanShanchuThread(DindanXiangqingActivity.this);
				thread.setHttpReqEndListener(new DingdanShanchuThread.HttpReqEndListener() {
					@Override
					public void resultOk() {
						// The cached order is removed before the screen closes.
						appContext.removeOrderListById(ordername);
						// finish is posted to the main thread, whichever thread delivers the
						// callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					}
					
					@Override
					public void resultErr() {
						
					}
					@Override
					public void httpErr() {
						
					}
				});
				thread.delDingdan(ordername);
			}
		});
	}
}
