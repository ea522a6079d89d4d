/*
 * Lists game areas by name: the list is fixed at construction, and getView writes each
 * GameAreaEntity's area into the text view of a recycled row that caches its view in a ViewHolder
 * tag.
 */
package com.ixvetor.rookie.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.bean.GameAreaEntity;

import java.util.List;

public class GameAreaAdapter extends BaseAdapter{

	private Context context;
	
    private LayoutInflater mInflater;

	private List<GameAreaEntity> infoList;

	/**
	 * Keeps the given list by reference; later changes to it appear only after the caller invokes
	 * notifyDataSetChanged.
	 */
	public GameAreaAdapter (Context context,List<GameAreaEntity> infoList) {
		this.context = context;
		this.infoList = infoList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return infoList == null ? 0 : infoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the entity; callers read infoList for the area itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vieHolder = null;
		// The text view is looked up once per inflated row and reused through the tag when the row
		// is recycled.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_game_area, null);
			vieHolder = new ViewHolder();
			vieHolder.text = (TextView) convertView.findViewById(R.id.game_area_name);
			convertView.setTag(vieHolder);
		} else {
			vieHolder = (ViewHolder) convertView.getTag();
		}
		GameAreaEntity info = infoList.get(position);
		vieHolder.text.setText(info.getArea());
		return convertView;
	}
	
	private class ViewHolder {
		private TextView text;
		private TextView  address;
	}

}
