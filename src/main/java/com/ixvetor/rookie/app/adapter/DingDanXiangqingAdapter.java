/*
 * Shows one order's details as a single list row: getCount is 0 until notifyChange supplies an
 * OrderInfoEntity, and 1 afterwards. getView fills in the order id, a pay-type label, the total,
 * the item list, the tracking entries, the address and the remark. The order's state code decides
 * whether the phone-return link is shown and which arrival text appears. In state "9" the newest
 * tracking entry gets a pay button that opens a pay-type dialog built on first use. Committing
 * that dialog calls zhifu, which sends the payment through WeizhifuDingdanZhifuThread and, on
 * success, asks the owning DindanXiangqingActivity to reload the order.
 */
package com.ixvetor.rookie.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.OrderInfoEntity;
import com.ixvetor.rookie.app.bean.ServerConfigEntity;
import com.ixvetor.rookie.app.thread.WeizhifuDingdanZhifuThread;
import com.ixvetor.rookie.app.ui.DindanXiangqingActivity;
import com.ixvetor.rookie.app.ui.JieSuanZhongXinActivity;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.WidgetComplexRadio;
import com.ixvetor.rookie.app.widget.WidgetGenZong;
import com.ixvetor.rookie.app.widget.WidgetOrderInfo;
import com.ixvetor.rookie.app.widget.WidgetShanpinQingdan;
import com.ixvetor.rookie.app.widget.WidgetSonghuoDizhi;

import java.util.List;

public class DingDanXiangqingAdapter extends BaseAdapter{
	
    private AppContext appContext;
	private int grayColor;
	private int greenColor;
	private Context context;
	
    private LayoutInflater mInflater;

	private OrderInfoEntity orderInfo;
	
	/**
	 * Built on the first pay tap and reused afterwards, so the three radio fields below point into
	 * this one dialog.
	 */
	private Dialog selPayTypeDialog;
	
	private WidgetComplexRadio yueZhifu;
	private WidgetComplexRadio zhifuBao;
	private WidgetComplexRadio weixin;
	
	private DindanXiangqingActivity activity;
	
	boolean isRefresh = false;
	
	/**
	 * The plain context is used for inflation, colors, dialogs and the phone intent. The activity
	 * is passed to the payment thread and is asked to reload the order after payment.
	 */
	public DingDanXiangqingAdapter (Context context, DindanXiangqingActivity activity) {
		this.activity = activity;
		this.context = context;
		appContext = (AppContext)context.getApplicationContext();
		grayColor = context.getResources().getColor(R.color.grayline);
		greenColor = context.getResources().getColor(R.color.genzong_green);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * getView reads orderInfo without a null check. It is reached only while getCount returns 1,
	 * which requires this to have been called with a non-null order.
	 */
	public void notifyChange(OrderInfoEntity orderInfo) {
		isRefresh = true;
		this.orderInfo = orderInfo;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orderInfo == null ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		YuLanViewHolder vieHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_dingdan_xiangqing, null);
			vieHolder = new YuLanViewHolder();
			vieHolder.baseInfo = (WidgetOrderInfo) convertView.findViewById(R.id.order_base_info);
			vieHolder.callback = (TextView) convertView.findViewById(R.id.callback);
			vieHolder.shangpinQingdan = (WidgetShanpinQingdan) convertView.findViewById(R.id.shangpin_qingdan);
			vieHolder.genzongList = (LinearLayout) convertView.findViewById(R.id.genzong_list);
			vieHolder.tv_remark = (TextView)convertView.findViewById(R.id.tv_remark);
			vieHolder.sendAddress = (WidgetSonghuoDizhi) convertView.findViewById(R.id.address);
			vieHolder.arriveTime = (TextView) convertView.findViewById(R.id.send_time_text);
			vieHolder.ll_remark = (LinearLayout) convertView.findViewById(R.id.ll_remark);
			convertView.setTag(vieHolder);
		} else {
			vieHolder = (YuLanViewHolder) convertView.getTag();
			
		}
		
		// Rebound on every bind. Confirming the dialog dials the tel value from AppContext's
		// server config through ACTION_CALL, which on Android needs the call-phone permission.
		vieHolder.callback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtils.showAlertDialog(context, "拨打电话退货?");
				ToastUtils.setAlertDialogConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToastUtils.missAlertDialog();
						Intent intent = new Intent();
			            intent.setAction(Intent.ACTION_CALL);
			            intent.setData(Uri.parse("tel:"+appContext.getServerConfig().getTel()));
			            context.startActivity(intent);
					}
				});
			}
		});
		
		vieHolder.baseInfo.setOrderId(orderInfo.getOrderId());
		// Maps the server's pay-type code to a display label; an unrecognized code is shown
		// exactly as received.
		if ("Alipay".equals(orderInfo.getPaytype())) {
			vieHolder.baseInfo.setPayWay("支付宝");
		} else if ("Balance".equals(orderInfo.getPaytype())) {
			vieHolder.baseInfo.setPayWay("账户余额");
		} else if ("Weixin".equals(orderInfo.getPaytype())) {
			vieHolder.baseInfo.setPayWay("微信");
		} else if ("After".equals(orderInfo.getPaytype())) {
			vieHolder.baseInfo.setPayWay("货到付款");
		} else {
			vieHolder.baseInfo.setPayWay(orderInfo.getPaytype());
		}
		vieHolder.baseInfo.setOrderMoney(orderInfo.getAlltotal()+"元");
		vieHolder.shangpinQingdan.setListInfo(orderInfo.getOrderList());
		// This default text uses the send time. Inside the loop, states 0 to 3 replace it with
		// getFormatArriveTime, but only when there is at least one tracking entry.
		vieHolder.arriveTime.setText(getFormatSendTime(orderInfo.getSendtime()));
		List<OrderInfoEntity.GenzongItem> genZongList = orderInfo.getGenZongList();
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		// Cleared first because the recycled row still holds the views added by the previous bind;
		// without this, entries would pile up on each refresh.
		vieHolder.genzongList.removeAllViews();
		// Each entry adds a 1px gray divider and then its WidgetGenZong, so n entries yield 2n
		// views plus the closing divider added after the loop. The state handling sits inside the
		// loop, so an empty tracking list leaves the callback visibility and arrival text as the
		// layout or the previous bind left them.
		for (int i = 0; i < genZongList.size(); i++) {
			OrderInfoEntity.GenzongItem item = genZongList.get(i);
			ImageView  ima=new ImageView(context);
			ima.setBackgroundColor(grayColor);
			ima.setLayoutParams(lineParams);
			WidgetGenZong itemView = new WidgetGenZong(context);
			itemView.setTitle(item.title);
			itemView.setTime(item.time);
			vieHolder.genzongList.addView(ima);
			vieHolder.genzongList.addView(itemView);
			// States 0, 1 and 2 show the call-to-return link and 3 hides it; all four switch to
			// the arrival-time text. States 4, 7, 8, 9 and 10 also hide it, and any other code
			// leaves its visibility unchanged.
			if ("0".equals(orderInfo.getState())) {
				vieHolder.callback.setVisibility(View.VISIBLE);
				vieHolder.arriveTime.setText(getFormatArriveTime(orderInfo.getArrivetime(),orderInfo.getSendtime()));
			} else if ("1".equals(orderInfo.getState())) {
				vieHolder.callback.setVisibility(View.VISIBLE);
				vieHolder.arriveTime.setText(getFormatArriveTime(orderInfo.getArrivetime(),orderInfo.getSendtime()));
			} else if ("2".equals(orderInfo.getState())) {
				vieHolder.callback.setVisibility(View.VISIBLE);
				vieHolder.arriveTime.setText(getFormatArriveTime(orderInfo.getArrivetime(),orderInfo.getSendtime()));
			} else if ("3".equals(orderInfo.getState())) {
				vieHolder.callback.setVisibility(View.GONE);
				vieHolder.arriveTime.setText(getFormatArriveTime(orderInfo.getArrivetime(),orderInfo.getSendtime()));
			} else if ("4".equals(orderInfo.getState())) {
				vieHolder.callback.setVisibility(View.GONE);
			} else if ("9".equals(orderInfo.getState())) {
				vieHolder.callback.setVisibility(View.GONE);
				// 未支付订单：在最新的跟踪条目上显示支付按钮
				if (i==0) {
					itemView.showZhifuBtn(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Built once per adapter. Later taps show the same dialog, so option
							// visibility and the balance text reflect the values read on the first
							// tap.
							if (selPayTypeDialog == null) {
								selPayTypeDialog = new Dialog(context, R.style.FullHeightDialog);
								
								View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_selpaytype, null);
								
								ImageView backBtn = (ImageView)dialogView.findViewById(R.id.back_btn);
								backBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										selPayTypeDialog.dismiss();
									}
								});
								
								yueZhifu = (WidgetComplexRadio)dialogView.findViewById(R.id.zhanghu_yue);
								zhifuBao = (WidgetComplexRadio)dialogView.findViewById(R.id.zhifubao_zhifu);
								weixin = (WidgetComplexRadio)dialogView.findViewById(R.id.weixin_zhifu);
								ServerConfigEntity serverConfig = appContext.getServerConfig();
								// Balance is always offered; Alipay and Weixin appear only when
								// the server config enables them.
								yueZhifu.setVisibility(View.VISIBLE);
								if(serverConfig.isOpenAlipay()){
									zhifuBao.setVisibility(View.VISIBLE);
								} else {
									zhifuBao.setVisibility(View.GONE);
								}
								if(serverConfig.isOpenWeixinPay()){
									weixin.setVisibility(View.VISIBLE);
								} else {
									weixin.setVisibility(View.GONE);
								}
								// Balance starts out as the choice, both in its checked state and
								// in its radio image.
								yueZhifu.setSelected(true);
								yueZhifu.setRightTxt("余额:"+appContext.getUserInfo().getBalance()+"元");
								zhifuBao.setRadioBtnPic(R.drawable.radio);
								weixin.setRadioBtnPic(R.drawable.radio);
								yueZhifu.setRadioBtnPic(R.drawable.radio_selected);
								// Each option's click marks its own radio image as selected and
								// resets the other two images to unselected.
								yueZhifu.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View view) {
										zhifuBao.setRadioBtnPic(R.drawable.radio);
										weixin.setRadioBtnPic(R.drawable.radio);
										yueZhifu.setRadioBtnPic(R.drawable.radio_selected);
										
									}
								});
								zhifuBao.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View view) {
										zhifuBao.setRadioBtnPic(R.drawable.radio_selected);
										weixin.setRadioBtnPic(R.drawable.radio);
										yueZhifu.setRadioBtnPic(R.drawable.radio);
										
									}
								});
								weixin.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View view) {
										zhifuBao.setRadioBtnPic(R.drawable.radio);
										weixin.setRadioBtnPic(R.drawable.radio_selected);
										yueZhifu.setRadioBtnPic(R.drawable.radio);
										
									}
								});
								selPayTypeDialog.setContentView(dialogView);
								Button btn = (Button)dialogView.findViewById(R.id.commit_btn);
								btn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										selPayTypeDialog.dismiss();
										int payFlag;
										// Balance takes priority if checked, then Alipay; any
										// other case falls back to ZHIFU_FLAG[2].
										if(yueZhifu.isChecked()){
											payFlag = JieSuanZhongXinActivity.ZHIFU_FLAG[0];
										}else{
											if(zhifuBao.isChecked())
												payFlag = JieSuanZhongXinActivity.ZHIFU_FLAG[1];
											else
												payFlag = JieSuanZhongXinActivity.ZHIFU_FLAG[2];
										}
										appContext.weixinPayNeedToTishi = false;
										zhifu(payFlag,orderInfo.getOrderId());
									}
								});
							}
							selPayTypeDialog.show();
						}
					});
				}
				
			} else if ("8".equals(orderInfo.getState())) {
				vieHolder.callback.setVisibility(View.GONE);
			} else if ("7".equals(orderInfo.getState())) {
				vieHolder.callback.setVisibility(View.GONE);
			} else if ("10".equals(orderInfo.getState())) {
				vieHolder.callback.setVisibility(View.GONE);
			}
			
			// The newest entry (index 0) gets the selected tail image and green title and time,
			// and middle entries get the mid tail. The last entry keeps the widget's default,
			// unless it is also index 0: a single-entry list gets only the selected styling.
			if(i==0){
				itemView.setXian(R.drawable.tail_select);
				itemView.setTitleColor(greenColor);
				itemView.setTimeColor(greenColor);
			}else if(i!=genZongList.size()-1){
				itemView.setXian(R.drawable.tail_mid);
				
			}
		}
		// Closing divider under the last tracking entry, added even when there are no entries.
		ImageView  ima=new ImageView(context);
		ima.setBackgroundColor(context.getResources().getColor(R.color.grayline));
		ima.setLayoutParams(lineParams);
		vieHolder.genzongList.addView(ima);
		
		vieHolder.sendAddress.setRecvName(orderInfo.getUsername());
		vieHolder.sendAddress.setRecvPhone(orderInfo.getMobile());
		vieHolder.sendAddress.setRecvAddress(orderInfo.getAddress());
		
		// Hides the whole remark row when the remark is empty, so no blank label is shown.
		if(StringUtils.isEmpty(orderInfo.getRemark())){
			vieHolder.ll_remark.setVisibility(View.GONE);
		}else{
			vieHolder.ll_remark.setVisibility(View.VISIBLE);
			vieHolder.tv_remark.setText(orderInfo.getRemark());
		}
		
		if(isRefresh){
			isRefresh=false;
		}
		return convertView;
	
	}
	public final class YuLanViewHolder {
		public WidgetOrderInfo baseInfo;
		public WidgetShanpinQingdan shangpinQingdan;
		public LinearLayout genzongList;
		public WidgetSonghuoDizhi sendAddress;
		private TextView arriveTime;
		private TextView callback;
		private TextView tv_remark;
		private LinearLayout ll_remark;
	}

	/**
	 * Prefers the explicit arrival time: time "12:30" gives 预计12:30左右送达. When time is empty it
	 * falls back to the send time in minutes: sendTime "30" gives 预计30分之后送达.
	 */
	private String getFormatArriveTime(String time,String sendTime) {
		StringBuffer sb = new StringBuffer();
		if (!StringUtils.isEmpty(time)) {
			sb.append("预计");
			sb.append(time);
			sb.append("左右送达");
		} else {
			sb.append("预计");
			sb.append(sendTime);
			sb.append("分之后送达");
		}
		return sb.toString();
	}

	
	/**
	 * Shown before the state-based text replaces it. For example, time "40" gives
	 * 预计支付成功后,40分钟左右送达; a null time is appended as the text null.
	 */
	private String getFormatSendTime(String time) {
		StringBuffer sb = new StringBuffer();
		sb.append("预计支付成功后,");
		sb.append(time);
		sb.append("分钟左右送达");
		return sb.toString();
	}

	/**
	 * Only balance or Alipay success reloads the order, through getOrderInfo(true) on the UI
	 * thread; errors leave the screen unchanged.
	 */
	private void zhifu(int payType, String orderId) {
		WeizhifuDingdanZhifuThread httpReq = new WeizhifuDingdanZhifuThread(context, activity);
		httpReq.setHttpReqEndListener(new WeizhifuDingdanZhifuThread.HttpReqEndListener() {
			
			@Override
			public void resultErr() {
			}
			
			@Override
			public void httpErr() {
			}
			
			@Override
			public void yueResultOk() {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						activity.getOrderInfo(true);
					}
				});
			}
			
			@Override
			public void alipayResultOk(String resultCode) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						activity.getOrderInfo(true);
					}
				});
			}
		});
		httpReq.zhifu(payType, orderId);
	}
}
