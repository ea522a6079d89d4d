/*
 * Bottom tab bar that inflates its layout, finds four tab areas with an icon and a label in each,
 * and wires a click handler to each area. The tab-0 and tab-3 handlers write the shared
 * Status.SECONDACTIVITY_SHOW_VIEW and then call setCurrentTab, which marks that tab's icon and
 * label as selected and clears the others before notifying the TabChangeListener. The tab-1 and
 * tab-2 handlers never change the selection: they open another activity when
 * appContext.isLocationOK is true and show a toast otherwise. setCurrentTab records currentTab
 * only inside its listener check, so setTabChangeListener has to be called before tab switching is
 * relied on.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.Status;
import com.ixvetor.rookie.app.ui.GouWuCheActivity;
import com.ixvetor.rookie.app.ui.QuanbuFenleiActivity;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;

/**
 * 底部的tab
 * 优惠,浏览,购物车,我的
 * 
 *
 */
public class WidgetBottomLay extends RelativeLayout {

	private TextView shopCount;
	private ImageView youhuiPic;
	private ImageView yulanPic;
	private ImageView shopPic;
	private ImageView myPic;
	private TextView youhuiTxt;
	private TextView yulanTxt;
	private TextView shopTxt;
	private TextView myTxt;
	
	private TabChangeListener listener;
	/**
	 * Starts at 0, so a first click on tab 0 does not call setCurrentTab. Its icon stays
	 * unselected until setCurrentTab(0) is called from outside.
	 */
	private int currentTab = 0;
	private AppContext appContext;
	private RelativeLayout myLay;
	private RelativeLayout shopLay;
	private RelativeLayout yulanLay;
	private RelativeLayout shop_count_lay;
	private RelativeLayout youhuiLay;

	/**
	 * Receives whatever index was passed to setCurrentTab. The click handlers in this class pass
	 * only 0 or 3.
	 */
	public interface TabChangeListener{
		void tabChange(int tab);
	}
	
	public WidgetBottomLay(Context context) {
		super(context);
		intiUi(context);
	}
	

	public WidgetBottomLay(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}
	

	public WidgetBottomLay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context);
	}


	private void intiUi(final Context context) {
		
		// The cast requires the application object to be an AppContext, or construction throws
		// ClassCastException.
		appContext = (AppContext) context.getApplicationContext();
		
		// Passing this as the root attaches the inflated children directly to this view, so the
		// findViewById calls below search them.
		LayoutInflater.from(context).inflate(R.layout.widget_bottom_lay, this);
		
		shopCount = (TextView) findViewById(R.id.shop_count);
		youhuiPic = (ImageView) findViewById(R.id.youhui_pic);
		yulanPic = (ImageView) findViewById(R.id.yulan_pic);
		shopPic = (ImageView) findViewById(R.id.shop_pic);
		shop_count_lay = (RelativeLayout) findViewById(R.id.shop_count_lay);
		myPic = (ImageView) findViewById(R.id.my_pic);
		youhuiLay = (RelativeLayout) findViewById(R.id.youhui_lay);
		yulanLay = (RelativeLayout) findViewById(R.id.yulan_lay);
		shopLay = (RelativeLayout) findViewById(R.id.shop_lay);
		myLay = (RelativeLayout) findViewById(R.id.my_lay);
		youhuiTxt = (TextView) findViewById(R.id.youhui_txt);
		yulanTxt = (TextView) findViewById(R.id.yulan_txt);
		shopTxt = (TextView) findViewById(R.id.shop_txt);
		myTxt = (TextView) findViewById(R.id.my_txt);
		
		youhuiLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared status is written before the tab check, so it is updated even when
				// tab 0 is already current.
				Status.SECONDACTIVITY_SHOW_VIEW = Status.viewShow[0];
				if(currentTab != 0) {
					setCurrentTab(0);
				}
			}
		});
		
		yulanLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the location flag is false, no activity is started and only the toast is
				// shown.
				if(!appContext.isLocationOK) {
					ToastUtils.showToast(appContext, "当前位置暂无配送门店", 2000);
				} else {
					ActivityUtils.startActivityLeftIn(context,QuanbuFenleiActivity.class);
				}
			}
		});
		
		shopLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!appContext.isLocationOK) {
					ToastUtils.showToast(appContext, "当前位置暂无配送门店", 2000);
				} else {
					ActivityUtils.startActivityLeftIn(context,GouWuCheActivity.class);
				}
			}
		});
		
		myLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Status.SECONDACTIVITY_SHOW_VIEW = Status.viewShow[3];
				if(currentTab != 3) {
					setCurrentTab(3);
				}
			}
		});
	
	}
	
	
	public void setTabChangeListener(TabChangeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Only 0, 1 and 3 change the selected states. Any other value, such as 2, leaves them as they
	 * were but is still passed to the listener and stored.
	 */
	public void setCurrentTab(int tab) {
		
		if(tab == 0) {
			youhuiPic.setSelected(true);
			youhuiTxt.setSelected(true);
			
			yulanPic.setSelected(false);
			yulanTxt.setSelected(false);
			
			shopPic.setSelected(false);
			shopTxt.setSelected(false);
			
			myPic.setSelected(false);
			myTxt.setSelected(false);

			
		}else if(1 == tab) {
			youhuiPic.setSelected(false);
			youhuiTxt.setSelected(false);
			
			yulanPic.setSelected(true);
			yulanTxt.setSelected(true);
			
			shopPic.setSelected(false);
			shopTxt.setSelected(false);
			
			myPic.setSelected(false);
			myTxt.setSelected(false);

		}else if(3 == tab) {
			youhuiPic.setSelected(false);
			youhuiTxt.setSelected(false);
			
			yulanPic.setSelected(false);
			yulanTxt.setSelected(false);
			
			shopPic.setSelected(false);
			shopTxt.setSelected(false);
			
			myPic.setSelected(true);
			myTxt.setSelected(true);
		}
		
		if(listener != null) {
			listener.tabChange(tab);
			// Assigned after the callback, so the listener can still read the previous tab. With
			// no listener the value is not stored at all.
			currentTab = tab;
		}
	}
	

	/**
	 * The text is set in both branches, and only 0 hides the badge. For example, 5 shows "5" with
	 * the badge visible, and a negative count is shown as well.
	 */
	public void setShopCount(int count) {
		if(count == 0) {
			shopCount.setText(count + "");
			shop_count_lay.setVisibility(View.GONE);
		}else {
			shopCount.setText(count + "");
			shop_count_lay.setVisibility(View.VISIBLE);
		}
	}
	
	public ImageView getShopPic() {
		return shopPic;
	}
	
}
