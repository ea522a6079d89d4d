/*
 * Three-tab selector that inflates widget_seltime and treats its three WidgetYulanType children as
 * one exclusive group. The first tab starts selected. Tapping any tab selects it, deselects the
 * other two and reports its 0-based position to the optional ItemClickListener. setTitles labels
 * the tabs and can cut them to two by hiding the third.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rallevel.takeout.R;

/**
 * 选择时间段类型控件
 * @category WidgetSeltime
 */
public class WidgetSeltime extends LinearLayout {
	
	/**
	 * Receives tab indices. It is null until setItemClickListener is called, and each click
	 * handler checks for null, so taps before then only change the selection.
	 */
	private ItemClickListener itemClickListener;
    public WidgetSeltime(Context context, AttributeSet attrs) {
        super(context, attrs);
        intiUi(context);
    }

    public WidgetSeltime(Context context) {
        super(context);
        intiUi(context);
    }
    
    private void intiUi(Context context){
    	LayoutInflater.from(context).inflate(R.layout.widget_seltime, this);
    	
		item1 = (WidgetYulanType)findViewById(R.id.item1);
		item2 = (WidgetYulanType)findViewById(R.id.item2);
		item3 = (WidgetYulanType)findViewById(R.id.item3);
		
		// Only the first tab starts selected, matching index 0 before any tap; no listener call is
		// made for this initial state.
		item1.setSelect(true);
		item1.setNoPaddingParams();
		item2.setNoPaddingParams();
		item3.setNoPaddingParams();
		
		setClickListener();
    }
    
    private WidgetYulanType item1;
    private WidgetYulanType item2;
    private WidgetYulanType item3;
    
    /**
     * Each handler sets all three selection states, not just its own, so exactly one tab stays
     * selected whatever the previous one was.
     */
    private void setClickListener(){
		item1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				item1.setSelect(true);
				item2.setSelect(false);
				item3.setSelect(false);
				if(itemClickListener!=null){
					itemClickListener.itemClick(0);
				}
			}
		});
		
		item2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				item1.setSelect(false);
				item2.setSelect(true);
				item3.setSelect(false);
				if(itemClickListener!=null){
					itemClickListener.itemClick(1);
				}
			}
		});
		
		item3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				item1.setSelect(false);
				item2.setSelect(false);
				item3.setSelect(true);
				if(itemClickListener!=null){
					itemClickListener.itemClick(2);
				}
			}
		});
    }
    
    public void setItemClickListener(ItemClickListener itemClickListener){
    	this.itemClickListener = itemClickListener;
    }
    
    public static interface ItemClickListener{
    	public void itemClick(int itemIndex);
    }

	/**
	 * 设置标题
	 * @param titleArr 标题数组, 3个或者2个
	 */
	public void setTitles(String[] titleArr) {
		// Arrays of any other length, including empty, change nothing. In the two-title case the
		// third tab is removed from layout with GONE.
		if(titleArr.length == 3){
			item1.setTitle(titleArr[0]);
			item2.setTitle(titleArr[1]);
			item3.setTitle(titleArr[2]);
		}else if(titleArr.length == 2){
			item1.setTitle(titleArr[0]);
			item2.setTitle(titleArr[1]);
			item3.setVisibility(View.GONE);
		}
	}
}
