/*
 * Shows one compound group on the cart screen: a title and one WidgetGouWucheYouhuiItemPart row
 * for each CompoundItem, all capped by the group's max_num. Each add or cut in a row makes this
 * class recompute the remaining allowance of every other row from the counts held in AppContext's
 * compound cache. The add button then copies each row's nonzero count into the cart cache, clears
 * the compound list and asks the activity to reload the cart. setActivity has to be called before
 * initData, because rows receive the activity when they are created, and before the add button is
 * tapped.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.CompoundEntity;
import com.ixvetor.rookie.app.bean.OrderEntity;
import com.ixvetor.rookie.app.ui.GouWuCheActivity;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.List;

public class WidgetGouWucheYouhuiItem extends RelativeLayout {

	private Context context;
	/**
	 * Handed to every row in initData and called at the end of each add click; if setActivity was
	 * never called, that click throws a NullPointerException.
	 */
	private GouWuCheActivity activity;

	public void setActivity(GouWuCheActivity activity) {
		this.activity = activity;
	}


	private TextView title;
	private LinearLayout info_lay;
	private AppContext appContext;
	private Button add_btn;


	public WidgetGouWucheYouhuiItem(Context context){
		super(context);
		intiUi(context, null);
	}
	public WidgetGouWucheYouhuiItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context, attrs);
	}

	public WidgetGouWucheYouhuiItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context, attrs);
	}

	/**
	 * Shared by all three constructors; inflates the layout into this view, caches the child views
	 * and wires the add button.
	 */
	private void intiUi(Context context, AttributeSet attrs) {
		this.context = context;
		appContext = (AppContext) context.getApplicationContext();
		LayoutInflater.from(context).inflate(R.layout.widget_gouwuche_selcompand_item, this);
		title = (TextView)findViewById(R.id.title);
		info_lay = (LinearLayout)findViewById(R.id.info_lay);
		add_btn = (Button)findViewById(R.id.add_btn);

		add_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays true only when every row reports a count of 0, and only then is the toast
				// shown.
				boolean isSelZeroCount = true;
				for(int i = 0 ; i < info_lay.getChildCount() ; i++){
					// The cast relies on info_lay holding only row views, which initData
					// guarantees.
					WidgetGouWucheYouhuiItemPart itemView = (WidgetGouWucheYouhuiItemPart) info_lay.getChildAt(i);
					int dingDanCount = itemView.getDingdanCount();
					OrderEntity diangdan = itemView.getDingdanInfo();
					if(dingDanCount != 0){
						isSelZeroCount = false;
						appContext.addIntoGouwuCheCache(diangdan, dingDanCount);
					}
						
				}
				
				if(isSelZeroCount){
					ToastUtils.showToast(context, "请选择配餐数量噢", 3000);
				}
				
				// Runs whether or not anything was added, so the cart is reloaded even after the
				// "choose a count" toast.
				appContext.removeGouwuCheCompoundList();
				activity.getGouwucheInfo();
			}
		});
	}

	public void setTitle(String titleStr){
		title.setText(titleStr);
	}

	/**
	 * Rebuilds the rows from scratch; removeAllViews keeps repeated calls from stacking duplicate
	 * rows. A max_num that is not a decimal integer makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public void initData(CompoundEntity info){
		title.setText(info.getName());
		info_lay.removeAllViews();

		// Read once when the rows are built; both listeners below reuse this snapshot rather than
		// asking again on each click.
		int alreadyAddCount=appContext.getCompoundTypeNowSelCount(info);
		int typeMaxCount=Integer.valueOf(info.getMax_num());

		List<CompoundEntity.CompoundItem> items=info.getCompoundList();
		for (CompoundEntity.CompoundItem item:items) {
			WidgetGouWucheYouhuiItemPart view=new WidgetGouWucheYouhuiItemPart(context);
			view.setActivity(activity);
			// Must come before view.initData, which reads this value to set the row's first plus
			// limit.
			view.setMaxCount(typeMaxCount);
			// Add and cut share the same logic: every row except the one clicked gets a new upper
			// limit of max minus the group's earlier count minus that row's own cached count.
			view.setAddCutListener(new WidgetGouWucheYouhuiItemPart.AddCutListener() {

				@Override
				public void cutClick() {
					for(int i = 0 ; i < info_lay.getChildCount() ; i++){
						WidgetGouWucheYouhuiItemPart viewItem = (WidgetGouWucheYouhuiItemPart) info_lay.getChildAt(i);
						if(!view.equals(viewItem)){
							int anotherSelCount = appContext.getCompoundListCacheCount(viewItem.getNowInfo());
							// A max of 0 means no cap and becomes 10000. Example: max 5, already
							// added 1, other row cached 2 gives 5 - 1 - 2 = 2, passed on as "2".
							int maxCount = typeMaxCount == 0 ? 10000 : typeMaxCount - alreadyAddCount - anotherSelCount;
							viewItem.setCutAddMaxNum(maxCount+"");
						}
					}
				}
				
				@Override
				public void addClick() {
					for(int i = 0 ; i < info_lay.getChildCount() ; i++){
						WidgetGouWucheYouhuiItemPart viewItem = (WidgetGouWucheYouhuiItemPart) info_lay.getChildAt(i);
						if(!view.equals(viewItem)){
							int anotherSelCount = appContext.getCompoundListCacheCount(viewItem.getNowInfo());
							int maxCount = typeMaxCount == 0 ? 10000 : typeMaxCount - alreadyAddCount - anotherSelCount;
							viewItem.setCutAddMaxNum(maxCount+"");
						}
					}
				}
			});
			view.setCutAddClickListener();
			view.initData(item);
			info_lay.addView(view);
		}
	}


}
