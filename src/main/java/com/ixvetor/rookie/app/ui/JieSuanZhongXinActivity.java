/*
 * Checkout screen. On create it binds the views, shows or hides each payment option from the
 * server config and, unless a coupon with a money value is in use, fetches the per-payment
 * discount texts. The submit button disables itself, requires a shown address, then routes by the
 * selected mode: balance is compared with the discounted cart total, WeChat is checked for install
 * and API support, and Alipay and cash on delivery go straight on. buyFood hands the order to
 * DingdanZhifuThread, whose callbacks either re-enable the button or run paySuccess, which clears
 * the coupon and cart and opens the order detail. The WeChat callback only sets a flag, and the
 * next onResume closes this screen.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.AppManager;
import com.ixvetor.rookie.app.bean.OrderInfoEntity;
import com.ixvetor.rookie.app.bean.PayTypeYouHuiEntity;
import com.ixvetor.rookie.app.bean.ServerConfigEntity;
import com.ixvetor.rookie.app.bean.Status;
import com.ixvetor.rookie.app.thread.DingdanZhifuThread;
import com.ixvetor.rookie.app.thread.GetPayTypeYouHuiThread;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.WidgetComplexRadio;
import com.ixvetor.rookie.app.widget.WidgetJieSuanZhongxinAddress;
import com.ixvetor.rookie.app.widget.WidgetSelSendTime;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.List;

/**
 * 结算中心
 * 1、余额支付
 * 2、支付宝支付
 * 3、微信支付
 * 4、货到付款
 */
public class JieSuanZhongXinActivity extends Activity {

	/**
	 * Each entry's value equals its index (0..3), and the branches compare zhifuFlag against these
	 * entries; getPayWay returns one of them.
	 */
	public static final int[] ZHIFU_FLAG ={0,1,2,3};// 0为余额支付  1为支付宝支付   2为微信支付  3为货到付款
	
	private AppContext appContext;
	
	private Button commitBtn;  //提交订单
	
	private WidgetJieSuanZhongxinAddress address;  //选择收货地址
	
	private WidgetComplexRadio yueZhifu;   //余额支付
	private WidgetComplexRadio zhifuBao;  //支付宝支付
	private WidgetComplexRadio weixin;   //微信支付
	private WidgetComplexRadio cashdelay;    //货到付款
	private int zhifuFlag;  //支付的方式 ，具体值固定在ZHIFU_FLAG数组中
	
	private WidgetSelSendTime songhuoShijian;  //送货时间
	
	private EditText remark_edt;  //订单的备注
	
	private int orangeColor;
	
	/**
	 * Picks which discount texts getPayTypeYouhui shows: true uses the first-payment Alipay/WeChat
	 * entries, false uses the repeat-payment ones and their money check.
	 */
	private boolean isFirshtPay;
	
	/**
	 * Set by the weixinPay callback once the order is handed to WeChat; onResume reads it to close
	 * this screen on return, and onCreate resets it.
	 */
	private boolean isEnterWeixin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isEnterWeixin = false;
		setContentView(R.layout.activity_jiesuanzhongxin);
		appContext = (AppContext) getApplicationContext();
		// findViews reads appContext (balance, server config), so appContext must be assigned
		// first; showPayType then needs the radio widgets found here.
		findViews();
		showPayType();
		orangeColor = getResources().getColor(R.color.orange);
		AppManager.getAppManager().addActivity(this);
		
		// The discount request runs only when no coupon is in use or the current coupon's money is
		// empty.
		if(appContext.getNowUseingYouHuiQuan()==null || StringUtils.isEmpty(appContext.getNowUseingYouHuiQuan().getMoney())){
			getPayTypeYouhui();
		}
	}
	
	/**
	 * 设置支付的方式
	 */
	private void showPayType(){
		ServerConfigEntity config = appContext.getServerConfig();
		// Balance payment is always visible; the other three follow their own server switches.
		yueZhifu.setVisibility(View.VISIBLE);
		if(config.isOpenAlipay()){
			zhifuBao.setVisibility(View.VISIBLE);
		}else{
			zhifuBao.setVisibility(View.GONE);
		}
		
		if(config.isOpenWeixinPay()){
			weixin.setVisibility(View.VISIBLE);
		}else{
			weixin.setVisibility(View.GONE);
		}
		
		if(config.isOpenCashDelay()){
			cashdelay.setVisibility(View.VISIBLE);
		}else{
			cashdelay.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		remark_edt.clearFocus();
		//设置收货地址
		address.setAddress();
		//设置默认的送货时间
		songhuoShijian.setDefaultArrivetime(appContext.getDefaultRecvAddress().getSendtime());
		
		// On return from WeChat the pay state is reset; if a prompt is pending, the prompt screen
		// opens and the flag is cleared, and in both cases this screen closes.
		if(isEnterWeixin){
			appContext.setPaySuccess(false);
			if(appContext.weixinPayNeedToTishi){
				ActivityUtils.startActivityLeftIn(this, ZhifuChonggongTiShiActivity.class);
				appContext.weixinPayNeedToTishi = false;
				AppManager.getAppManager().finishActivity(JieSuanZhongXinActivity.class);
			}
			finish();
		}
	}
	
	/**
	 * 获取支付优惠信息
	 * 根据paytype和isfirstPay区分支付宝、微信的首次与非首次优惠，
	 * 再按是否首次支付显示对应的content值。
	 */
	private void getPayTypeYouhui(){
		GetPayTypeYouHuiThread th = new GetPayTypeYouHuiThread(this);
		th.setHttpReqEndListener(new GetPayTypeYouHuiThread.HttpReqEndListener() {
			
			@Override
			public void resultOk(List<PayTypeYouHuiEntity> infoList) {
				PayTypeYouHuiEntity alipayShouci = new PayTypeYouHuiEntity();
				PayTypeYouHuiEntity alipayNoShouci =new PayTypeYouHuiEntity();
				PayTypeYouHuiEntity weixinShouci = new PayTypeYouHuiEntity();
				PayTypeYouHuiEntity weixinNoShouci =  new PayTypeYouHuiEntity();
				// A later entry with the same paytype and first-pay flag overwrites an earlier
				// one, and other paytypes are ignored; a type with no entry keeps a fresh entity,
				// whose getContent is what gets shown.
				for (PayTypeYouHuiEntity info : infoList) {
					if("Alipay".equals(info.getPaytype())){
						if(info.getIsfirstPay()){
							alipayShouci = info;
						}else{
							alipayNoShouci = info;
						}
						
					}else if("Weixin".equals(info.getPaytype())){
						if(info.getIsfirstPay()){
							weixinShouci = info;
						}else{
							weixinNoShouci = info;
						}
					}
				}
				
				// The callback's thread is not assumed to be the UI thread, so values are copied
				// to finals and the views are updated through runOnUiThread.
				if(isFirshtPay){
					final String aliShouciStr = alipayShouci.getContent();
					final String weixinShouciStr = weixinShouci.getContent();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							zhifuBao.setRightTxt(aliShouciStr);
							zhifuBao.setRightTxtColor(orangeColor);
							
							weixin.setRightTxt(weixinShouciStr);
							weixin.setRightTxtColor(orangeColor);
						}
					});
				}else{
					final String aliNoShouciStr = alipayNoShouci.getContent();
					final String aliNoshouciMoney = alipayNoShouci.getMoney();
					final String weixinNoShouciStr = weixinNoShouci.getContent();
					final String weixinNoShouciMoney = weixinNoShouci.getMoney();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Text is cleared only when money is exactly the string "0": money "0"
							// shows empty text, while "0.00" still shows the content.
							if("0".equals(aliNoshouciMoney)){
								zhifuBao.setRightTxt("");
								zhifuBao.setRightTxtColor(orangeColor);
							}else{
								zhifuBao.setRightTxt(aliNoShouciStr);
								zhifuBao.setRightTxtColor(orangeColor);
							}
							
							if("0".equals(weixinNoShouciMoney)){
								weixin.setRightTxt("");
								weixin.setRightTxtColor(orangeColor);
							}else{
								weixin.setRightTxt(weixinNoShouciStr);
								weixin.setRightTxtColor(orangeColor);
							}
						}
					});
				}
				
			}
			
			// Request failures are ignored, and the Alipay and WeChat rows keep whatever
			// right-hand text they already had.
			@Override
			public void resultErr() {
				
			}
			
			@Override
			public void httpErr() {
				
			}
		});
		th.getPaytypeYouhui();
	}
	
	private void findViews() {
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText("结算中心");
		
		findViewById(R.id.back_btn).setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		yueZhifu = (WidgetComplexRadio) findViewById(R.id.zhanghu_yue);
		zhifuBao = (WidgetComplexRadio) findViewById(R.id.zhifubao_zhifu);
		weixin = (WidgetComplexRadio) findViewById(R.id.weixin_zhifu);
		cashdelay = (WidgetComplexRadio) findViewById(R.id.cash_delay);
		remark_edt = (EditText) findViewById(R.id.remark_edt);
		
		//默认为余额支付
		yueZhifu.setRadioBtnPic(R.drawable.radio_selected);
		// For example, a balance of "12.5" gives the text "余额：12.5元".
		StringBuffer sb = new StringBuffer();
		sb.append("余额：");
		sb.append(appContext.getUserInfo().getBalance());
		sb.append("元");
		yueZhifu.setRightTxt(sb.toString());
		
		// Each option's listener only swaps the four radio images so that one shows as selected;
		// getPayWay later reads the choice through isChecked.
		yueZhifu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhifuBao.setRadioBtnPic(R.drawable.radio);
				weixin.setRadioBtnPic(R.drawable.radio);
				
				yueZhifu.setRadioBtnPic(R.drawable.radio_selected);
				cashdelay.setRadioBtnPic(R.drawable.radio);
			}
		});
		zhifuBao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhifuBao.setRadioBtnPic(R.drawable.radio_selected);
				weixin.setRadioBtnPic(R.drawable.radio);
				
				yueZhifu.setRadioBtnPic(R.drawable.radio);
				cashdelay.setRadioBtnPic(R.drawable.radio);
			}
		});
		weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhifuBao.setRadioBtnPic(R.drawable.radio);
				weixin.setRadioBtnPic(R.drawable.radio_selected);
				
				yueZhifu.setRadioBtnPic(R.drawable.radio);
				cashdelay.setRadioBtnPic(R.drawable.radio);
			}
		});
		
		cashdelay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhifuBao.setRadioBtnPic(R.drawable.radio);
				weixin.setRadioBtnPic(R.drawable.radio);
				
				yueZhifu.setRadioBtnPic(R.drawable.radio);
				cashdelay.setRadioBtnPic(R.drawable.radio_selected);
			}
		});
		
		
		commitBtn = (Button) findViewById(R.id.ok_btn);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once to block repeat submits; the paths that stop before an order
				// request re-enable it, and the request callbacks re-enable it on errors or
				// through paySuccess.
				commitBtn.setClickable(false);
				if(address.isNoAddressShow()){
					ToastUtils.showOnlyConfirmAlertDialog(JieSuanZhongXinActivity.this, "请选择送货地址");
					commitBtn.setClickable(true);
				}else{
					zhifuFlag = getPayWay();
					String remark = remark_edt.getText().toString();
					if(ZHIFU_FLAG[0]==zhifuFlag){
						//余额支付，先检查余额是否足够
						appContext.setPayWay("余额支付");
						
						// compareTo > 0 means the discounted cart total exceeds the balance: a
						// total of 30.00 against a balance of "25" is blocked, and equal amounts
						// pass. new BigDecimal throws NumberFormatException if the balance is not
						// a numeric string.
						if(appContext.getGouwucheTotalPriceWithYouhui().compareTo(new BigDecimal(appContext.getUserInfo().getBalance()))>0){
							ToastUtils.showToast(JieSuanZhongXinActivity.this, "账户余额不足", 1000);
							commitBtn.setClickable(true);
						}else{
							buyFood(zhifuFlag,songhuoShijian.getArriveTime(),remark);
						}
					}else if(ZHIFU_FLAG[2]==zhifuFlag){
						//如果是微信支付，需要先判断是否在手机上安装了微信客户端并且支持微信的API。
						IWXAPI winxinapi = WXAPIFactory.createWXAPI(JieSuanZhongXinActivity.this, "YOUR_WEIXIN_APP_ID");
						// The install check comes before the API-support check, so each failure
						// gets its own message and re-enables the button.
						if(!winxinapi.isWXAppInstalled()){
							ToastUtils.showOnlyConfirmAlertDialog(JieSuanZhongXinActivity.this, "未安装微信，请安装后重试");
							commitBtn.setClickable(true);
						}else if(!winxinapi.isWXAppSupportAPI()){
							//版本过低,没有微信支付接口
							ToastUtils.showOnlyConfirmAlertDialog(JieSuanZhongXinActivity.this, "微信版本过低，请升级后重试");
							commitBtn.setClickable(true);
						}else{
							buyFood(zhifuFlag,songhuoShijian.getArriveTime(),remark);
						}
					}else if(ZHIFU_FLAG[1]==zhifuFlag){
						buyFood(zhifuFlag,songhuoShijian.getArriveTime(),remark);
					}else if(ZHIFU_FLAG[3]==zhifuFlag){
						buyFood(zhifuFlag,songhuoShijian.getArriveTime(),remark);
					}
				}
				
			}
		});
		songhuoShijian = (WidgetSelSendTime) findViewById(R.id.send_time);
		songhuoShijian.setParentView(findViewById(R.id.root));
		
		// When advance ordering is off, the reservation part of the time picker is hidden.
		if(!appContext.getServerConfig().isOpenAdvance()){
			songhuoShijian.hiddenYuyueUi();
		}
		
		// Assigned last, but first used only in the commit click and in onResume, both of which
		// run after onCreate.
		address = (WidgetJieSuanZhongxinAddress) findViewById(R.id.address);
	}
	
	/**
	 * 获取选中的付款方式
	 * @return
	 */
	private int getPayWay(){
		// The checks run in a fixed order, so the first checked widget wins; if none is checked,
		// the result is cash on delivery (3).
		int flag = 0;
		if(yueZhifu.isChecked()){
			flag = ZHIFU_FLAG[0];
		}else if(zhifuBao.isChecked()){
			flag = ZHIFU_FLAG[1];
		}else if(weixin.isChecked()){
			flag = ZHIFU_FLAG[2];
		}else{
			flag = ZHIFU_FLAG[3];
		}
		return flag;
	}
	
	/**
	 * 提交订单
	 * @param zhifuFlag
	 * @param arriveTime
	 * @param remark
	 */
	private void buyFood(int zhifuFlag,String arriveTime,String remark){
		DingdanZhifuThread th = new DingdanZhifuThread(this, this);
		th.setHttpReqEndListener(new DingdanZhifuThread.HttpReqEndListener() {
			
			@Override
			public void yueResultOk() {
				paySuccess();
			}
			
			@Override
			public void yueResultErr() {
				paySuccess();
			}
			
			@Override
			public void resultErr() {
				// Request callbacks may arrive off the UI thread, so the button is re-enabled
				// through runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						commitBtn.setClickable(true);
					}
				});
			}
			
			@Override
			public void httpErr() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						commitBtn.setClickable(true);
					}
				});
			}
			
			@Override
			public void AfterResultOk() {
				paySuccess();
			}

			
			@Override
			public void alipayResultOk(final String resultCode) {
				// "9000" is taken as success. Any other code sets pay success to false and shows
				// the code in a toast; paySuccess runs in both cases.
				if("9000".equals(resultCode)){
					appContext.setPaySuccess(true);
				}else{
					appContext.setPaySuccess(false);
					//显示出错信息：
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(JieSuanZhongXinActivity.this, "支付失败，错误码是["+resultCode+"]", 2000);
						}
					});
				}
				paySuccess();
			}
			
			@Override
			public void weixinPay() {
				// Nothing navigates here; onResume handles the return from WeChat using this flag.
				isEnterWeixin=true;
			}

			@Override
			public void noStock() {
				finish();
			}
			
		});
		// appContext.kid is passed as is, together with the mode, the arrive time and the remark.
		th.buyFood(appContext.kid,zhifuFlag, arriveTime, remark);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the wait dialog whenever the screen stops, for example when a payment app comes
		// to the front.
		ToastUtils.missWaitDialog();
	}
	
	/**
	 * 支付成功后的跳转
	 */
	private void paySuccess(){
		// Only the button change is posted to the UI thread; the clearing and navigation below run
		// on the caller's thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				commitBtn.setClickable(true);
			}
		});
		//清除优惠券的信息
		appContext.removeNowUseingYouHuiQuan();
		//清除购物车的列表
		appContext.removeGouwuCheList();
		//finish购物车的页面
		AppManager.getAppManager().finishActivity(GouWuCheActivity.class);
		Status.SECONDACTIVITY_SHOW_VIEW = Status.youhuiViewShow;
		// getNewOrder must return an order here, because its name is read right away for the
		// detail screen's "ordername" extra.
		OrderInfoEntity order = appContext.getNewOrder();
		Intent intent = new Intent(JieSuanZhongXinActivity.this, DindanXiangqingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("ordername", order.getOrderName());
		startActivity(intent);
		finish();
	}
}
