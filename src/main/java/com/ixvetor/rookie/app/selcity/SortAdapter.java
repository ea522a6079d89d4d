/*
 * Feeds a ListView of cities from a list of SortModel items, one row per item, reusing row views
 * through a ViewHolder stored as each view's tag. A row shows its group label only when its
 * sortLetters differ from the row above, so the list must already be sorted with each group's rows
 * next to each other.
 */
package com.ixvetor.rookie.app.selcity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevel.takeout.R;

import java.util.List;

/**
 * City rows; the first row of each sortLetters group shows the group's letter above the name.
 */
public class SortAdapter extends BaseAdapter {

	/**
	 * Held by reference; changes to the caller's list appear after notifyDataSetChanged is called.
	 */
	private List<SortModel> list;
	private LayoutInflater mInflater;

	public SortAdapter(Context context, List<SortModel> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with no parent, so the root layout parameters of the row layout are not
			// applied from the list.
			convertView = mInflater.inflate(R.layout.item_city_list, null);
			viewHolder = new ViewHolder();
			viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SortModel info = list.get(position);
		// For rows with letters A, B, B the label shows on rows 0 and 1 and is hidden on row 2.
		if (position == 0 || !info.getSortLetters().equals(list.get(position - 1).getSortLetters())) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(info.getSortLetters());
		} else {
			// Both branches set visibility because a recycled view keeps whatever state its
			// previous row left it in.
			viewHolder.catalog.setVisibility(View.GONE);
		}
		viewHolder.title.setText(info.getName());
		return convertView;
	}

	private class ViewHolder {
		private TextView catalog;
		private TextView title;
	}
}
