/*
 * Shows OrderTypeEntity names as a single-choice list, with the selected entry in orange and the
 * others in black. Tapping a row clears every entity's flag, marks the tapped one, redraws the
 * list and then reports the position to the optional ItemSelListener. The selection is stored in
 * the entities themselves, so it survives recycling and is read back on each getView.
 */
package com.ixvetor.rookie.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.bean.OrderTypeEntity;

import java.util.List;

/**
 * 预览分类，使用的listview形式
 */

public class YuLanFenleiListAdapter extends BaseAdapter {
	
	private List<OrderTypeEntity> infoList;
	private LayoutInflater mInflater;
	private int orangeColor;
	
	/**
	 * Callback fired after the selection has already been updated and the list redrawn.
	 */
	public interface ItemSelListener {
		void itemChange(int position);
	}
	
	public ItemSelListener itemSelListener;
	
	public YuLanFenleiListAdapter(Context context,
			List<OrderTypeEntity> infoList) {
		super();
		this.infoList = infoList;
		// The colour is resolved once here rather than on every bind.
		this.orangeColor = context.getResources().getColor(R.color.orange);
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public int getCount() {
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
			convertView = mInflater.inflate(R.layout.item_yulan_fenlei, null);
			QuyuViewHolder vieHolder = new QuyuViewHolder();
			vieHolder.text = (TextView)convertView.findViewById(R.id.title);
			vieHolder.layout = (LinearLayout)convertView.findViewById(R.id.root);
			convertView.setTag(vieHolder);
		}
		final QuyuViewHolder vieHolder = (QuyuViewHolder)convertView.getTag();
		final OrderTypeEntity info = infoList.get(position);
		vieHolder.text.setText(info.getName());
		
		// Both colours are set explicitly because recycled rows keep whatever colour they last
		// had.
		if (info.isSelecter()) {
			vieHolder.text.setTextColor(orangeColor);
		} else {
			vieHolder.text.setTextColor(Color.BLACK);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing every flag first keeps at most one entity selected.
				for (OrderTypeEntity entity : infoList) {
					entity.setSelecter(false);
				}
				info.setSelecter(true);
				YuLanFenleiListAdapter.this.notifyDataSetChanged();
				// The listener is optional and can be set through the public field or
				// setItemSelListener; with none set, a tap only changes the highlight.
				if (itemSelListener != null){
					itemSelListener.itemChange(position);
				}
			}
		});
		
		return convertView;
	}


	public void setItemSelListener(ItemSelListener itemSelListener) {
		this.itemSelListener = itemSelListener;
	}
	
	
	public final class QuyuViewHolder {
		private TextView text;
		private LinearLayout layout;
	}
}
