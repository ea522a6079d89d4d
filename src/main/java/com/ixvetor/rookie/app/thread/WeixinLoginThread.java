/*
 * Signs a user in with a WeChat authorization code: login posts the code, and the reply either
 * logs the user in or asks for account binding. When the server reports the account as bound, the
 * callback does several things in order. It fills a UserEntity and stores it and the password in
 * AppContext. It marks the session logged in, persists the name and password through saveInfoToSp,
 * and calls resultOk. When the account is not bound, the session is marked logged out and the
 * returned openid goes to noBund, the same kind of value WeixinBundThread.weixinBund takes as its
 * openid. Server rejections and unparseable replies call resultErr, and transport failures call
 * httpErr.
 */
package com.ixvetor.rookie.app.thread;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallevel.takeout.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.UserEntity;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeixinLoginThread
 *
 * 微信登录线程
 *
 *
 */
public class WeixinLoginThread {

    private Context context;
    private AppContext appContext;
    /**
     * Read in onStart when the request begins, so it should be set before login is called.
     */
    private boolean isShowWaitDialog = true;
    private HttpReqEndListener httpReqEndListener;

    public WeixinLoginThread(Context context) {
        super();
        this.context = context;
        appContext = (AppContext) context.getApplicationContext();
    }

    /**
     * 是否显示等待数据
     *
     * @param isShowWaitDialog
     */
    public void setIsShowWaitDialog(boolean isShowWaitDialog) {
        this.isShowWaitDialog = isShowWaitDialog;
    }

    /**
     * 微信登录
     *
     * @param code
     */
    public void login(String code) {
        RequestParams params = getRequestParams(code);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/apis/app/?reqfrom=ANDROID",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        if (isShowWaitDialog) {
                            ToastUtils.showWaitDialog(context, "登录中...",
                                    true);
                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ToastUtils.missWaitDialog();
                        String result = responseInfo.result;
                        try {
                            JSONObject job = new JSONObject(result);
                            String resultCode = job.getString("code");
                            // Success means the string "200" in code. Anything else toasts the
                            // info text and calls resultErr. A missing info field lands in the
                            // catch block, which toasts a parse error and also calls resultErr.
                            if (!"200".equals(resultCode)) {
                                String errInfo = job.getString("info");
                                ToastUtils.showToast(context, errInfo, 2000);
                                if (httpReqEndListener != null) {
                                    httpReqEndListener.resultErr();
                                }
                            } else {
                                // logined 为 "200" 表示微信账号已绑定，否则返回 openid 去绑定
                                String logined = job.getString("logined");
                                if ("200".equals(logined)) {
                                    // Every field is read with getString, which throws when a key
                                    // is absent. One missing field therefore aborts the whole
                                    // login before AppContext or SharedPreferences are changed,
                                    // and the user sees the parse-error toast. JSON keys and
                                    // setters differ in places: loginname fills agentname,
                                    // coupon_num fills couponnum, and common fills the contact
                                    // info.
                                    UserEntity userEntity = new UserEntity();
                                    userEntity.setAgentname(job.getString("loginname"));
                                    userEntity.setUsername(job.getString("username"));
                                    userEntity.setLevel(job.getString("level")); // 会员等级
                                    userEntity.setBalance(job.getString("balance"));//余额
                                    userEntity.setTotalspending(job.getString("totalspending"));//消费总额
                                    userEntity.setScore(job.getString("score"));//积分
                                    userEntity.setMobile(job.getString("mobile"));
                                    userEntity.setCouponnum(job.getString("coupon_num"));
                                    userEntity.setContactInfo(job.getString("common"));
                                    userEntity.setHeaderimages(job.getString("headerimages"));// 头像
                                    //登录成功
                                    appContext.userPwd = job.getString("loginpwd");
                                    appContext.setUserInfo(userEntity);

                                    // setUserInfo must come before saveInfoToSp, because that
                                    // method reads the agent name back through
                                    // appContext.getUserInfo().
                                    appContext.setIsLogin(true);
                                    saveInfoToSp();

                                    if (httpReqEndListener != null) {
                                        httpReqEndListener.resultOk();
                                    }
                                } else {
                                    // The logged-in flag is cleared before openid is read. A reply
                                    // without openid therefore still leaves the session logged
                                    // out, then reports resultErr from the catch block.
                                    appContext.setIsLogin(false);
                                    String openid = job.getString("openid");
                                    //去绑定账号
                                    if (httpReqEndListener != null) {
                                        httpReqEndListener.noBund(openid);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(context, "微信登录,服务器数据解析失败", 2000);
                            if (httpReqEndListener != null) {
                                httpReqEndListener.resultErr();
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.missWaitDialog();
                        ToastUtils.showToast(context, context.getResources()
                                .getString(R.string.net_connect_err), 2000);
                        if (httpReqEndListener != null) {
                            httpReqEndListener.httpErr();
                        }
                    }
                });
    }


    /**
     * 拼接传输参数
     *
     * @param code
     * @return RequestParams
     */
    private RequestParams getRequestParams(String code) {
        // For time 12345 the signing string is job=login_weixin&time=12345&version=1.0. The same
        // timestamp is sent as the time parameter, and only the authorization code goes in the
        // POST body.
        long time = System.currentTimeMillis();
        StringBuffer sbf = new StringBuffer();
        sbf.append("job=");
        sbf.append("login_weixin");
        sbf.append("&time=");
        sbf.append(time);
        sbf.append("&version=");
        sbf.append("1.0");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("job", "login_weixin");
        params.addBodyParameter("code", code);
        params.addQueryStringParameter("time", time + "");
        params.addQueryStringParameter("version",
                "1.0");
        params.addQueryStringParameter("key", Md5Utils.Md5(sbf.toString()));
        return params;
    }

    /**
     * 设置返回接口
     *
     * @param httpReqEndListener
     */
    public void setHttpReqEndListener(HttpReqEndListener httpReqEndListener) {
        this.httpReqEndListener = httpReqEndListener;
    }

    /**
     * 获取http返回信息的接口
     *
     *
     */
    public interface HttpReqEndListener {
        public void resultOk();

        public void resultErr();

        /**
         * Called when the WeChat account has no linked user, with the openid the server returned
         * for binding.
         */
        public void noBund(String openid);

        public void httpErr();
    }

    // loginName loginPwd 保存
    private void saveInfoToSp() {
        // Writes userName and userPwd into the loginUse preferences file in private mode,
        // replacing any pair saved earlier.
        SharedPreferences sp = context.getSharedPreferences("loginUse",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userName", appContext.getUserInfo().getAgentname());
        editor.putString("userPwd", appContext.userPwd);
        // commit writes the changes synchronously before returning, and its boolean result is not
        // read here.
        editor.commit();
    }

}
