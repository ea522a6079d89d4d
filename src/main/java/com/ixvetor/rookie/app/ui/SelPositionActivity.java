/*
 * Lets the user choose a position either by searching places through the AMap POI search within a
 * chosen city, or by going back to ask for the current location. onCreate connects the views:
 * tapping the header title switches between the city list and the search area, and typing in the
 * search field fetches input tips for it. onCreate also starts the request that fills the city
 * list. The search button runs an asynchronous POI search, and onPoiSearched fills the result
 * list. Tapping a result either opens EditAddressActivity with the chosen PoiItem or stores the
 * new position in appContext and closes. The city list comes from the "hotcity" response, read
 * into a HotCityEntity by getCityInfo and turned by filledData into hot cities followed by cities
 * tagged with their initial letter.
 */
package com.ixvetor.rookie.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.rallevel.takeout.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvetor.rookie.app.adapter.SelAreaResultListAdapter;
import com.ixvetor.rookie.app.bean.HotCityEntity;
import com.ixvetor.rookie.app.bean.PositionEntity;
import com.ixvetor.rookie.app.selcity.CharacterParser;
import com.ixvetor.rookie.app.selcity.SortAdapter;
import com.ixvetor.rookie.app.selcity.SortModel;
import com.ixvetor.rookie.app.thread.BaseHttpUtils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.WidgetEditHasDel;
import com.ixvetor.rookie.app.widget.WidgetHeader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 选择位置
 */
@ContentView(R.layout.activity_sel_position)
public class SelPositionActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener{

	@ViewInject(R.id.header)
	private WidgetHeader header;
	@ViewInject(R.id.ll_search_address)
	private LinearLayout ll_search_address;
	@ViewInject(R.id.we_search_area)
	private WidgetEditHasDel we_search_area;
	@ViewInject(R.id.rl_localnow)
	private RelativeLayout rl_localnow;
	@ViewInject(R.id.tv_gpsnow_address)
	private TextView tv_gpsnow_address;
	@ViewInject(R.id.lv_positions)
	private ListView lv_positions;
	@ViewInject(R.id.lv_cityresults)
	private ListView lv_cityresults;
	@ViewInject(R.id.tv_search)
	private TextView tv_search;
	
	/**
	 * Latest search query; onPoiSearched compares each result's query against it with equals, so
	 * results that arrive from an earlier search are dropped.
	 */
	private PoiSearch.Query query;
	/**
	 * Last accepted search result.
	 */
	private PoiResult poiResult;
	private boolean isEditAddressEnter ;   //是否从编辑地址界面过来
	private String selCity;   //城市列表中选中的城市

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ViewUtils.inject(this);
		header.setTitle(appContext.getPositionInfo().getCity());
		header.hidRightImg();
		// The city list and the search area are never visible at the same time; each tap on the
		// title shows one and hides the other.
		header.setTitleClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(View.GONE==lv_cityresults.getVisibility()){
					lv_cityresults.setVisibility(View.VISIBLE);
					ll_search_address.setVisibility(View.GONE);
				}else{
					lv_cityresults.setVisibility(View.GONE);
					ll_search_address.setVisibility(View.VISIBLE);
				}
			}
		});
		// Every text change sends a new input tips request with an empty city argument. On rCode 0
		// the field's adapter is replaced with the tip names. Any other code is ignored, so the
		// previous suggestions stay.
		we_search_area.setTextChangedListener(new WidgetEditHasDel.TextChangedListener() {
			public void textChanged(String text) {
				Inputtips inputTips = new Inputtips(SelPositionActivity.this,new Inputtips.InputtipsListener() {
					public void onGetInputtips(List<Tip> tipList, int rCode) {
						if (rCode == 0) {// 正确返回
							List<String> listString = new ArrayList<String>();
							for (int i = 0; i < tipList.size(); i++) {
								listString.add(tipList.get(i).getName());
							}
							ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.route_inputs,listString);
							we_search_area.setAdapter(aAdapter);
							aAdapter.notifyDataSetChanged();
						}
					}
				});
				try {
					inputTips.requestInputtips(text.trim(), "");  //第二个参数表示城市，“”为全国
				} catch (AMapException e) {
					e.printStackTrace();
				}
			}
		});
		// Defaults to false when the extra is absent. In edit-address mode the current-location
		// row is hidden, and result taps go to EditAddressActivity instead of changing the stored
		// position.
		isEditAddressEnter = getIntent().getBooleanExtra("isEditAddressEnter", false);
		
		if (isEditAddressEnter) {
			rl_localnow.setVisibility(View.GONE);
		}
		// The city list loads in the background. Until it arrives, lv_cityresults has no adapter,
		// so toggling to it shows an empty list.
		getDispachCity();
	}
	
	//查询地址
	@OnClick(R.id.tv_search)
	public void search(View v) {
		// An empty keyword only shows a toast and starts no search.
		String keyWord = we_search_area.getContent() ;
		if(StringUtils.isEmpty(keyWord)){
			ToastUtils.showToast(this, "请输入要搜索的区域", 2000);
		}else{
			doSearch(keyWord);
		}
	}
	
	@OnClick(R.id.rl_localnow)
	public void gpsNowAddress(View v) {
		// Closes without picking a POI and leaves the stored position as it was, setting only the
		// shared isNeedlocation flag.
		appContext.isNeedlocation = true;
		finish();
	}
	
	private void doSearch(String keyWord) {
		//等待对话框
		ToastUtils.showWaitDialog(this, "搜索中...", true);
		// The query is kept in a field so onPoiSearched can discard results of older searches. The
		// city is the one picked in the city list, else the stored position's.
		query = new PoiSearch.Query(keyWord, "",selCity == null ? appContext.getPositionInfo().getCity() : selCity); 
		// Only the first page of up to 100 items is requested, and no later page is ever fetched.
		query.setPageSize(100);
		query.setPageNum(0);//设置查后第一页
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);//设置数据返回的监听器
		poiSearch.searchPOIAsyn();//开始搜索
	}

	/**
	 * POI搜索结果回调
	 */
	public void onPoiSearched(PoiResult result, int rCode) {
		// rCode 0 means success. Codes 27 and 32 show the network and key error messages, and any
		// other code shows the generic one. Every failure message has the numeric code appended.
		// The wait dialog is dismissed only when a result matching the current query arrives.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					ToastUtils.missWaitDialog();
					poiResult = result;
					final List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					final SelAreaResultListAdapter adapter = new SelAreaResultListAdapter(this,poiItems);
					lv_positions.setAdapter(adapter);
					lv_positions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							// Edit-address mode passes the PoiItem under "info" and finishes, so
							// going back from EditAddressActivity does not return to this screen.
							if(isEditAddressEnter){
								PoiItem poi = poiItems.get(position);
								Intent intent = new Intent(SelPositionActivity.this,EditAddressActivity.class);
								intent.putExtra("info", poi);
								startActivity(intent);
								finish();
							}else{
								// The cast relies on the result adapter's item at this position
								// being the PoiItem itself.
								final PoiItem item = (PoiItem) lv_positions.getItemAtPosition(position); 
								PositionEntity positionInfo = new PositionEntity();
								positionInfo.setCity(item.getCityName());
								positionInfo.setLat(item.getLatLonPoint().getLatitude());
								positionInfo.setLon(item.getLatLonPoint().getLongitude());
								// If the city name and the exact latitude and longitude all equal
								// the stored position, nothing is stored and isLocalChange is left
								// alone. Otherwise the new entity, with the POI title as its
								// detail, replaces the stored position and the flag is set. Both
								// branches then finish.
								if(appContext.getPositionInfo().getCity().equals(item.getCityName())
										&&appContext.getPositionInfo().getLat()==item.getLatLonPoint().getLatitude()
										&&appContext.getPositionInfo().getLon()==item.getLatLonPoint().getLongitude()){
								}else{
									positionInfo.setDetailInfo(item.getTitle());
									appContext.setPositionInfo(positionInfo);
									appContext.isLocalChange = true;
								}
								finish();
							}
						}
					});
				}
			} else {
				// Reached when the code is 0 but the result or its query is null.
				ToastUtils.showToast(this,getString(R.string.no_result)+ rCode, 2000);
			}
		} else if (rCode == 27) {
			ToastUtils.showToast(this,getString(R.string.error_network) + rCode, 2000);
		} else if (rCode == 32) {
			ToastUtils.showToast(this,getString(R.string.error_key) + rCode, 2000);
		} else {
			ToastUtils.showToast(this,getString(R.string.error_other) + rCode, 2000);
		}

	}

	/**
	 * Detail searches are never started here, so this callback does nothing.
	 */
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
		
	}
	
	private void getDispachCity(){
		final BaseHttpUtils httpUtil = new BaseHttpUtils(this);
		// The city list loads without a wait dialog, so searching stays usable meanwhile.
		httpUtil.setIsShowWaitDialog(false);
		httpUtil.setServerApiStr("获取配送城市列表接口");
		httpUtil.setHttpReqEndListener(new BaseHttpUtils.HttpReqEndListener() {
			@Override
			public void resultOkDataStr(String string) {
				// A top-level parse error is only printed, which leaves the city list without an
				// adapter.
				try {
					JSONObject data = new JSONObject(string);
					HotCityEntity cityEntity = getCityInfo(data);
					// The click listener indexes this same list, so row positions must match the
					// order it was built in.
					final List<SortModel> citysDateList = filledData(cityEntity);
					SortAdapter adapter = new SortAdapter(SelPositionActivity.this, citysDateList);
					lv_cityresults.setAdapter(adapter);
					lv_cityresults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							// Tapping a city sets the title and the search city, and switches back to the search area.
							selCity = citysDateList.get(position).getName();
							header.setTitle(citysDateList.get(position).getName());
							lv_cityresults.setVisibility(View.GONE);
							ll_search_address.setVisibility(View.VISIBLE);
						}
					});
				} catch (JSONException e) {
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
		httpUtil.doPost("hotcity", null,null);
	}
	
	/**
	 * Reads "hot" and "A" through "Z" as strings. Each key sits in its own try, so a missing or
	 * non-string key leaves only that entry unset while the rest are still read.
	 */
	private HotCityEntity getCityInfo(JSONObject data){
		HotCityEntity cityEntity = new HotCityEntity();
		try {
			cityEntity.setHotCityList(data.getString("hot"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setaCityList(data.getString("A"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setbCityList(data.getString("B"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setcCityList(data.getString("C"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setdCityList(data.getString("D"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.seteCityList(data.getString("E"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setfCityList(data.getString("F"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setgCityList(data.getString("G"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.sethCityList(data.getString("H"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setiCityList(data.getString("I"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setjCityList(data.getString("J"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setkCityList(data.getString("K"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setlCityList(data.getString("L"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setmCityList(data.getString("M"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setnCityList(data.getString("N"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setoCityList(data.getString("O"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setpCityList(data.getString("P"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setqCityList(data.getString("Q"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setrCityList(data.getString("R"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setsCityList(data.getString("S"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.settCityList(data.getString("T"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setuCityList(data.getString("U"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setvCityList(data.getString("V"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setwCityList(data.getString("W"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setxCityList(data.getString("X"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setyCityList(data.getString("Y"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			cityEntity.setzCityList(data.getString("Z"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return cityEntity;
	}
	
	/**
	 * Builds the rows shown in the city list. Every hot city comes first, labelled "热门城市". Then
	 * every city from getAllCityList follows in that list's order, labelled with the uppercased
	 * first letter of its pinyin. A label that is not A to Z becomes "#". For example, pinyin
	 * "beijing" gives "B", and a name whose pinyin starts with a digit gives "#". No sorting is
	 * done here.
	 */
	public List<SortModel> filledData(HotCityEntity cityEntity) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		//填充热门城市
		List<String> hotCityList = cityEntity.getHotCityList();
		for(String hotCity:hotCityList){
			SortModel sortModel = new SortModel();
			sortModel.setName(hotCity);
			sortModel.setSortLetters("热门城市");
			mSortList.add(sortModel);
		}
		
		CharacterParser characterParser = CharacterParser.getInstance();
		List<String> date = cityEntity.getAllCityList();
		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i));
			String pinyin = characterParser.getSelling(date.get(i));
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]"))
				sortModel.setSortLetters(sortString.toUpperCase());
			else
				sortModel.setSortLetters("#");
			mSortList.add(sortModel);
		}
		return mSortList;
	}
}
