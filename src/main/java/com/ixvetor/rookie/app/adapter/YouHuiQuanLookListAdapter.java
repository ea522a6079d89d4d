/*
 * Shows a read-only list of coupons, one row per YouHuiQuanEntity, with its title, its money value
 * in two views, its validity range and its minimum spend. getView inflates a row once, caches its
 * views in a holder stored as the row tag, and rebinds that holder on every call. getEndTime and
 * getMinMoneyTxt turn the raw entity strings into display text.
 */
package com.ixvetor.rookie.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.bean.YouHuiQuanEntity;

import java.math.BigDecimal;
import java.util.List;

/**
 * 查看优惠券, 使用普通ListView实现
 *
 */
public class YouHuiQuanLookListAdapter extends BaseAdapter {

	public static final String ADVINFO_KEY = "advinfo";
	private List<YouHuiQuanEntity> infoList;
	private LayoutInflater mInflater;

	public YouHuiQuanLookListAdapter(Context context,
			List<YouHuiQuanEntity> infoList) {
		super();
		this.infoList = infoList;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list yields an empty view; with a non-null list getView reads infoList directly.
		return infoList == null ? 0 : infoList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_youhuiquan_look, null);
			YouHuiQuanViewHolder vieHolder = new YouHuiQuanViewHolder();
			vieHolder.title = (TextView) convertView.findViewById(R.id.title);
			vieHolder.price = (TextView) convertView.findViewById(R.id.price);
			vieHolder.tv_nowprice = (TextView) convertView.findViewById(R.id.tv_nowprice);
			vieHolder.endTime = (TextView) convertView.findViewById(R.id.end_time);
			vieHolder.use_min_money = (TextView) convertView.findViewById(R.id.use_min_money);
			
			convertView.setTag(vieHolder);
		}
		final YouHuiQuanViewHolder vieHolder = (YouHuiQuanViewHolder)convertView.getTag();
		YouHuiQuanEntity info = infoList.get(position);
		vieHolder.title.setText(info.getTitle());
		vieHolder.price.setText(info.getMoney());
		vieHolder.tv_nowprice.setText(info.getMoney());
		vieHolder.endTime.setText(getEndTime(info.getTime_start(), info.getTime_end()));
		vieHolder.use_min_money.setText(getMinMoneyTxt(info.getMin_money()));
		return convertView;
	}
	
	private String getMinMoneyTxt(String money) {
		
		// new BigDecimal throws NumberFormatException on non-numeric text; compareTo ignores
		// scale, so "0", "0.0" and "0.00" all give "全场通用", while "20.00" is shown unchanged.
		BigDecimal big = new BigDecimal(money);
		String s;
		if (big.compareTo(new BigDecimal("0.00")) == 0) {
			s = "全场通用";
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append(money);
			s = sb.toString();
		}
		
		return s;
	}

	private String getEndTime(String startTime, String endTime) {
		// 只保留日期部分 (前10个字符)
		StringBuffer sb = new StringBuffer();
		// Each timestamp must have at least 10 characters, otherwise substring throws
		// StringIndexOutOfBoundsException.
		sb.append(startTime.substring(0, 10));
		sb.append(" 至 ");
		sb.append(endTime.substring(0, 10));
		return sb.toString();
	}



	/**
	 * Filled in getView and stored as the row tag so recycled rows skip the findViewById lookups.
	 */
	public final class YouHuiQuanViewHolder {
		public TextView title;
		public TextView price;
		public TextView endTime;
		public TextView tv_nowprice;
		public TextView use_min_money;
	}
}
