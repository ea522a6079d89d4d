/*
 * Shows the shopping cart held in AppContext and lets the user clear it, apply the chosen coupon
 * to the total, browse discount bundles and go to checkout. onCreate wires the header, views and
 * list adapter. onResume and the clear action both call getGouwucheInfo, which switches among the
 * logged-in empty, logged-out empty and filled layouts. For a filled cart it also recomputes
 * totals and refreshes the adapter. Bundles are fetched through GetCompoundThread and cached in
 * compoundList for later requests.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.AppManager;
import com.ixvetor.rookie.app.adapter.GouwuCheListAdapter;
import com.ixvetor.rookie.app.bean.CompoundEntity;
import com.ixvetor.rookie.app.bean.YouHuiQuanEntity;
import com.ixvetor.rookie.app.thread.GetCompoundThread;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.WidgetGouWucheHeader;
import com.ixvetor.rookie.app.widget.WidgetHeaderRightTxt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车Activity
 */
public class GouWuCheActivity extends Activity {
	private ListView list;
	
	private GouwuCheListAdapter adapter;
	
	private AppContext appContext;
	
	private WidgetHeaderRightTxt header;
	
	//空购物车的VIEW
	private RelativeLayout emptyView, noEmptyView;
	
	private Button goto_buy;
	
	/**
	 * Same instance as this, set in onCreate and handed to the adapter.
	 */
	private GouWuCheActivity activity;
	
	private RelativeLayout rv_nologin_emptyview;
	private TextView tv_gologin, tv_gotobuy;
	// 优惠套餐列表
	private List<CompoundEntity> compoundList = new ArrayList<CompoundEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gouwuche);
		activity = this;
		appContext = ((AppContext)this.getApplicationContext());
		// initTitle and findViews must run before the first onResume, since getGouwucheInfo uses
		// the header and the empty-state views they assign.
		initTitle();
		findViews();
		list = (ListView) findViewById(R.id.gouwuche_list);
		// The adapter is built on the cart list from AppContext. getGouwucheInfo later passes it
		// the current list through notifyAllChange.
		adapter = new GouwuCheListAdapter(GouWuCheActivity.this, appContext.getGouwuCheList());
		adapter.setActivity(activity);
		// The up-arrow requests bundles with the amount read from youHuiQuanXuanzeview, which
		// getGouwucheInfo assigns on its first refresh with a non-empty cart.
		adapter.setUpArrawClickListener(new GouwuCheListAdapter.UpArrawClickListener() {
			
			@Override
			public void ClickListener() {
				// 开始获取优惠套餐
				getYouHuiTaocan(youHuiQuanXuanzeview.getNowSpendMondy());
			}
		});
		list.setAdapter(adapter);
		
		AppManager.getAppManager().addActivity(this);
	}
	private void findViews() {
		emptyView = (RelativeLayout)findViewById(R.id.empty_view);
		noEmptyView = (RelativeLayout)findViewById(R.id.noempty_view);
		goto_buy = (Button)findViewById(R.id.goto_buy);
		rv_nologin_emptyview = (RelativeLayout)findViewById(R.id.rv_nologin_emptyview);
		tv_gologin = (TextView)findViewById(R.id.tv_gologin);
		tv_gotobuy = (TextView)findViewById(R.id.tv_gotobuy);
		tv_gologin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtils.startActivityLeftIn(GouWuCheActivity.this,
						LoginActivity.class);
			}
		});
		tv_gotobuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtils.startActivityLeftIn(GouWuCheActivity.this, QuanbuFenleiActivity.class);
			}
		});
		goto_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Checkout needs a login. Otherwise LoginActivity opens with the boolean extra
				// info set to true.
				if (appContext.isLogin()) {
					ActivityUtils
							.startActivityLeftIn(GouWuCheActivity.this, JieSuanZhongXinActivity.class);
				} else {
					Intent intent = new Intent(GouWuCheActivity.this, LoginActivity.class);
					intent.putExtra("info", true);
					startActivity(intent);
				}
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the layout follows the current cart, login state and coupon
		// held in AppContext.
		getGouwucheInfo();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replaces the go-to-buy store list in AppContext with an empty list when this screen is
		// destroyed.
		appContext.setGotoBugStoreList(new ArrayList<>());
	}
	
	//重刷购物车数据
	public void getGouwucheInfo() {
		//判断购物车是否为空，控制空view
		if (appContext.getGouwuCheList().isEmpty()) {
			// For an empty cart, the clear text and the cart layout are hidden. One of the two
			// empty layouts is shown, depending on login.
			header.setRightTxtVisiable(View.GONE);
			noEmptyView.setVisibility(View.GONE);
			if (appContext.isLogin()) {
				emptyView.setVisibility(View.VISIBLE);
				rv_nologin_emptyview.setVisibility(View.GONE);
				//点击去下单进入全部分类
				findViewById(R.id.go_to_order).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityUtils.startActivityLeftIn(GouWuCheActivity.this,
								QuanbuFenleiActivity.class);
					}
				});
			} else {
				emptyView.setVisibility(View.GONE);
				rv_nologin_emptyview.setVisibility(View.VISIBLE);
			}
			
		} else {
			emptyView.setVisibility(View.GONE);
			rv_nologin_emptyview.setVisibility(View.GONE);
			noEmptyView.setVisibility(View.VISIBLE);
			header.setRightTxtVisiable(View.VISIBLE);
			// The totals widget is looked up and given its click handler only once, on the first
			// refresh that finds items.
			if (youHuiQuanXuanzeview == null) {
				youHuiQuanXuanzeview = (WidgetGouWucheHeader)findViewById(R.id.youhuiquan);
				youHuiQuanXuanzeview.setBtnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 开始获取优惠套餐
						getYouHuiTaocan(youHuiQuanXuanzeview
								.getNowSpendMondy());
					}
				});
			}
			// Totals are recomputed before the adapter is refreshed with the cart and the cached
			// bundle list.
			initTotalSpend();
			
			adapter.notifyAllChange(appContext.getGouwuCheList(), compoundList);
		}
	}
	
	private void initTitle() {
		header = (WidgetHeaderRightTxt)findViewById(R.id.header);
		header.setTitle("购物车");
		header.setRightTxt("清空");
		
		header.setRightTxtClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtils.showAlertDialog(GouWuCheActivity.this, "清空购物车?");
				ToastUtils.setAlertDialogConfirmListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Dismiss the dialog, empty the cart in AppContext, then refresh so the
						// empty layout replaces the list.
						ToastUtils.missAlertDialog();
						appContext.removeGouwuCheList();
						getGouwucheInfo();
					}
				});
				
			}
		});
	}
	
	/**
	 * Totals widget. It stays null until getGouwucheInfo first sees a non-empty cart, and
	 * initTotalSpend does nothing while it is null.
	 */
	private WidgetGouWucheHeader youHuiQuanXuanzeview;
	
	public void initTotalSpend() {
		if (youHuiQuanXuanzeview != null) {
			BigDecimal spendMoney = appContext.getGouwucheTotalPrice();
			youHuiQuanXuanzeview.setXiaoji(spendMoney + "");
			
			YouHuiQuanEntity youhuiquan = appContext.getNowUseingYouHuiQuan();
			// An empty coupon id means no coupon is in use, so the discount is 0 and the payable
			// total equals the subtotal.
			if (StringUtils.isEmpty(youhuiquan.getId())) {
				youHuiQuanXuanzeview.setYouhui("0");
				youHuiQuanXuanzeview.setTotalPrice(appContext
						.getGouwucheTotalPrice() + "");
			} else {
				BigDecimal hasSpend = new BigDecimal(0);
				BigDecimal youhui = new BigDecimal(0); 
				// A coupon whose min_money exceeds the subtotal is dropped with a toast: a
				// subtotal of 20 against a minimum of 30 gives a discount of 0 and a total of 20.
				// Otherwise a subtotal of 50 with a coupon of 10 gives 40.
				if (spendMoney.compareTo(new BigDecimal(youhuiquan.getMin_money())) < 0) {
					// 消除优惠券
					appContext.removeNowUseingYouHuiQuan();
					ToastUtils
							.showToast(GouWuCheActivity.this,
									"已选择的优惠券不符合本次订单优惠标准，请选择其它优惠券",
									2000);
					hasSpend = appContext.getGouwucheTotalPrice();
				} else {
					youhui = new BigDecimal(youhuiquan.getMoney());
					hasSpend = appContext.getGouwucheTotalPrice().subtract(new BigDecimal(youhuiquan.getMoney()));
				}
				// A coupon worth more than the subtotal gives a negative result, as 30 minus 40
				// does. The total then shows 0 while the discount still shows 40.
				if (hasSpend.signum() < 0) {
					youHuiQuanXuanzeview.setTotalPrice("0");
				} else {
					youHuiQuanXuanzeview.setTotalPrice(hasSpend + "");
				}
				youHuiQuanXuanzeview.setYouhui(youhui + "");
			}
		}
	}
	
	// 获取优惠套餐
	private void getYouHuiTaocan(String money) {
		// Bundles are marked as shown in the adapter before any data arrives. A cached list is
		// reused without a request, and money is used only for the fetch.
		adapter.setIsShowYouhuiCan(true);
		if (!compoundList.isEmpty()) {
			adapter.notifyYouhuitaocan(compoundList);
			// Scrolls to position cart size + 1, which is position 4 for three cart items.
			list.setSelection(appContext.getGouwuCheList().size() + 1);
		} else {
			GetCompoundThread thread = new GetCompoundThread(GouWuCheActivity.this);
			thread.setHttpReqEndListener(new GetCompoundThread.HttpReqEndListener() {
				
				@Override
				public void resultOk(List<CompoundEntity> compoundListOK) {
					// Caches the result so later requests skip the fetch. The error callbacks
					// leave the cache empty, so the next request tries again.
					compoundList = compoundListOK;
					adapter.notifyYouhuitaocan(compoundListOK);
					list.setSelection(appContext.getGouwuCheList().size() + 1);
				}
				
				@Override
				public void resultErr() {}
				
				@Override
				public void httpErr() {}
			});
			thread.getCompound(money);
		}
	}
}
