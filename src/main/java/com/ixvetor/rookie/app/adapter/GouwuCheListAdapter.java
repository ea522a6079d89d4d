/*
 * Builds the cart screen list from one GouwuCheCache list and one CompoundEntity list. Cart rows
 * come first, then a fixed offer title row, then offer rows only while isShowYouhuiCan is true,
 * and the coupon row always comes last. getItemViewType picks the row kind from the position
 * alone, and getView casts recycled views to the matching widget, so the four types and the
 * positions must stay in step. Count edits, deletes and offer rows call back into
 * GouWuCheActivity, so setActivity must be called before the list is shown.
 */
package com.ixvetor.rookie.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.CompoundEntity;
import com.ixvetor.rookie.app.bean.GouwuCheCache;
import com.ixvetor.rookie.app.bean.YouHuiQuanEntity;
import com.ixvetor.rookie.app.thread.GetYouHuiQuanThread;
import com.ixvetor.rookie.app.ui.GouWuCheActivity;
import com.ixvetor.rookie.app.ui.LoginActivity;
import com.ixvetor.rookie.app.ui.YouhuiQuanSelActivity;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.widget.AddCutLayout;
import com.ixvetor.rookie.app.widget.WidgetGouWucheSel;
import com.ixvetor.rookie.app.widget.WidgetGouWucheYouhuiItem;

import java.util.ArrayList;
import java.util.List;

/** Rows: the cart entries, the compound offers title, the offers while shown, the coupon. */
public class GouwuCheListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<GouwuCheCache> gouwuCheList;
	private List<CompoundEntity> compoundList = new ArrayList<CompoundEntity>();
	private GouWuCheActivity activity;
	private boolean isShowYouhuiCan;
	private UpArrawClickListener upArrawClickListener;

	public GouwuCheListAdapter(Context context, List<GouwuCheCache> gouwuCheList) {
		this.context = context;
		this.gouwuCheList = gouwuCheList;
		mInflater = LayoutInflater.from(context);
	}

	public void setActivity(GouWuCheActivity activity) {
		this.activity = activity;
	}

	public void setUpArrawClickListener(UpArrawClickListener listener) {
		this.upArrawClickListener = listener;
	}

	public void setIsShowYouhuiCan(boolean isShow) {
		this.isShowYouhuiCan = isShow;
		notifyDataSetChanged();
	}

	public void notifyAllChange(List<GouwuCheCache> gouwuCheList, List<CompoundEntity> compoundList) {
		this.gouwuCheList = gouwuCheList;
		this.compoundList = compoundList;
		notifyDataSetChanged();
	}

	public void notifyYouhuitaocan(List<CompoundEntity> compoundList) {
		this.compoundList = compoundList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Worked case: 3 cart entries with 2 offers shown give 7 rows (0-2 cart, 3 title, 4-5
		// offers, 6 coupon). With the offers hidden there are 5 rows and the coupon sits at 4.
		return gouwuCheList.size() + 2 + (isShowYouhuiCan ? compoundList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of values getItemViewType returns (0 to 3), so that ListView only
		// hands back a convertView of the same kind.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return position < gouwuCheList.size() ? 0 : position == gouwuCheList.size() ? 1 : position == getCount() - 1 ? 3 : 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case 0:
			return getCartView(gouwuCheList.get(position), convertView);
		case 1:
			WidgetGouWucheSel title = getSelView(convertView, "优惠套餐");
			title.hiddenYouHuiCount();
			// The arrow reflects isShowYouhuiCan, but this click changes nothing itself; showing
			// or hiding the offer rows is left to the UpArrawClickListener.
			title.setRightPic(isShowYouhuiCan ? R.drawable.arrow_up : R.drawable.arrow_down);
			title.setRightPicClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (upArrawClickListener != null)
						upArrawClickListener.ClickListener();
				}
			});
			return title;
		case 3:
			return getYouhuiQuanView(convertView);
		default:
			WidgetGouWucheYouhuiItem item = convertView != null ? (WidgetGouWucheYouhuiItem) convertView
					: new WidgetGouWucheYouhuiItem(context);
			// The item's parts call activity.getGouwucheInfo(), so the activity goes first.
			item.setActivity(activity);
			// The offer index skips the cart rows and the title: position 4 with 3 cart entries
			// maps to compoundList index 0.
			item.initData(compoundList.get(position - gouwuCheList.size() - 1));
			return item;
		}
	}

	private WidgetGouWucheSel getSelView(View convertView, String text) {
		WidgetGouWucheSel title = convertView != null ? (WidgetGouWucheSel) convertView
				: new WidgetGouWucheSel(context);
		title.setTitle(text);
		title.setLeftpicVisiable(View.GONE);
		return title;
	}

	private View getYouhuiQuanView(View convertView) {
		final AppContext appContext = (AppContext) context.getApplicationContext();
		WidgetGouWucheSel title = getSelView(convertView, "优惠券");
		YouHuiQuanEntity using = appContext.getNowUseingYouHuiQuan();
		// Shows the chosen coupon's title, or the user's coupon count when no coupon is chosen
		// (empty id).
		title.setYouHuiCount(StringUtils.isEmpty(using.getId()) ? appContext.getUserInfo().getCouponnum() : using.getTitle());
		title.setRightPic(R.drawable.arrow_down);
		title.setRightPicClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out user is sent to login instead of having coupons loaded.
				if (!appContext.isLogin()) {
					context.startActivity(new Intent(context, LoginActivity.class));
					return;
				}
				GetYouHuiQuanThread thread = new GetYouHuiQuanThread(context);
				thread.setHttpReqEndListener(new GetYouHuiQuanThread.HttpReqEndListener() {
					@Override
					public void resultOk(List<YouHuiQuanEntity> infoList) {
						// The fetched list is stored in AppContext before the selection screen
						// opens; on resultErr or httpErr nothing happens.
						appContext.setYouHuiQuanList(infoList);
						context.startActivity(new Intent(context, YouhuiQuanSelActivity.class));
					}

					@Override
					public void resultErr() {
					}

					@Override
					public void httpErr() {
					}
				});
				thread.getYouHuiQuan();
			}
		});
		return title;
	}

	private View getCartView(final GouwuCheCache info, View convertView) {
		final ViewHolder vieHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_gouwuche_list, null);
			// The holder keeps the child views on the row's tag, so a recycled row skips
			// findViewById.
			vieHolder = new ViewHolder();
			vieHolder.title = (TextView) convertView.findViewById(R.id.title);
			vieHolder.price = (TextView) convertView.findViewById(R.id.price);
			vieHolder.xiaoji = (TextView) convertView.findViewById(R.id.xiaoji);
			vieHolder.nostock_txt = (TextView) convertView.findViewById(R.id.nostock_txt);
			vieHolder.count_add_cut = (AddCutLayout) convertView.findViewById(R.id.count_add_cut);
			vieHolder.del_img = convertView.findViewById(R.id.del_img);
			convertView.setTag(vieHolder);
		} else {
			vieHolder = (ViewHolder) convertView.getTag();
		}
		vieHolder.title.setText(info.getInfo().getName());
		vieHolder.price.setText("￥" + info.getInfo().getSaleprice());
		vieHolder.xiaoji.setText("￥" + info.getAllprice());
		// When an entry is both out of stock and off sale, the out-of-stock text is shown.
		if (info.isNoStock() || info.isNoSale()) {
			vieHolder.nostock_txt.setText(info.isNoStock() ? "缺货" : "已下架");
			vieHolder.nostock_txt.setVisibility(View.VISIBLE);
		} else {
			vieHolder.nostock_txt.setVisibility(View.GONE);
		}
		// The recycled row's listener belongs to another entry, so it goes before the count is set.
		vieHolder.count_add_cut.setCountChangeListener(null);
		vieHolder.count_add_cut.setCount(info.getCount() + "");
		vieHolder.count_add_cut.setCountChangeListener(new AddCutLayout.CountChangeListener() {
			@Override
			public void countChange(String count) {
				// The count text from AddCutLayout is parsed into the entry, then the row subtotal
				// and the activity total are refreshed from it.
				info.setCount(Integer.valueOf(count));
				vieHolder.xiaoji.setText("￥" + info.getAllprice());
				activity.initTotalSpend();
			}

			@Override
			public void countAdd() {
			}

			@Override
			public void countDel() {
			}

			@Override
			public void countCutToZero() {
			}
		});
		vieHolder.del_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the entry from the adapter's own list object, so a caller that passed
				// its shared cart list sees it shrink too; the activity then reloads the cart
				// info.
				gouwuCheList.remove(info);
				notifyDataSetChanged();
				activity.getGouwucheInfo();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView title;
		private TextView price;
		private TextView xiaoji;
		private TextView nostock_txt;
		private AddCutLayout count_add_cut;
		private View del_img;
	}

	public interface UpArrawClickListener {
		void ClickListener();
	}
}
