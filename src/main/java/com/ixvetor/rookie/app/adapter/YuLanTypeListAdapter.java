/*
 * Binds category entities into a side list where the selected entry has orange text, a visible
 * line and a white background, and every other entry has gray text on the view background. Tapping
 * a row clears every entity's selected flag, sets it on that row's entity, redraws the list, and
 * then reports the position to itemSelListener if one is set. Selection is stored in the entities
 * themselves, so the caller's list objects reflect it.
 */
package com.ixvetor.rookie.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.bean.OrderTypeEntity;

import java.util.List;

public class YuLanTypeListAdapter extends BaseAdapter {
	private Context context;
	private List<OrderTypeEntity> infoList;
	private LayoutInflater mInflater;
	private int orangeColor;//橙色
	
	public YuLanTypeListAdapter(Context context, List<OrderTypeEntity> infoList) {
		this.context = context;
		this.infoList = infoList;
		// The orange color is read once here, while gray, white and the background color are
		// looked up on each bind.
		orangeColor = context.getResources().getColor(R.color.orange);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    public void refreshDatas(List<OrderTypeEntity> infoList) {
        this.infoList = infoList;
        notifyDataSetChanged();
    }

    @Override
	public int getCount() {
		return infoList == null ? 0 : infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		QuyuViewHolder vieHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_yulan_fenlei, null);
			vieHolder = new QuyuViewHolder();
			vieHolder.text = (TextView) convertView.findViewById(R.id.title);
			vieHolder.orange_line = (ImageView)convertView.findViewById(R.id.orange_line);
			vieHolder.rootlay = (LinearLayout)convertView.findViewById(R.id.rootlay);
			convertView.setTag(vieHolder);
		} else {
			vieHolder = (QuyuViewHolder) convertView.getTag();
		}
		final OrderTypeEntity info = infoList.get(position);
		vieHolder.text.setText(info.getName());
		if(info.isSelecter()){
			vieHolder.text.setTextColor(orangeColor);
			vieHolder.orange_line.setVisibility(View.VISIBLE);
			vieHolder.rootlay.setBackgroundColor(context.getResources().getColor(R.color.white));
		}else{
			vieHolder.text.setTextColor(context.getResources().getColor(R.color.text_gray));
			// INVISIBLE rather than GONE keeps the line's space, so the row layout does not shift
			// between states.
			vieHolder.orange_line.setVisibility(View.INVISIBLE);
			vieHolder.rootlay.setBackgroundColor(context.getResources().getColor(R.color.view_bg));
		}
		
		// Set again on every bind, so a recycled row reports its current position and entity.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing every entity first leaves exactly one selected after a tap.
				for(OrderTypeEntity entity : infoList){
					entity.setSelecter(false);
				}
				info.setSelecter(true);
				YuLanTypeListAdapter.this.notifyDataSetChanged();
				
				if(itemSelListener!=null){
					itemSelListener.itemChange(position);
				}
			}
		});

		return convertView;
	}

	public final class QuyuViewHolder {
		private TextView text;
		private ImageView orange_line;
		private LinearLayout rootlay;
	}

	public interface ItemSelListener{
		void itemChange(int position);
	}
	
	/**
	 * Optional callback; when it is null, taps only change the selection.
	 */
	public ItemSelListener itemSelListener;
	
	public void setItemSelListener(ItemSelListener itemSelListener) {
		this.itemSelListener = itemSelListener;
	}
	
}
