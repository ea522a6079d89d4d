/*
 * Lets the user top up their account balance by entering an amount and choosing Alipay or Weixin.
 * The server creates a recharge order, and its payment data is passed to the matching payment SDK.
 * onCreate binds views and listeners in findViews, hides channels that the server config turns
 * off, and shows the cached balance. The OK button checks the amount, then addYue posts a signed
 * request (from getRequestParams) on a BaseUrlConnThread. Its callbacks wrap every view or dialog
 * update in runOnUiThread before calling goAlipay or goWeixinPay. The back button and back key
 * return CHONGZHI_OK_RESULT_CODE to the caller only when isChongZhiOk is true.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.rallevel.takeout.wxapi.WeiXinPay;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.AppManager;
import com.ixvetor.rookie.app.alipay.AlipayUtils;
import com.ixvetor.rookie.app.bean.ServerConfigEntity;
import com.ixvetor.rookie.app.bean.WeiXinPayEntity;
import com.ixvetor.rookie.app.thread.BaseUrlConnThread;
import com.ixvetor.rookie.app.thread.LoginThread;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.WidgetChongzhiFangshi;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhanghuChongzhiActivity extends Activity {
    private static final String CHONGZHI_NAME = "示例外卖余额充值";
    private TextView balance;
    private EditText chonzhiJine;
    private Button okBtn;
    /**
     * Payment-option rows used as a mutually exclusive pair: clicking one checks it and unchecks
     * the other.
     */
    private WidgetChongzhiFangshi zhifubaoLayout;
    private WidgetChongzhiFangshi weixinLayout;
    private AppContext appContext;
    /**
     * Result code passed to setResult when the screen closes with isChongZhiOk set; no other
     * result is set here.
     */
    public final static int CHONGZHI_OK_RESULT_CODE = 333;
    /**
     * Starts false and is read by both the back button and the back key to decide whether to
     * report CHONGZHI_OK_RESULT_CODE.
     */
    private boolean isChongZhiOk = false;
    private RelativeLayout recharge_record;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhanghuchongzhi);
        // The cast requires the application object to be an AppContext; that object holds user
        // info, server config and the payment flags used below.
        appContext = (AppContext) this.getApplicationContext();
        // findViews must run first, because showPayType and the balance line use fields that only
        // it assigns.
        findViews();
        showPayType();
        // Shows the balance cached in AppContext user info; nothing on this screen refreshes it.
        balance.setText(appContext.getUserInfo().getBalance());
        // Registering with AppManager lets other screens close this one through its finish-all
        // calls.
        AppManager.getAppManager().addActivity(this);
    }

    /**
     * Each channel row is shown or removed (GONE, so it takes no space) according to the server
     * config flags.
     */
    private void showPayType() {
        ServerConfigEntity serverConfig = appContext.getServerConfig();
        if(serverConfig.isOpenAlipay()){
            zhifubaoLayout.setVisibility(View.VISIBLE);
        }else {
            zhifubaoLayout.setVisibility(View.GONE);
        }
        if(serverConfig.isOpenWeixinPay()){
            weixinLayout.setVisibility(View.VISIBLE);
        }else {
            weixinLayout.setVisibility(View.GONE);
        }

    }

    private void findViews() {
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText("账户充值");
        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if (isChongZhiOk) {
                    setResult(CHONGZHI_OK_RESULT_CODE);
                }
                ZhanghuChongzhiActivity.this.finish();
            }
        });
        balance = (TextView) findViewById(R.id.balance);
        chonzhiJine = (EditText) findViewById(R.id.chongzhi_jine);
        // Tapping the balance row opens the recharge history screen.
        recharge_record = (RelativeLayout)findViewById(R.id.rl_balance);
        recharge_record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivityLeftIn(ZhanghuChongzhiActivity.this,
                        RechargeRecordActivity.class);
            }
        });
        okBtn = (Button) findViewById(R.id.okbtn);
        okBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // The raw text is used as typed, with no trimming, and is sent to the server
                // unchanged as the money parameter.
                String jine = chonzhiJine.getText().toString();
                if (StringUtils.isEmpty(jine)) {
                    ToastUtils.showToast(ZhanghuChongzhiActivity.this,
                            "请输入充值金额", 1000);
                    chonzhiJine.requestFocus();
                    return;
                }
                if(jine.contains(".")){//有小数点,超过两位小数则提示
                    // Only the digits after the first dot are checked. "12.345" gives "345" (3
                    // digits) and is rejected, while "12.5" and "12." (empty fraction) pass.
                    String val = jine.substring(jine.indexOf(".")+1);
                    if(!StringUtils.isEmpty(val)){
                        if(val.length() > 2){
                            ToastUtils.showToast(ZhanghuChongzhiActivity.this,
                                    "充值金额,小数点之后只能输入两位", 1000);
                            chonzhiJine.requestFocus();
                            return;
                        }
                    }
                }

                // The channel depends only on the Alipay row. Whenever it is unchecked, the Weixin
                // path is taken.
                if (zhifubaoLayout.isChecked()) {
                    addYue(jine, "Alipay", true);
                } else {
                    // Weixin install and API support are checked before any order is created, so
                    // the server gets no recharge order when the Weixin client cannot pay.
                    IWXAPI weixinpay = WXAPIFactory.createWXAPI(
                            ZhanghuChongzhiActivity.this,
                            "YOUR_WEIXIN_APP_ID");
                    if (!weixinpay.isWXAppInstalled()) {
                        ToastUtils
                                .showOnlyConfirmAlertDialog(
                                        ZhanghuChongzhiActivity.this,
                                        "未安装微信，请安装后重试");
                    } else if (!weixinpay.isWXAppSupportAPI()) {
                        ToastUtils.showOnlyConfirmAlertDialog(
                                ZhanghuChongzhiActivity.this, "微信版本过低，请升级后重试");
                    } else {
                        // Cleared on AppContext before the order request; goWeixinPay later sets a
                        // separate flag, weixinChongzhiNeedToTishi.
                        appContext.weixinPayNeedToTishi = false;
                        // Passing false makes addYue parse the Weixin fields from the response
                        // instead of the Alipay string.
                        addYue(jine, "Weixin", false);
                    }
                }
            }
        });
        zhifubaoLayout = (WidgetChongzhiFangshi) this
                .findViewById(R.id.zhifubao);
        zhifubaoLayout.setLeftPic(R.drawable.alix_pay);
        // Alipay is selected by default; the Weixin row starts unchecked.
        zhifubaoLayout.setChecked();
        zhifubaoLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                zhifubaoLayout.setChecked();
                weixinLayout.setUnChecked();
            }
        });
        weixinLayout = (WidgetChongzhiFangshi) this
                .findViewById(R.id.weixin);
        weixinLayout.setLeftPic(R.drawable.weixi);
        // Both rows use the same widget; only the Weixin row overrides the title.
        weixinLayout.setTitle("微信");
        weixinLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                weixinLayout.setChecked();
                zhifubaoLayout.setUnChecked();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChongZhiOk) {
                setResult(CHONGZHI_OK_RESULT_CODE);
            }
            ZhanghuChongzhiActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs after the server round trip, so it repeats the install and support checks before
     * launching the SDK. It sets weixinChongzhiNeedToTishi on AppContext and sends the pay request
     * built from the server's fields. This screen does not handle the payment result.
     */
    private void goWeixinPay(final WeiXinPayEntity weiXinEntity) {
        IWXAPI weixinpay = WXAPIFactory.createWXAPI(
                ZhanghuChongzhiActivity.this,
                "YOUR_WEIXIN_APP_ID");
        if (!weixinpay.isWXAppInstalled()) {
            ToastUtils
                    .showOnlyConfirmAlertDialog(
                            ZhanghuChongzhiActivity.this,
                            "未安装微信，请安装后重试");
        } else if (!weixinpay.isWXAppSupportAPI()) {
            ToastUtils.showOnlyConfirmAlertDialog(
                    ZhanghuChongzhiActivity.this,
                    "微信版本过低，请升级后重试");
        } else {
            appContext.weixinChongzhiNeedToTishi = true;
            WeiXinPay pay = new WeiXinPay(ZhanghuChongzhiActivity.this, weiXinEntity);
            pay.sendPayReq(weiXinEntity);
        }
    }

    /**
     * The result listener is posted to the UI thread before showing toasts. A result code of
     * "9000" shows a success toast and closes the screen without setting a result. Any other code
     * is shown in a failure toast, and the screen stays open for another try.
     */
    private void goAlipay(final String zhifubaoInfo) {
        AlipayUtils alipay = new AlipayUtils(
                ZhanghuChongzhiActivity.this);
        alipay.setResultListener(new AlipayUtils.ResultListener() {

            @Override
            public void result(final String resultCode) {
                ZhanghuChongzhiActivity.this
                        .runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if ("9000".equals(resultCode)) { // 支付成功
                                    ToastUtils.showToast(
                                            ZhanghuChongzhiActivity.this,
                                            "充值成功", 1000);
                                    finish();
                                } else {
                                    ToastUtils
                                            .showToast(
                                                    ZhanghuChongzhiActivity.this,
                                                    "充值失败,错误码是["
                                                            + resultCode
                                                            + "],请重试",
                                                    1000);
                                }
                            }
                        });
            }
        });
        alipay.goAlipay(zhifubaoInfo);
    }

    /**
     * 新增账户余额
     * @param money
     */
    public void addYue(String  money, final String  payType, final boolean isAlipayPay) {
        ToastUtils.showWaitDialog(this, "加载中...", false);
        BaseUrlConnThread urlThread = new BaseUrlConnThread();
        urlThread.setUrl("https://www.takeout.example/apis/app/?reqfrom=ANDROID");
        // Builds the parameters from the amount as typed and the channel name, "Alipay" or
        // "Weixin".
        NameValuePair[] urlData = getRequestParams(money,payType);
        urlThread.setUrlData(urlData);
        urlThread.setHttpListener(new BaseUrlConnThread.HttpListener() {

            @Override
            public void httpOk(String result) {
                ToastUtils.missWaitDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    // The code is compared as a string. A missing key, here or among the fields
                    // read below, throws JSONException and leads to the parse-failure toast.
                    if ("200".equals(json.getString("code"))) {
                        String zhifubaoInfo = "";
                        final WeiXinPayEntity weiXinEntity = new WeiXinPayEntity();
                        if (!isAlipayPay) {
                            weiXinEntity.setAppid(json.getString("appid"));
                            weiXinEntity.setPartnerid(json
                                    .getString("partnerid"));
                            weiXinEntity
                                    .setNoncestr(json.getString("noncestr"));
                            weiXinEntity.setMpackage(json.getString("package"));
                            weiXinEntity.setPrepayid(json.getString("prepayid"));
                            weiXinEntity
                                    .setTimestamp(json.getString("timestamp"));
                            weiXinEntity.setSign(json.getString("sign"));
                        } else {
                            final String ordername = json
                                    .getString("ordername");
                            zhifubaoInfo = json.getString("str");
                        }
                        // A final copy is needed so the Runnable can capture the string chosen in
                        // the branch above.
                        final String finalZhifubaoInfo = zhifubaoInfo;
                        ZhanghuChongzhiActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (isAlipayPay) {
                                    goAlipay(finalZhifubaoInfo);
                                } else {
                                    goWeixinPay(weiXinEntity);
                                }
                            }
                        });
                    } else {
                        // For any code other than "200", the server's info text is shown as the
                        // toast.
                        final String info = json.getString("info");
                        ZhanghuChongzhiActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtils.showToast(
                                        ZhanghuChongzhiActivity.this,
                                        info, 1000);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Any parsing error ends with a generic parse-failure toast; no payment is
                    // started.
                    ZhanghuChongzhiActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtils.showToast(
                                    ZhanghuChongzhiActivity.this,
                                    "账户充值接口,服务器数据解析失败",
                                    1000);
                        }
                    });
                    e.printStackTrace();
                }
            }

            @Override
            public void httpErr(String errorInfo) {
                // Network failures show the shared connection-error string resource.
                ToastUtils.missWaitDialog();
                ZhanghuChongzhiActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.showToast(
                                ZhanghuChongzhiActivity.this,
                                getResources().getString(
                                        R.string.net_connect_err),
                                1000);
                    }
                });
            }
        });
        urlThread.start();
    }


    /**
     * 组装请求参数
     *
     * @param jine
     * @param type
     */
    private NameValuePair[] getRequestParams(String jine, String type) {
        long time = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer();
        sb.append("job=").append("recharge_order_add").append("&time=").append(time);
        sb.append("&version=").append("1.0");

        NameValuePair[] urlData = new BasicNameValuePair[]{
                new BasicNameValuePair("job", "recharge_order_add"),
                new BasicNameValuePair("loginname", appContext.getUserAgentname()),
                new BasicNameValuePair("loginpwd", appContext.userPwd),
                new BasicNameValuePair("type", type),
                new BasicNameValuePair("money", jine),
                new BasicNameValuePair("time", time + ""),
                new BasicNameValuePair("version", "1.0"),
                new BasicNameValuePair("key", Md5Utils.Md5(sb.toString()))};
        return urlData;

    }

    /**
     * Starts a LoginThread with the given name and password.
     */
    private void login(String agentName, String agentPwd) {
        LoginThread thread = new LoginThread(this);
        thread.login(agentName, agentPwd);
    }

    /**
     * Expects msg.obj to be a String: it shows that text as a toast, then logs in again with the
     * credentials stored in AppContext.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ToastUtils.showToast(ZhanghuChongzhiActivity.this,(String)msg.obj,1000);
            login(appContext.getUserAgentname(),appContext.userPwd);
        }
    };

    /**
     * 获取微信Id
     */

    private void getWeiXinInfo(){

        BaseUrlConnThread urlThread = new BaseUrlConnThread();
        urlThread.setUrl("http://www.takeout.example/apis/app/?reqfrom=ANDROID");
        NameValuePair[] urlData = getRequestParams();
        urlThread.setUrlData(urlData);
        urlThread.setHttpListener(new BaseUrlConnThread.HttpListener() {
            @Override
            public void httpOk(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if("200".equals(jo.getString("code"))){

                    }else {
                        final String msg = jo.getString("info");
                        ZhanghuChongzhiActivity.this.runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   ToastUtils.showToast(ZhanghuChongzhiActivity.this,msg,1000);
                                               }
                                           });
                    }
                }catch (JSONException jex){
                    jex.printStackTrace();
                }
            }
            @Override
            public void httpErr(String errorInfo) {
                ZhanghuChongzhiActivity.this.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           ToastUtils.showToast(ZhanghuChongzhiActivity.this,"请检查网络连接",1000);
                                       }
                                   });
            }
        });
        urlThread.start();

    }
    /**
     * 组装请求参数
     */
    private NameValuePair[] getRequestParams() {
        long time = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer();
        sb.append("job=").append("get_weixin_appid").append("&time=").append(time);
        sb.append("&version=").append("1.0");
        NameValuePair[] urlData = new BasicNameValuePair[]{new BasicNameValuePair("job", "get_weixin_appid"),
                new BasicNameValuePair("time", time + ""),
                new BasicNameValuePair("version", "1.0"),
                new BasicNameValuePair("key", Md5Utils.Md5(sb.toString()))};
        return urlData;
    }

}
