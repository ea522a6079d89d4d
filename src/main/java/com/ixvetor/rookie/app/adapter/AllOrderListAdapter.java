/*
 * Backs a list of order summaries: notifyChange swaps in a List<AllOrderEntity>, and getView binds
 * each entry's time, total and state text into a recycled row. Rows in state "已取消", "配餐完成" or
 * "已退货" are drawn black and all other states orange. Tapping a row opens DindanXiangqingActivity
 * with the order's ordername as an extra. A long press on a cancelled row asks for confirmation,
 * then sends the delete through DingdanShanchuThread; on success the order is removed from
 * AppContext and from this adapter's list.
 */
package com.ixvetor.rookie.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.AllOrderEntity;
import com.ixvetor.rookie.app.thread.DingdanShanchuThread;
import com.ixvetor.rookie.app.ui.DindanXiangqingActivity;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.DashedLine;

import java.util.List;

public class AllOrderListAdapter extends BaseAdapter{

	private Context context;
	
	private AppContext appContext;
	
	private int orangeColor;
	
    private LayoutInflater mInflater;

	/**
	 * Held by reference. The delete callback removes entries from this same list object, so the
	 * caller's list shrinks too.
	 */
	private List<AllOrderEntity> infoList;

	public AllOrderListAdapter (Context context) {
		this.context = context;
		appContext = (AppContext)context.getApplicationContext();
		orangeColor = context.getResources().getColor(R.color.orange);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Replaces the whole backing list and redraws; nothing is merged with earlier data. A null
	 * list shows as empty through getCount.
	 */
	public void notifyChange(List<AllOrderEntity> infoList) {
		this.infoList = infoList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infoList == null ? 0 : infoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entity; code that needs the order must read
		// infoList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AllOrderViewHolder vieHolder = null;
		// Views are looked up and cached in the holder only when a row is first inflated; recycled
		// rows reuse the tag set here.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_allorder, null);
			vieHolder = new AllOrderViewHolder();
			vieHolder.time = (TextView) convertView.findViewById(R.id.order_time_value);
			
			vieHolder.price = (TextView) convertView.findViewById(R.id.order_price_value);
			vieHolder.state = (TextView) convertView.findViewById(R.id.order_states_value);
			vieHolder.dashedLine=(DashedLine)convertView.findViewById(R.id.dashenline);
			convertView.setTag(vieHolder);
		} else {
			vieHolder = (AllOrderViewHolder) convertView.getTag();
		}
		// Declared final so the listeners below capture this row's order rather than whatever the
		// recycled view shows later.
		final AllOrderEntity info = infoList.get(position);
		vieHolder.time.setText(info.getTime());
		vieHolder.price.setText(info.getAlltotal());
		String state = info.getStateString();
		vieHolder.state.setText(state);
		if ("已取消".equals(state) || "配餐完成".equals(state) || "已退货".equals(state)) {
			vieHolder.state.setTextColor(Color.BLACK);
		} else {
			vieHolder.state.setTextColor(orangeColor);
		}
		// Reassigned on every bind because the view is recycled; a leftover listener would open
		// the previously shown order.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, DindanXiangqingActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("ordername", info.getOrdername());
				context.startActivity(i);
			}
		});
		// 只有已取消的订单可以长按删除
		if ("已取消".equals(state)) {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Only the confirm listener set next starts the delete request; showing the
					// dialog alone changes nothing.
					ToastUtils.showAlertDialog(context, "确定删除该订单？");
					ToastUtils.setAlertDialogConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToastUtils.missAlertDialog();
							DingdanShanchuThread httpReq = new DingdanShanchuThread(context);
							// resultOk casts context to Activity to reach the UI thread, so this
							// adapter must be built with an Activity context.
							httpReq.setHttpReqEndListener(new DingdanShanchuThread.HttpReqEndListener() {
								@Override
								public void resultOk() {
									// 更新数据
									appContext.removeOrderListById(info.getOrdername());
									((Activity)context).runOnUiThread(new Runnable (){

										@Override
										public void run() {
											// Runs on the UI thread because getCount and getView
											// read this list during layout.
											infoList.remove(info);
											notifyDataSetChanged();
										}
										
									});
									
								}
								
								// Failures change nothing: the row stays and no message is shown.
								@Override
								public void resultErr() {
								}
								
								@Override
								public void httpErr() {
								}			
							});
							httpReq.delDingdan(info.getOrdername());
						}
					});
					// Consumed, so lifting the finger does not also open the order's details.
					return true;
				}
			});
		} else {
			// Clearing is required, because a recycled row that once showed a cancelled order
			// would otherwise keep its delete listener.
			convertView.setOnLongClickListener(null);
		}
		return convertView;
	}
	
	public final class AllOrderViewHolder {
		public TextView time;
		public TextView price;
		public TextView state;
		public DashedLine dashedLine;
	}

}
