/*
 * Shows the user's points balance and a paged, pull-to-refresh list of point records that switches
 * between two kinds of record. The tab widget and the list's refresh and load-more callbacks set
 * three shared fields (page, isGetRecord, isNeedRefresh) before calling one of two fetch methods.
 * Each request's callbacks read those fields when the result arrives, to decide whether to replace
 * or extend listDatas and whether to undo a page step. onCreate loads the first page of gained
 * records, and onResume rereads the balance from the application's stored user.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.adapter.JifenUseRecordAdapter;
import com.ixvetor.rookie.app.bean.JiFenUserEntity;
import com.ixvetor.rookie.app.bean.UserEntity;
import com.ixvetor.rookie.app.thread.GetJiFenRecordThread;
import com.ixvetor.rookie.app.thread.GetJiFenUseRecordThread;
import com.ixvetor.rookie.app.utils.TimeUtils;
import com.ixvetor.rookie.app.widget.WidgetSeltime;
import com.ixvetor.rookie.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的积分Activity
 */
public class JifenMingxiActivity extends Activity {

    /**
     * Application object cast from getApplicationContext; onResume reads the current user's score
     * from it.
     */
    private AppContext appContext;

    private TextView jifen_count;
    private XListView jifen_xiaofeilist;
    private JifenUseRecordAdapter adapter;
    private WidgetSeltime seltime_lay;
    /**
     * One-based page number sent with each request; it is reset to 1 on refresh or tab switch,
     * raised by load-more and lowered again when that load fails.
     */
    private int page = 1;
    /**
     * True while the first tab (gained records) is selected; refresh and load-more use it to pick
     * which fetch method to call.
     */
    private boolean isGetRecord = true;
    private String[] typeTitles = new String[]{"获取记录", "使用记录"};
    /**
     * True when the pending request should replace the list, false when it should append; the
     * result callbacks read it, so it must be set before each fetch.
     */
    private boolean isNeedRefresh = true;

    /**
     * Rows handed to the adapter; replaced outright on refresh and grown with addAll on load-more.
     */
    private List<JiFenUserEntity> listDatas = new ArrayList<JiFenUserEntity>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wodejifen);
        appContext = (AppContext) getApplicationContext();

        findViews();
        adapter = new JifenUseRecordAdapter(this, listDatas);
        jifen_xiaofeilist.setAdapter(adapter);
        // The first load shows the wait dialog and uses page 1 with isNeedRefresh true, so the
        // result replaces the empty list.
        getJifenRecord(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        UserEntity user = appContext.getUserInfo();
        // Set here rather than in onCreate so the balance is reread each time the screen comes
        // back to the front.
        jifen_count.setText(user.getScore());
    }


    private void findViews() {
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText("我的积分");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JifenMingxiActivity.this.finish();
            }
        });

        jifen_count = (TextView) findViewById(R.id.jifen_count);
        jifen_xiaofeilist = (XListView) findViewById(R.id.jifen_xiaofeilist);
        jifen_xiaofeilist.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-down refresh passes false, so no wait dialog is shown for it.
                isNeedRefresh = true;
                page = 1;
                if (isGetRecord) {
                    getJifenRecord(false);
                } else {
                    getJifenUseRecord(false);
                }
            }

            @Override
            public void onLoadMore() {
                // Example: on page 2, load-more sets page to 3 and keeps the current rows, which
                // the response then extends.
                isNeedRefresh = false;
                page++;
                if (isGetRecord) {
                    getJifenRecord(false);
                } else {
                    getJifenUseRecord(false);
                }
            }
        });
        seltime_lay = (WidgetSeltime) findViewById(R.id.seltime_lay);
        seltime_lay.setTitles(typeTitles);
        seltime_lay.setItemClickListener(new WidgetSeltime.ItemClickListener() {
            @Override
            public void itemClick(int index) {
                // Switching tabs resets to page 1 in replace mode and shows the wait dialog;
                // indices other than 0 and 1 do nothing.
                switch (index) {
                    case 0:
                        isNeedRefresh = true;
                        page = 1;
                        isGetRecord = true;
                        getJifenRecord(true);
                        break;
                    case 1:
                        isNeedRefresh = true;
                        page = 1;
                        isGetRecord = false;
                        getJifenUseRecord(true);
                        break;
                }
            }
        });
    }


    /**
     * 获取积分获取记录
     */
    private void getJifenRecord(boolean isShow) {
        // A new request object is built per call, and its listener reads the shared fields, so the
        // branch taken depends on their values when the response arrives.
        GetJiFenRecordThread jiFenRecordThread = new GetJiFenRecordThread(this);
        jiFenRecordThread.setIsShowWaitDialog(isShow);
        jiFenRecordThread.setHttpReqEndListener(new GetJiFenRecordThread.HttpReqEndListener() {
            @Override
            public void resultOk(List<JiFenUserEntity> itemInfoList) {
                // Stops both list animations first so the header and footer reset whichever branch
                // the result takes.
                onLoad();
                if (isNeedRefresh) {
                    listDatas = itemInfoList;
                    adapter.refreshDatas(listDatas);
                    // Pulling up to load more is re-enabled after every successful refresh.
                    jifen_xiaofeilist.setPullLoadEnable(true);
                } else {
                    listDatas.addAll(itemInfoList);

                    adapter.refreshDatas(listDatas);
                }
            }

            @Override
            public void resultErr() {
                onLoad();
                // Only a failed refresh empties the list; a failed load-more keeps the rows
                // already shown and steps the page back, so the next pull asks for it again.
                if (isNeedRefresh) {
                    listDatas = new ArrayList<JiFenUserEntity>();
                    adapter.refreshDatas(listDatas);
                } else {
                    page--;
                }
            }

            @Override
            public void httpErr() {
                // A network failure follows the same replace-or-step-back rule as resultErr.
                onLoad();
                if (isNeedRefresh) {
                    listDatas = new ArrayList<JiFenUserEntity>();
                    adapter.refreshDatas(listDatas);
                } else {
                    page--;
                }
            }
        });
        jiFenRecordThread.getJifenRecord(page + "");
    }


    /**
     * 获取积分使用记录
     */
    private void getJifenUseRecord(boolean isShow) {
        GetJiFenUseRecordThread jiFenRecordThread = new GetJiFenUseRecordThread(this);
        jiFenRecordThread.setIsShowWaitDialog(isShow);
        jiFenRecordThread.setHttpReqEndListener(new GetJiFenUseRecordThread.HttpReqEndListener() {
            @Override
            public void resultOk(List<JiFenUserEntity> itemInfoList) {
                // Same replace-or-append rule as the gained-records path; here onLoad runs after
                // the adapter update instead of before it.
                if (isNeedRefresh) {
                    listDatas = itemInfoList;
                    adapter.refreshDatas(listDatas);
                    jifen_xiaofeilist.setPullLoadEnable(true);
                } else {
                    listDatas.addAll(itemInfoList);

                    adapter.refreshDatas(listDatas);
                }
                onLoad();
            }

            @Override
            public void resultErr() {
                onLoad();
                if (isNeedRefresh) {
                    listDatas = new ArrayList<JiFenUserEntity>();
                    adapter.refreshDatas(listDatas);
                } else {
                    page--;
                }

            }

            @Override
            public void httpErr() {
                onLoad();
                if (isNeedRefresh) {
                    listDatas = new ArrayList<JiFenUserEntity>();
                    adapter.refreshDatas(listDatas);
                } else {
                    page--;
                }
            }
        });
        // The page is sent as a decimal string, for example page 3 becomes "3".
        jiFenRecordThread.getJifenUseRecord(page + "");
    }

    /**
     * Ends any refresh or load-more in progress on the list and stamps the header with the current
     * system time; every callback of both fetch methods calls it.
     */
    private void onLoad() {
        jifen_xiaofeilist.stopRefresh();
        jifen_xiaofeilist.stopLoadMore();
        String uploadTime = TimeUtils.getNowTime(); // 获取系统时间
        jifen_xiaofeilist.setRefreshTime(uploadTime);
    }

}
