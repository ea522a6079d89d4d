/*
 * Shows the points mall: the user's balance, a column of recommended items fetched once in
 * onCreate, and entry rows leading to the points detail screen, a web page about earning points,
 * or a list of redeemable items per category. Each category row calls getDuihuanPin with a type
 * string, and its request callback starts JifenDuihuanListActivity with a title, a flag and the
 * fetched items, or with only a title when the result is empty. The earning-points row first opens
 * the page over the network on a background thread and launches the web view screen only if that
 * works.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.JiFenTuijianEntity;
import com.ixvetor.rookie.app.bean.UserEntity;
import com.ixvetor.rookie.app.thread.GetJiFenDuihuanWupinThread;
import com.ixvetor.rookie.app.thread.GetJiFentuijianThread;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.WidgetJifenTuijian;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城Activity
 */
public class JifenShangcheActivity extends Activity {

    /**
     * Application object; onResume reads the current user's score from it.
     */
    private AppContext appContext;

    private TextView myJifen;

    private RelativeLayout jifen_mingxi_lay;
    private RelativeLayout jifen_zhuanqu_lay;
    private RelativeLayout youhui_lay;
    private RelativeLayout chongzhi_lay;
    private RelativeLayout game_lay;
    private RelativeLayout local_lay;

    /**
     * Container that receives one recommendation widget per fetched entity.
     */
    private LinearLayout tuijian_rootlay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifenshangcheng);
        appContext = (AppContext) getApplicationContext();

        findViews();
        setClickListener();
        getJifenTuijian();
    }

    @Override
    protected void onResume() {
        super.onResume();

        UserEntity user = appContext.getUserInfo();
        // Refreshed on each resume, not only at creation, so the balance is reread from the stored
        // user whenever this screen comes back to the front.
        myJifen.setText(user.getScore());
    }

    /**
     * 获取兑换商品
     *
     * @param type(coupon:优惠卷;mobile手机;game游戏;其他:本地生活)
     */
    private void getDuihuanPin(final String type) {
        // The type is sent as-is with the request and also drives the title and flag put into the
        // launched screen's intent.
        GetJiFenDuihuanWupinThread duihuanWupinThread = new GetJiFenDuihuanWupinThread(this);
        duihuanWupinThread.setHttpReqEndListener(new GetJiFenDuihuanWupinThread.HttpReqEndListener() {
            @Override
            public void resultOk(List<JiFenTuijianEntity> infoList) {
                Intent intent = new Intent(JifenShangcheActivity.this, JifenDuihuanListActivity.class);
                // Any type other than mobile, game or coupon is shown as local life with flag
                // local; the local row itself shows a toast instead of calling this method.
                if ("mobile".equals(type)) {
                    intent.putExtra("title", "手机充值兑换");
                    intent.putExtra("flag", "mobile");
                } else if ("game".equals(type)) {
                    intent.putExtra("title", "游戏充值兑换");
                    intent.putExtra("flag", "game");
                } else if ("coupon".equals(type)) {
                    intent.putExtra("title", "优惠券兑换");
                    intent.putExtra("flag", "coupon");
                } else {
                    intent.putExtra("title", "本地生活");
                    intent.putExtra("flag", "local");
                }
                // The cast requires the thread to deliver an ArrayList, because
                // putParcelableArrayListExtra accepts only that type, and the entities must be
                // Parcelable.
                intent.putParcelableArrayListExtra("infolist", (ArrayList<? extends Parcelable>) infoList);
                JifenShangcheActivity.this.startActivity(intent);
            }

            // Request and network failures are ignored here: no message is shown and no screen
            // opens.
            @Override
            public void resultErr() {

            }

            @Override
            public void httpErr() {

            }

            // An empty result still opens the list screen, but with only a title, so the receiving
            // screen gets no flag and no infolist extra.
            @Override
            public void resultZero() {
                Intent intent = new Intent(JifenShangcheActivity.this, JifenDuihuanListActivity.class);
                if ("mobile".equals(type)) {
                    intent.putExtra("title", "手机充值兑换");
                } else if ("game".equals(type)) {
                    intent.putExtra("title", "游戏充值兑换");
                } else if ("coupon".equals(type)) {
                    intent.putExtra("title", "优惠券兑换");
                } else {
                    intent.putExtra("title", "本地生活");

                }
                JifenShangcheActivity.this.startActivity(intent);
            }
        });
        duihuanWupinThread.getJiFenDuihuanWupin(type);
    }


    /**
     * 获取积分推荐
     */
    private void getJifenTuijian() {
        // Called once from onCreate; each successful call appends widgets without clearing
        // tuijian_rootlay first.
        GetJiFentuijianThread jiFenTuijianThread = new GetJiFentuijianThread(this);
        jiFenTuijianThread.setHttpReqEndListener(new GetJiFentuijianThread.HttpReqEndListener() {
            @Override
            public void resultOk(final List<JiFenTuijianEntity> infoList) {
                // Views are added inside runOnUiThread, so the layout changes happen on the main
                // thread whichever thread delivers the callback.
                JifenShangcheActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Items are appended in list order; an empty list leaves the container
                        // unchanged.
                        for (int i = 0; i < infoList.size(); i++) {
                            JiFenTuijianEntity info = infoList.get(i);

                            WidgetJifenTuijian jifenTuijian = new WidgetJifenTuijian(JifenShangcheActivity.this);
                            jifenTuijian.setUiInfo(info);
                            tuijian_rootlay.addView(jifenTuijian);
                        }
                    }
                });
            }

            // On failure the recommendation area simply stays empty.
            @Override
            public void resultErr() {

            }

            @Override
            public void httpErr() {

            }
        });
        jiFenTuijianThread.getJiFentuijian();
    }

    private void setClickListener() {
        jifen_mingxi_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivityLeftIn(JifenShangcheActivity.this, JifenMingxiActivity.class);
            }
        });
        jifen_zhuanqu_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is opened on a separate thread, because Android rejects network access
                // on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        InputStream in = null;
                        // 先检查页面能否打开，再跳转
                        try {
                            URL url = new URL("http://www.takeout-shop.example/apphtml/about-getjifen.html");
                            in = url.openStream();
                            // The same address is passed as the url extra, together with a title,
                            // and the intent carries FLAG_ACTIVITY_NEW_TASK because it is started
                            // from the worker thread.
                            Intent intents = new Intent(JifenShangcheActivity.this, LoadUrlActivity.class);
                            intents.putExtra("title", "积分赚取");
                            intents.putExtra("url", "http://www.takeout-shop.example/apphtml/about-getjifen.html");
                            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            JifenShangcheActivity.this.startActivity(intents);
                        } catch (Exception e) {
                            // Toasts must be shown from the main thread, so the failure message is
                            // posted back with runOnUiThread.
                            JifenShangcheActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(JifenShangcheActivity.this, "网络问题或正在维护中,请稍后重试", 1000);
                                }
                            });
                        } finally {
                            // The stream is used only for the check and is closed whether or not
                            // the launch succeeded; a failure to close is just printed.
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }.start();
            }
        });
        youhui_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDuihuanPin("coupon");
            }
        });
        chongzhi_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDuihuanPin("mobile");
            }
        });
        game_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDuihuanPin("game");
            }
        });
        local_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row does not call getDuihuanPin; it only shows a coming-soon toast.
                ToastUtils.showToast(JifenShangcheActivity.this,"敬请期待",1000);
            }
        });
    }

    /**
     * Sets the header title, wires the back button to finish, and caches the views that
     * setClickListener and the fetch callbacks use, so it must run before setClickListener in
     * onCreate.
     */
    private void findViews() {
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText("积分商城");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JifenShangcheActivity.this.finish();
            }
        });

        myJifen = (TextView) findViewById(R.id.my_jifen);

        jifen_mingxi_lay = (RelativeLayout) findViewById(R.id.jifen_mingxi_lay);
        jifen_zhuanqu_lay = (RelativeLayout) findViewById(R.id.jifen_zhuanqu_lay);
        youhui_lay = (RelativeLayout) findViewById(R.id.youhui_lay);
        chongzhi_lay = (RelativeLayout) findViewById(R.id.chongzhi_lay);
        game_lay = (RelativeLayout) findViewById(R.id.game_lay);
        local_lay = (RelativeLayout) findViewById(R.id.local_lay);

        tuijian_rootlay = (LinearLayout) findViewById(R.id.tuijian_rootlay);
    }


}
