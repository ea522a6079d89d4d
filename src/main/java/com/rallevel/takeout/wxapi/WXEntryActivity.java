/*
 * Receives the WeChat SDK callback for an authorization request and, on success, hands the
 * returned code to WeixinLoginThread to log the user in. onCreate and onNewIntent both pass the
 * current intent to the shared API object, which calls back onReq or onResp on this activity. In
 * onResp, only a successful auth response keeps the activity open. Every other outcome finishes it
 * at once. After login, each of the four listener outcomes also ends with finish().
 */
package com.rallevel.takeout.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvetor.rookie.app.AppManager;
import com.ixvetor.rookie.app.bean.Status;
import com.ixvetor.rookie.app.thread.WeixinLoginThread;
import com.ixvetor.rookie.app.ui.GouWuCheActivity;
import com.ixvetor.rookie.app.ui.LoginActivity;
import com.ixvetor.rookie.app.ui.SecondActivity;
import com.ixvetor.rookie.app.ui.WeiXinRegistActivity;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	
    private IWXAPI api;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API must be created here before handleIntent. onNewIntent reuses this same instance.
		api=WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//使用这个  否则 getIntent 获取不到最新的intent
		setIntent(intent);
		// handleIntent runs again so a callback delivered to an already running instance still
		// reaches onResp.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
			case 0x2:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// 1: auth (login) response
		if(resp.getType() == 1){
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// The cast holds because the type check above limits this branch to auth
				// responses. The resulting code is what WeixinLoginThread receives.
				weixinLogin(((SendAuth.Resp) resp).code);
				break;
				//验证就取消  自动退出
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				finish();
				break;
			default:
				finish();
				break;
			}
		}else{
				finish();
		}
	}
	
	private void weixinLogin(String code) {
		WeixinLoginThread weixinLoginThread=new WeixinLoginThread(this);
		weixinLoginThread.setHttpReqEndListener(new WeixinLoginThread.HttpReqEndListener() {
			
			@Override
			public void resultOk() {
				// Each shared Status view flag is compared with SECONDACTIVITY_SHOW_VIEW. If
				// neither matches, no new screen is opened before finishing.
				if(Status.gouwuCheViewShow==Status.SECONDACTIVITY_SHOW_VIEW){
					ActivityUtils.startActivityLeftIn(WXEntryActivity.this, GouWuCheActivity.class);
				}else if(Status.myViewShow==Status.SECONDACTIVITY_SHOW_VIEW){
					Intent intent=new Intent(WXEntryActivity.this,SecondActivity.class);
					startActivity(intent);
				}
				// This runs after either branch above, asking AppManager to close the
				// LoginActivity and GouWuCheActivity screens.
				AppManager.getAppManager().finishActivity(LoginActivity.class);
				AppManager.getAppManager().finishActivity(GouWuCheActivity.class);
				finish();
			}
			
			@Override
			public void resultErr() {
				finish();
			}
			
			@Override
			public void noBund(String data) {
					// noBund forwards the server data unchanged to the registration screen under
					// the "info" extra.
					Intent intent=new Intent(WXEntryActivity.this,WeiXinRegistActivity.class);
					intent.putExtra("info", data);
					startActivity(intent);
					finish();
			}

			@Override
			public void httpErr() {
				finish();
			}
		});
		// The listener is set before login starts, so it is in place when any result arrives.
		weixinLoginThread.login(code);
	}
	
	
	
}
