/*
 * Shows a shop's categories in a left list and the goods of the selected category in a right
 * pull-to-refresh list, with keyword search and a bottom cart bar. onCreate builds the views and
 * adapters, then getTypes loads the categories and calls getTypeChildInfos for the one to open
 * first. A click on a category either shows its stored first page or fetches it. A search that
 * returns items swaps the left list for two entries and shows searchResultInfos, and isSearch
 * decides whether refresh and load-more go to searchInfos or getTypeChildInfos. Paging is by
 * cursor: an empty lastid asks for the first page, and load-more passes the id of the last item
 * shown.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.adapter.YuLanListAdapter;
import com.ixvetor.rookie.app.adapter.YuLanTypeListAdapter;
import com.ixvetor.rookie.app.bean.OrderEntity;
import com.ixvetor.rookie.app.bean.OrderTypeEntity;
import com.ixvetor.rookie.app.thread.BaseHttpUtils;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.TimeUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
/**
 * 全部商品分类页面
 *
 */
public class QuanbuFenleiActivity extends Activity{
	
	private ImageView back_btn;
	private TextView ok_btn;
	
	private XListView type_list;//分类列表
	private XListView content_list;//内容列表

	/**
	 * Categories from getTypes, replaced only when the server returns at least one; each entry can
	 * keep its first page of goods through setOrderList, so returning to it needs no request.
	 */
	private List<OrderTypeEntity> typeInfos = new ArrayList<OrderTypeEntity>();
	/**
	 * Goods shown for the category at nowSelType; first-page replies append to it, so callers
	 * clear or replace it before asking for page one.
	 */
	private List<OrderEntity> orderInfos = new ArrayList<OrderEntity>();
	/**
	 * Search pages collected so far: the search button and refresh clear it before page one, and
	 * load-more appends to it.
	 */
	private List<OrderEntity> searchResultInfos = new ArrayList<OrderEntity>();

	private YuLanListAdapter goodsInfoAdapter;
	private YuLanTypeListAdapter rightTypeAdapter;

	/**
	 * Holds the latest goods request so a category change can cancel it before its reply reaches
	 * orderInfos.
	 */
	private BaseHttpUtils getListHttpUtils;
	
	private ImageView shop_pic;
	private TextView total_price,shop_count,tv_emptyshop_str;
	private AppContext appContext;
	
	private RelativeLayout shop_piclay;
	
	/**
	 * Index into typeInfos of the open category, set from the intent extra in getTypes or by a
	 * click.
	 */
	private int nowSelType=0;
	
	private EditText edt_searchinfo;
	
	private ImageView btn_search;
	
	/**
	 * Set once a search returns items and cleared only by the all-categories entry; it routes
	 * refresh and load-more to searchInfos.
	 */
	private boolean isSearch=false;
	private boolean isClickSearch=false;//是否是点击搜索按钮搜索的
	
	/**
	 * Keyword of the last search that returned items, reused by refresh and load-more.
	 */
	private String searchKey;
	
	private static final String SEARCH_RES="搜索结果";
	private static final String ALL_RES="全部分类";
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_yulan);
		
		appContext = (AppContext) getApplicationContext();
		
		findViews();

		initInfoList();//初始化列表数据

		rightTypeAdapter.setItemSelListener(new YuLanTypeListAdapter.ItemSelListener() {

			@Override
			public void itemChange(int position) {
				// During a search the left list holds only the search and all-categories entries, so
				// its positions are not category indexes.
				if(nowSelType!=position||isSearch){//点击新的位置
					if(getListHttpUtils!=null){
						// Cancels the pending goods request so its reply cannot append to the list
						// about to be shown.
						getListHttpUtils.cancelPost();
					}
					onLoad();
					OrderTypeEntity nowClickItem=(OrderTypeEntity) rightTypeAdapter.getItem(position);
					// Selecting the search-results entry leaves the view as it is.
					if(SEARCH_RES.equals(nowClickItem.getName())){//搜索结果
						
					}else if(ALL_RES.equals(nowClickItem.getName())){//全部分类
						isSearch=false;
						// Shows orderInfos again, which still holds the category that was open
						// before the search, and puts the categories back in the left list;
						// nowSelType is unchanged.
						goodsInfoAdapter.notifyChange(orderInfos);
						rightTypeAdapter.refreshDatas(typeInfos);
						
					}else{
						nowSelType=position;
						// Reuses the category's stored first page if it has one; otherwise it
						// shows an empty list and fetches page one with a wait dialog.
						if(typeInfos.get(position).getOrderList()!=null
								&&!typeInfos.get(position).getOrderList().isEmpty()){
							
							orderInfos=typeInfos.get(position).getOrderList();
							goodsInfoAdapter.notifyChange(orderInfos);
						}else{
							// A new list, so the list a category stored earlier is left as it is.
							orderInfos=new ArrayList<OrderEntity>();
							goodsInfoAdapter.notifyChange(orderInfos);
							getTypeChildInfos(appContext.kid,typeInfos.get(position),"",true);
						}
					}
				}
			}
		});
		
		getTypes();//访问接口获取分类等数据
		
	}
	
	/**
	 * Refreshes the bottom cart bar from the AppContext totals each time the page shows; an empty
	 * cart hides the badge layout and the price and shows the empty picture and text.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		shop_count.setText(appContext.getGouWucheAllCount()+"");
		if(appContext.getGouWucheAllCount()==0){//购物车商品数量为0
			shop_piclay.setVisibility(View.GONE);
			total_price.setVisibility(View.GONE);
			shop_pic.setImageResource(R.drawable.empty_shoppic);
			tv_emptyshop_str.setVisibility(View.VISIBLE);
		}else{
			shop_piclay.setVisibility(View.VISIBLE);
			total_price.setText("￥"+appContext.getGouwucheTotalPrice());
			total_price.setVisibility(View.VISIBLE);
			shop_pic.setImageResource(R.drawable.shop_add_pic);
			tv_emptyshop_str.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化相关控件
	 */
	private void findViews() {
		type_list=(XListView) findViewById(R.id.type_list);
		// Only the goods list can be pulled to refresh; the category list cannot.
		type_list.setPullRefreshEnable(false);
		shop_pic=(ImageView) findViewById(R.id.shop_pic);
		back_btn=(ImageView) findViewById(R.id.back_btn);
		ok_btn=(TextView) findViewById(R.id.ok_btn);
		
		total_price=(TextView) findViewById(R.id.total_price);
		shop_piclay=(RelativeLayout) findViewById(R.id.shop_piclay);
		
		shop_count=(TextView) findViewById(R.id.shop_count);
		tv_emptyshop_str=(TextView) findViewById(R.id.tv_emptyshop_str);
		
		edt_searchinfo=(EditText) findViewById(R.id.edt_searchinfo);
		
		btn_search=(ImageView) findViewById(R.id.btn_search);
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The label is set once here, while the click handlers below check isOpened again at click
		// time.
		if(appContext.isOpened){//营业
			ok_btn.setText("选好了");
		}else{
			ok_btn.setText("休息中");
		}
		ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(appContext.isOpened){//营业状态
					ActivityUtils.startActivityLeftIn(QuanbuFenleiActivity.this,
							GouWuCheActivity.class);
				}else{
					ToastUtils.showToast(QuanbuFenleiActivity.this, "暂停服务", 2000);
				}
			}
		});
		// The cart picture behaves the same as the confirm button.
		shop_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(appContext.isOpened){//营业状态
					ActivityUtils.startActivityLeftIn(QuanbuFenleiActivity.this,
							GouWuCheActivity.class);
				}else{
					ToastUtils.showToast(QuanbuFenleiActivity.this, "暂停服务", 2000);
				}
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String searchInfo=edt_searchinfo.getText().toString();
				if(StringUtils.isEmpty(searchInfo)){
					ToastUtils.showToast(QuanbuFenleiActivity.this,
							"请输入要搜索的商品", 2000);
					edt_searchinfo.requestFocus();
				}else{
					// A new search starts from an empty result list, and isClickSearch lets an
					// empty reply show a toast.
					searchResultInfos.clear();
					isClickSearch=true;
					searchInfos(searchInfo,"");
				}
			}
		});
	}

	/**
	 * 初始化列表数据
	 */
	private void initInfoList() {
		
		content_list = (XListView) findViewById(R.id.yulan_list);
		content_list.setPullLoadEnable(true);// 启用加载
		
		content_list.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Pull to refresh reloads page one: the last successful keyword in search mode,
				// otherwise the open category without a wait dialog.
				if(isSearch){
					searchResultInfos.clear();
					searchInfos(searchKey,"");
				}else{
					orderInfos.clear();
					if(typeInfos!=null&&!typeInfos.isEmpty()){
						getTypeChildInfos(appContext.kid,typeInfos.get(nowSelType),"",false);
					}
				}
				
			}
			
			@Override
			public void onLoadMore() {
				if(isSearch){
					if(!searchResultInfos.isEmpty()){
						// The id of the last loaded item is the cursor; with nothing loaded no
						// request is sent.
						searchInfos(searchKey,searchResultInfos.get(searchResultInfos.size()-1).getId());
					}
				}else{
					if(orderInfos!=null&&!orderInfos.isEmpty()){
						getTypeChildInfos(appContext.kid,typeInfos.get(nowSelType),orderInfos.get(orderInfos.size()-1).getId(),false);
					}
				}
				
			}
		});

		// The goods adapter is handed the bottom cart views, the same ones onResume updates.
		goodsInfoAdapter = new YuLanListAdapter(this);
		goodsInfoAdapter.setShop_pic(shop_pic);
		goodsInfoAdapter.setShop_count(shop_count);
		goodsInfoAdapter.setTotal_price(total_price);
		goodsInfoAdapter.setShop_piclay(shop_piclay);
		goodsInfoAdapter.setTv_emptyshop_str(tv_emptyshop_str);

		// Starts with no data; getTypes fills it.
		rightTypeAdapter=new YuLanTypeListAdapter(QuanbuFenleiActivity.this, null);
		
		goodsInfoAdapter.setBottomShopPic(shop_pic);
		goodsInfoAdapter.setListView(content_list);
		
		content_list.setAdapter(goodsInfoAdapter);
		type_list.setAdapter(rightTypeAdapter);
	}
	
	/**
	 * Stops the goods list's refresh and load-more indicators one second later and stamps the
	 * refresh time, using a Handler bound to the calling thread's looper.
	 */
	private void onLoad() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				content_list.stopRefresh();
				content_list.stopLoadMore();
				String nowTime = TimeUtils.getNowTime();
				content_list.setRefreshTime(nowTime);
			}
		}, 1000);
	}
	
	
	/**
	 * 获取分类数据
	 */
	private void getTypes(){
		BaseHttpUtils httpUtils=new BaseHttpUtils(this);
		httpUtils.setIsShowWaitDialog(true);
		httpUtils.setServerApiStr("获取全部分类接口");
		httpUtils.setWaitDialogStr("加载中...");
		// Sends only the shop's kid; the reply is a JSON array of objects each with a name and an
		// id.
		httpUtils.setRequestParams("gettype",new String[]{"kid"},new String[]{appContext.kid});
		
		httpUtils.setHttpReqEndListener(new BaseHttpUtils.HttpReqEndListener() {
			
			@Override
			public void resultOkDataStr(String string) {
				try {
					List<OrderTypeEntity> orderTypeDatas=new ArrayList<OrderTypeEntity>();
					JSONArray jsonArr=new JSONArray(string);
					for(int i=0;i<jsonArr.length();i++){
						JSONObject jsonObj=jsonArr.getJSONObject(i);
						OrderTypeEntity orderType=new OrderTypeEntity();
						orderType.setName(jsonObj.getString("name"));
						// The category named by the extra nowSelType (a hot-food group's "全部") opens first.
						if(orderType.getName().equals(getIntent().getStringExtra("nowSelType"))){
							nowSelType=i;
						}
						// The id is stored both as clsid, which getTypeChildInfos sends as tid,
						// and as id.
						orderType.setClsid(jsonObj.getString("id"));
						orderType.setId(jsonObj.getString("id"));
						orderTypeDatas.add(orderType);
					}
					rightTypeAdapter.refreshDatas(orderTypeDatas);
					if(!orderTypeDatas.isEmpty()){
						// For example, three categories with the extra matching the second give
						// nowSelType 1, so the second is marked and its first page fetched with a
						// wait dialog.
						orderTypeDatas.get(nowSelType).setSelecter(true);//设置为选中状态
						getTypeChildInfos(appContext.kid,orderTypeDatas.get(nowSelType),"",true);
						typeInfos=orderTypeDatas;
					}
				} catch (JSONException e) {
					// A missing name or id throws here, and the categories parsed so far are
					// dropped.
					ToastUtils.showToast(QuanbuFenleiActivity.this, "获取分类列表数据解析失败", 2000);
					e.printStackTrace();
				}
			}
			
			@Override
			public void resultOk(String resultStr) {
				
			}
			
			@Override
			public void resultErr(String errInfo) {
				
			}
			
			@Override
			public void httpErr() {
				
			}
		});
		
		httpUtils.doPost();
		
	}

	/**
	 * 根据关键字搜索
	 * @param searchInfo
	 * @param lastId 是否是加载更多的请求，默认传空字符串，加载更多的时候传上一个数据的id
	 */
	@SuppressWarnings("deprecation")
	private void searchInfos(final String searchInfo,final String lastId){
		BaseHttpUtils httpUtils=new BaseHttpUtils(this);
		httpUtils.setIsShowWaitDialog(true);
		httpUtils.setServerApiStr("搜索商品接口");
		httpUtils.setWaitDialogStr("搜索中...");
		// lastId is empty for page one and the id of the last result for later pages.
		httpUtils.setRequestParams("getlist_search", 
				new String[]{"kid","name","lastid"},
				new String[]{appContext.kid,searchInfo,lastId});
		
		httpUtils.setHttpReqEndListener(new BaseHttpUtils.HttpReqEndListener() {
			
			@Override
			public void resultOkDataStr(String string) {
				try {
					List<OrderEntity> orderInfosTmp = new ArrayList<OrderEntity>();
					JSONArray jsonArr=new JSONArray(string);
					for(int i=0;i<jsonArr.length();i++){
						// Every field except clsname is required: getString throws JSONException
						// on a missing key, which discards the whole page.
						JSONObject jsonItem=(JSONObject) jsonArr.get(i);
						OrderEntity advInfo = new OrderEntity();
						advInfo.setId(jsonItem.getString("id"));
						advInfo.setName(jsonItem.getString("name"));
						advInfo.setUnit(jsonItem.getString("unit"));
						advInfo.setDefaultprice(jsonItem.getString("defaultprice"));
						advInfo.setSaleprice(jsonItem.getString("saleprice"));
						advInfo.setContent(jsonItem.getString("content"));
						advInfo.setImages(jsonItem.getString("images"));
						advInfo.setScore(jsonItem.getString("score"));
						advInfo.setStock(jsonItem.getString("stock"));
						advInfo.setScorenum(jsonItem.getString("scorenum"));
						advInfo.setSize(jsonItem.getString("size"));
						if(jsonItem.has("clsname")){
							advInfo.setClsname(jsonItem.getString("clsname"));
						}
						advInfo.setIs_spec(jsonItem.getString("is_spec"));
						advInfo.setSpecInfo(jsonItem.getString("specs"));
						advInfo.setClsid(jsonItem.getString("clsid"));
						// imagess holds a JSON array as a string; its first entry becomes the
						// detail picture, and an empty array also throws.
						JSONArray ArrayTmp=new JSONArray(jsonItem.getString("imagess"));
						advInfo.setDetailPicUrl(ArrayTmp.getString(0));
						orderInfosTmp.add(advInfo);
					}
					// Only a page with items enters search mode; an empty page leaves the view and
					// mode as they were, and the toast appears only for a button search, so
					// load-more reaching the end stays silent.
					if(!orderInfosTmp.isEmpty()){
						searchResultInfos.addAll(orderInfosTmp);
						goodsInfoAdapter.notifyChange(searchResultInfos);
						setSearchLeftList();
						isSearch=true;
						searchKey=searchInfo;
					}else{
						if(isClickSearch){
							ToastUtils.showToast(QuanbuFenleiActivity.this, "商品不存在", 2000);
						}
					}
					isClickSearch=false;
				} catch (JSONException e) {
					ToastUtils.showToast(QuanbuFenleiActivity.this, "搜索商品数据解析失败", 2000);
					e.printStackTrace();
				}
				// Runs after both a parsed page and a parse failure, so the indicators always
				// stop.
				onLoad();
			}
			
			// Replaces the category list with the search-results entry, marked selected, and the
			// all-categories entry; itemChange tells them apart by name.
			private void setSearchLeftList(){
				List<OrderTypeEntity> orderTypeDatas=new ArrayList<OrderTypeEntity>();
				OrderTypeEntity info1=new OrderTypeEntity();
				info1.setSelecter(true);
				info1.setName(SEARCH_RES);
				OrderTypeEntity info2=new OrderTypeEntity();
				info2.setName(ALL_RES);
				orderTypeDatas.add(info1);
				orderTypeDatas.add(info2);
				rightTypeAdapter.refreshDatas(orderTypeDatas);
			}
			
			@Override
			public void resultOk(String resultStr) {
				
			}
			
			@Override
			public void resultErr(String errInfo) {
				ToastUtils.showToast(QuanbuFenleiActivity.this, "商品不存在", 2000);
				// With the results cleared, load-more sends nothing until a new search or a
				// refresh.
				searchResultInfos.clear();
				isClickSearch=false;
				onLoad();
			}
			
			@Override
			public void httpErr() {
				isClickSearch=false;
				onLoad();
			}
		});
		httpUtils.doPost();
	}
	
	/**
	 * 根据分类获取该分类下的商品列表
	 * @param kid
	 * @param typeInfo
	 * @param lastid 默认传空字符串，加载更多的时候传上一个数据的id
	 * @param isShowWaitDialog
	 */
	@SuppressWarnings("deprecation")
	private void getTypeChildInfos(String kid,final OrderTypeEntity typeInfo,final String lastid,boolean isShowWaitDialog){
		// Kept in the field, replacing any earlier request, so itemChange can cancel the latest
		// one.
		getListHttpUtils=new BaseHttpUtils(this);
		getListHttpUtils.setIsShowWaitDialog(isShowWaitDialog);
		getListHttpUtils.setServerApiStr("获取分类产品接口");
		getListHttpUtils.setWaitDialogStr("加载中...");
		getListHttpUtils.setRequestParams("getlist", 
				new String[]{"kid","tid","lastid"},
				new String[]{kid,typeInfo.getClsid(),lastid});
		
		getListHttpUtils.setHttpReqEndListener(new BaseHttpUtils.HttpReqEndListener() {
			
			@Override
			public void resultOkDataStr(String string) {
				// Page one: the reply is parsed into the category's stored list, so a later click
				// on it skips the request, and those items are appended to orderInfos.
				if(StringUtils.isEmpty(lastid)){
					typeInfo.setOrderList(string);
					orderInfos.addAll(typeInfo.getOrderList());
				}else{
					// Later pages are parsed through a throwaway entity so the category's stored
					// first page is not replaced; an empty or "[]" reply adds nothing.
					if(!StringUtils.isEmpty(string)&&!"[]".equals(string)){
						OrderTypeEntity infoTmp=new OrderTypeEntity();
						infoTmp.setOrderList(string);
						orderInfos.addAll(infoTmp.getOrderList());
					}
				}
				
				goodsInfoAdapter.notifyChange(orderInfos);
				onLoad();
			}
			
			@Override
			public void resultOk(String resultStr) {
				
			}
			
			@Override
			public void resultErr(String errInfo) {
				// Errors only stop the indicators; the list keeps what it had.
				onLoad();
			}
			
			@Override
			public void httpErr() {
				onLoad();
			}
		});
		getListHttpUtils.doPost();
	}
	
	
}
