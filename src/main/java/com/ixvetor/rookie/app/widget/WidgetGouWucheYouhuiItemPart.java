/*
 * Shows one selectable dish inside a compound group: its name, unit price, subtotal and an
 * AddCutLayout counter. initData stores the item and limits the counter to maxCount minus what
 * AppContext reports as already chosen in the same type. setCutAddClickListener wires the counter
 * so that each step updates the subtotal and nowOrderCount, adds or removes one unit in the
 * compound cache and then tells the parent's AddCutListener. The parent later reads
 * getDingdanCount and getDingdanInfo to commit the choice. setMaxCount has to run before initData.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.CompoundEntity;
import com.ixvetor.rookie.app.bean.GouwuCheCache;
import com.ixvetor.rookie.app.bean.OrderEntity;
import com.ixvetor.rookie.app.ui.GouWuCheActivity;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ValueUtils;

import java.math.BigDecimal;

public class WidgetGouWucheYouhuiItemPart extends RelativeLayout {

	private Context context;
	private TextView name;
	private AddCutLayout count_add_cut;
	private TextView price;
	private TextView xiaoji;
	private CompoundEntity.CompoundItem info;
	private AppContext appContext;
	public AddCutListener addCutListener;
	/**
	 * 0 means uncapped; initData then uses 10000 as the plus limit.
	 */
	private int maxCount;

	private GouWuCheActivity activity;
	public void setActivity(GouWuCheActivity activity) {
		this.activity = activity;
	}


	public int getMax(){
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}


	/**
	 * Builds a new OrderEntity from the stored item on every call, marked as compound. It needs
	 * initData to have run first, otherwise info is null.
	 */
	public OrderEntity getDingdanInfo(){
		OrderEntity entity = new OrderEntity();
		entity.setId(info.getId());
		entity.setDefaultprice(info.getDefaultprice());
		entity.setSaleprice(info.getSaleprice());
		entity.setName(info.getName());
		entity.setNeedAddJiner(info.isNeedAddJiner());
		entity.setYouhuiMinMoney(info.getMinMoney());
		entity.setYouhuiMaxCount(info.getYouHuiMaxCount());
		entity.setIs_compound(true);
		entity.setYouhuiTypeId(info.getYouhuiTypeId());
		return entity;
	}

	/**
	 * The last count string reported by the counter; it stays unset until the first countChange.
	 */
	private String nowOrderCount;

	public CompoundEntity.CompoundItem getNowInfo(){
		return info;
	}

	public WidgetGouWucheYouhuiItemPart(Context context){
		super(context);
		intiUi(context, null);
	}

	public WidgetGouWucheYouhuiItemPart(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context, attrs);
	}

	public int getDingdanCount() {
		// An empty count reads as 0, otherwise the string is parsed, so "3" gives 3.
		return StringUtils.isEmpty(nowOrderCount) ? 0 : Integer.valueOf(nowOrderCount);
	}

	public WidgetGouWucheYouhuiItemPart(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context, attrs);
	}


	private void intiUi(Context context, AttributeSet attrs) {
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
		LayoutInflater.from(context).inflate(R.layout.item_gouwuche_youhuican, this);
		name = (TextView)findViewById(R.id.name);
		price = (TextView)findViewById(R.id.price);
		xiaoji = (TextView)findViewById(R.id.total_price);
		count_add_cut = (AddCutLayout)findViewById(R.id.count_add_cut);

		// The cut picture is tied to the value "0", and a blocked add shows the message set below
		// instead of doing nothing silently.
		count_add_cut.setCutPicNeedChange(true);
		count_add_cut.setCutPicNeedChangeVal("0");
		count_add_cut.setNeedShowCannotAddInfo(true);
		count_add_cut.setCannotAddInfo("当前的配餐已达到最大可选数量,请删除该配餐下其他商品后重试");
	}

	public void setCutAddClickListener(){

		count_add_cut.setCountChangeListener(new AddCutLayout.CountChangeListener() {


			@Override
			public void countChange(String count) {
				// The subtotal is the sale price times the count, so a price of 12.5 with count
				// "2" shows 25. The raw count string is also kept for getDingdanCount.
				BigDecimal res = ValueUtils.getMultiplayVal(info.getSaleprice(),count);
				xiaoji.setText(""+res);
				nowOrderCount = count;
			}

			@Override
			public void countAdd() {
				
				// The unit is recorded in the cache before the parent is notified, so the parent's
				// recompute already sees the new count.
				appContext.addIntoGouwuCheCompoundCache(getDingdanInfo(),1);
				if(addCutListener != null){
					addCutListener.addClick();
				}
			}

			@Override
			public void countDel() {
				
				// The mirror of countAdd: removes one unit and then lets the parent widen the
				// other rows' limits.
				appContext.delGouwuCheCompoundCache(getDingdanInfo(),1);
				if(addCutListener != null){
					addCutListener.cutClick();
				}
			}

			@Override
			public void countCutToZero() {
				
			}
		});
	}

	
	public void initData(CompoundEntity.CompoundItem info){
		this.info = info;
		name.setText(info.getName());
		
		StringBuffer sb = new StringBuffer();
		sb.append(info.getSaleprice());
		sb.append(" 元/份");
		price.setText(sb.toString());
		xiaoji.setText("0");
		// Example: maxCount 5, with AppContext reporting 2 already chosen elsewhere in this type
		// (looked up through a cache entry carrying only the type id), sets the plus limit to "3".
		if(maxCount != 0){
			GouwuCheCache infoCache = new GouwuCheCache();
			infoCache.setCompoundId(info.getYouhuiTypeId());
			count_add_cut.setPlusPicNeedChangeVal(new BigDecimal(maxCount).subtract(appContext.getCompoundTypeNowSelAnotherCount(infoCache))+"");
		}else{
			count_add_cut.setPlusPicNeedChangeVal(10000+"");
		}
		// Each build starts the counter at 0 and calls removeGouwuCheCompoundList once for the
		// row.
		count_add_cut.setCount("0");
		appContext.removeGouwuCheCompoundList();
	}
	public void setAddCutListener(AddCutListener addCutListener){
		this.addCutListener = addCutListener;
	}
	
	public interface AddCutListener{
		void cutClick();
		void addClick();
	}


	/**
	 * Replaces the plus limit with a value the parent computed, then refreshes the plus picture so
	 * the new limit shows at once.
	 */
	public void setCutAddMaxNum(String maxCount) {
		
		count_add_cut.setPlusPicNeedChangeVal(maxCount);
		count_add_cut.notifyAddPic();
	}
}
