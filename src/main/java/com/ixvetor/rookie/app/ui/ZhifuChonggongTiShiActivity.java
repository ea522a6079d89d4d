/*
 * Shows the result of paying for the order just placed. The order name, total and pay way come
 * from AppContext, and the coupon in use and the cart are cleared on create. onResume redraws the
 * success or failure state from appContext.getPaySuccess until the order is cancelled. The failure
 * state offers a retry through WeizhifuDingdanZhifuThread and a cancel through
 * DingdanQuxiaoThread. Both success callbacks of the retry call initUi again. The home icon and
 * back key close every activity tracked by AppManager and then this one.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.AppManager;
import com.ixvetor.rookie.app.bean.OrderInfoEntity;
import com.ixvetor.rookie.app.bean.Status;
import com.ixvetor.rookie.app.thread.DingdanQuxiaoThread;
import com.ixvetor.rookie.app.thread.WeizhifuDingdanZhifuThread;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.WidgetHeaderRightTxt;

public class ZhifuChonggongTiShiActivity extends Activity {
    private WidgetHeaderRightTxt header;
    private TextView orderId;
    private TextView orderMoney;
    private TextView orderPayway;

    private AppContext appContext;
    private OrderInfoEntity newOrder;
    private Button gotoPay;
    private LinearLayout gotoPayLay;
    private RelativeLayout greenAlert;
    private TextView zhiFuResult;

    private LinearLayout chaxunOrderLay;
    /**
     * Set only after a successful cancel. It stops onResume from redrawing the failure state,
     * which would bring back the pay button.
     */
    private boolean isCancelled; // 订单已取消

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tishi);

        appContext = (AppContext) this.getApplicationContext();
        findViews();
        // The coupon and cart are cleared whether or not the payment succeeded.
        appContext.removeNowUseingYouHuiQuan();
        appContext.removeGouwuCheList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isCancelled) {
            initUi();
        }
    }

    private void findViews() {
        header = (WidgetHeaderRightTxt) findViewById(R.id.header);
        header.setTitle("提示");
        header.setLeftPic(R.drawable.home);
        header.setLeftPicClickListener(new OnClickListener() {
            public void onClick(View v) {
                // This activity does not register itself with AppManager here, so it also finishes
                // itself explicitly.
                AppManager.getAppManager().finishAllActivity();
                ZhifuChonggongTiShiActivity.this.finish();
            }
        });
        orderId = (TextView) findViewById(R.id.order_id);
        orderMoney = (TextView) findViewById(R.id.order_money);
        orderPayway = (TextView) findViewById(R.id.order_payway);
        // Assumes AppContext already holds the new order; its name and total fill the header
        // lines.
        newOrder = appContext.getNewOrder();
        orderId.setText(newOrder.getOrderName());
        // An alltotal of "25.5" is shown as "￥25.5元".
        orderMoney.setText("￥" + newOrder.getAlltotal() + "元");
        gotoPay = (Button) findViewById(R.id.goto_pay_btn);
        gotoPayLay = (LinearLayout) findViewById(R.id.goto_pay_lay);
        chaxunOrderLay = (LinearLayout) findViewById(R.id.chaxun_order_lay);
        zhiFuResult = (TextView) findViewById(R.id.zhifu_txt);
        greenAlert = (RelativeLayout) findViewById(R.id.green_alert);
        orderPayway.setText(appContext.getPayWay());
        chaxunOrderLay.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // The cached order list is cleared before the order list screen opens. The order
                // detail screen is started on top of it, with the order name as the "ordername"
                // extra.
                appContext.removeAllOrderList();
                ActivityUtils.startActivityLeftIn(ZhifuChonggongTiShiActivity.this,
                        AllOrderActivity.class);
                Intent intent = new Intent(ZhifuChonggongTiShiActivity.this,
                        DindanXiangqingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ordername", newOrder.getOrderName());
                startActivity(intent);
                // Closes the cart screen and sets the global Status view flag before this screen
                // finishes.
                AppManager.getAppManager().finishActivity(GouWuCheActivity.class);
                Status.SECONDACTIVITY_SHOW_VIEW = Status.myViewShow;
                finish();
            }
        });
        gotoPay.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                zhifu();
            }
        });

    }

    /**
     * On success, the retry row and the cancel text are hidden and the green alert is shown. On
     * failure, the retry row and a cancel-order action are shown. Runs on every resume and after
     * each retry, and re-registers the cancel listener each time.
     */
    private void initUi() {
        if (appContext.getPaySuccess()) {
            zhiFuResult.setText("支付成功");
            gotoPayLay.setVisibility(View.GONE);
            greenAlert.setVisibility(View.VISIBLE);
            header.setRightTxtVisiable(View.GONE);
        } else {
            zhiFuResult.setText("支付失败");
            gotoPayLay.setVisibility(View.VISIBLE);
            greenAlert.setVisibility(View.GONE);
            header.setRightTxt("取消订单");
            header.setRightTxtVisiable(View.VISIBLE);
            header.setRightTxtClick(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showAlertDialog(
                            ZhifuChonggongTiShiActivity.this, "确定取消订单？");
                    // The confirm listener is attached right after the dialog is shown; confirming
                    // dismisses the dialog and sends the cancel request.
                    ToastUtils.setAlertDialogConfirmListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ToastUtils.missAlertDialog();
                            cancleOrder();
                        }
                    });
                }

                // Cancels by order name. On success, the UI-thread update sets isCancelled, shows
                // the cancelled text, blanks the header action and hides the retry row. The two
                // error callbacks leave the screen unchanged.
                private void cancleOrder() {
                    DingdanQuxiaoThread thread = new DingdanQuxiaoThread(
                            ZhifuChonggongTiShiActivity.this);
                    thread.setHttpReqEndListener(new DingdanQuxiaoThread.HttpReqEndListener() {

                        @Override
                        public void resultOk() {
                            ZhifuChonggongTiShiActivity.this
                                    .runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            isCancelled = true;
                                            zhiFuResult.setText("订单已取消");
                                            header.setRightTxt("");
                                            gotoPayLay.setVisibility(View.GONE);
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
                    thread.quxiaoDingdan(newOrder.getOrderName());
                }
            });
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().finishAllActivity();
            ZhifuChonggongTiShiActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Retries payment with the order's pay type flag and name. The balance and Alipay success
     * callbacks both re-run initUi on the UI thread, which reads getPaySuccess again. The Alipay
     * result code is not used here, and the error callbacks leave the screen unchanged.
     */
    private void zhifu() {
        WeizhifuDingdanZhifuThread thread = new WeizhifuDingdanZhifuThread(
                ZhifuChonggongTiShiActivity.this, ZhifuChonggongTiShiActivity.this);
        thread.setHttpReqEndListener(new WeizhifuDingdanZhifuThread.HttpReqEndListener() {

            @Override
            public void resultErr() {
            }

            @Override
            public void httpErr() {
            }

            @Override
            public void yueResultOk() {
                ZhifuChonggongTiShiActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        initUi();
                    }
                });
            }

            @Override
            public void alipayResultOk(final String resultCode) {
                ZhifuChonggongTiShiActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        initUi();

                    }
                });
            }
        });
        thread.zhifu(newOrder.getPayTypeFlag(), newOrder.getOrderName());
    }
}
