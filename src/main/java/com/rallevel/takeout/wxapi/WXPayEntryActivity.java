/*
 * Receives the WeChat SDK result of a payment request and records success or failure on the shared
 * AppContext. It then acts on whichever AppContext flag is set. For the order flag, it clears the
 * coupon and cart, closes the checkout and cart screens, and opens the new order's detail screen.
 * For the top-up flag, it shows a success or failure toast. Each flag is reset once handled, so a
 * later result does not repeat the action. Only responses of the payment type finish the activity.
 */
package com.rallevel.takeout.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.AppManager;
import com.ixvetor.rookie.app.bean.OrderInfoEntity;
import com.ixvetor.rookie.app.bean.Status;
import com.ixvetor.rookie.app.ui.DindanXiangqingActivity;
import com.ixvetor.rookie.app.ui.GouWuCheActivity;
import com.ixvetor.rookie.app.ui.JieSuanZhongXinActivity;
import com.ixvetor.rookie.app.ui.ZhanghuChongzhiActivity;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private AppContext appContext;
	
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	setContentView(R.layout.weixin_pay_result);
        // The cast requires the application class to be AppContext.
        appContext=(AppContext) this.getApplicationContext();
        //微信支付
    	api=WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		//ConstantsAPI.COMMAND_PAY_BY_WX--5
		if (resp.getType() == 5) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// The outcome is stored application-wide before either flag branch runs.
				appContext.setPaySuccess(true);
			}else{
				appContext.setPaySuccess(false);
			}
			// The order flag is checked first. If both flags are set, only the order branch runs
			// and the top-up flag stays set.
			if(appContext.weixinPayNeedToTishi){
				//清除购物车
				appContext.removeNowUseingYouHuiQuan();
				// The cart and coupon are cleared whatever errCode was. The detail screen below
				// opens in both cases.
				appContext.removeGouwuCheList();
				//finish JieSuanZXAct
				AppManager.getAppManager().finishActivity(JieSuanZhongXinActivity.class);
				//finish GouWuCheActivity
				AppManager.getAppManager().finishActivity(GouWuCheActivity.class);
				// This sets the shared view selector to the youhuiViewShow value.
				Status.SECONDACTIVITY_SHOW_VIEW=Status.youhuiViewShow;
				OrderInfoEntity newOrder=appContext.getNewOrder();
				Intent intent=new Intent(this,DindanXiangqingActivity.class);
				intent.putExtra("ordername", newOrder.getOrderName());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// The flag is cleared after the detail screen starts, so the next payment result
				// skips this branch unless it is set again.
				appContext.weixinPayNeedToTishi=false;
			}else if(appContext.weixinChongzhiNeedToTishi){
				//没有解决的地方  直接finish 最好重新调取接口查询余额
				appContext.weixinChongzhiNeedToTishi=false;
				// The toast lasts 2000, the value passed to ToastUtils.
				if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
					ToastUtils.showToast(this, "充值成功", 2000);
					// On failure the top-up screen is left open.
					AppManager.getAppManager().finishActivity(ZhanghuChongzhiActivity.class);
				}else{
					ToastUtils.showToast(this, "充值失败,请重试", 2000);
				}
				
			}
			// The activity finishes for both flag branches and when neither flag is set.
			finish();
		}
	}

}
