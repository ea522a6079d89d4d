/*
 * Shows one spec group: a tag label over a row of WidgetGuigeValLay options that behave as a
 * single choice through the View selected state. Tapping an option that isn't selected clears the
 * selection on every option, selects the tapped one and reports its SpecItem to the
 * GuiGeClickListener, if one is set. The getNowSel methods scan the options in order and return
 * the first selected one. Only the one- and two-argument constructors inflate the layout.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.bean.OrderEntity;

import java.util.List;

public class WidgetGuigeLay extends RelativeLayout {
	private Context context;
	private TextView tv_guige_tag;
	private LinearLayout ll_guige_val;
	private GuiGeClickListener guiGeClickListener;

	public WidgetGuigeLay(Context context) {
		super(context);
		intiUi(context);
	}
	public WidgetGuigeLay(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}

	public WidgetGuigeLay(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private void intiUi(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.widget_guige_lay, this);
		tv_guige_tag = (TextView)findViewById(R.id.tv_guige_tag);
		ll_guige_val = (LinearLayout)findViewById(R.id.ll_guige_val);
	}


	public void setGuigeTag(String guigeTag) {
		tv_guige_tag.setText(guigeTag);
	}


	/**
	 * Appends options without removing earlier ones. Any item marked selected in its data starts
	 * out selected through setVal.
	 */
	public void setGuigeVal(List<OrderEntity.SpecItem> specItems) {
		for(int i = 0; i < specItems.size(); i++) {
			final WidgetGuigeValLay tv = new WidgetGuigeValLay(context);
			tv.setVal(specItems.get(i));
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Tapping an option that is already selected does nothing: it is not
					// deselected and the listener is not called again.
					if(!tv.isSelected()) {
						for(int i = 0 ; i < ll_guige_val.getChildCount() ; i++){
							ll_guige_val.getChildAt(i).setSelected(false);
						}
						tv.setSelected(true);
						if(guiGeClickListener != null) {
							guiGeClickListener.guigeClick(tv.getVal());
						}
					}
					
				}
			});
			ll_guige_val.addView(tv);
		}
		
	}

	/**
	 * Returns the first selected option view, or null when none is selected.
	 */
	public View getNowSelView(){
		View sel = null;
		for(int i = 0 ; i < ll_guige_val.getChildCount() ; i++){
			if(ll_guige_val.getChildAt(i).isSelected()){
				sel = ll_guige_val.getChildAt(i);
				break;
			}
		}
		return sel;
	}
	
	/**
	 * Same scan, but returns the option's SpecItem. The cast holds because setGuigeVal adds only
	 * WidgetGuigeValLay children.
	 */
	public OrderEntity.SpecItem getNowSelViewVaL(){
		OrderEntity.SpecItem sel = null;
		for(int i = 0 ; i < ll_guige_val.getChildCount() ; i++){
			if(ll_guige_val.getChildAt(i).isSelected()){
				WidgetGuigeValLay view = (WidgetGuigeValLay) ll_guige_val.getChildAt(i);
				sel = view.getVal();
				break;
			}
		}
		return sel;
	}
	
	public interface GuiGeClickListener{
		void guigeClick(OrderEntity.SpecItem spec);
	}

	public void setGuiGeClickListener(GuiGeClickListener guiGeClickListener) {
		this.guiGeClickListener = guiGeClickListener;
	}
}
