/*
 * Shows a list of points usage records, each with a description, a time and a signed score whose
 * colour reflects its sign. refreshDatas swaps in a new list and notifies the list view. getCount
 * treats a null list as empty, so nothing is drawn until a list is supplied.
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
import com.ixvetor.rookie.app.bean.JiFenUserEntity;
import com.ixvetor.rookie.app.ui.JifenDuihuanDetailActivity;
import com.ixvetor.rookie.app.utils.StringUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * 积分使用记录列表的适配器
 * 
 */
public class JifenUseRecordAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<JiFenUserEntity> infoList;

	/**
	 * Both colours are resolved once in the constructor: orange marks a negative score, and green
	 * marks a zero or positive one.
	 */
	private int orangeColor, greenColor;

	public JifenUseRecordAdapter(Context context, List<JiFenUserEntity> notices) {
		this.context = context;
		this.infoList = notices;
		greenColor = context.getResources().getColor(R.color.genzong_green);
		orangeColor = context.getResources().getColor(R.color.orange);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * 根据新的数据刷新积分记录列表
	 */
	public void refreshDatas(List<JiFenUserEntity> notices) {
		// The list is stored by reference, not copied, and notifyDataSetChanged makes the list
		// view ask for the count and rows again.
		this.infoList = notices;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {

		return (infoList == null) ? 0 : infoList.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	private class ViewHolder {
		private TextView title;
		private TextView time;
		private TextView score;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vieHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_jifen_userecord, null);
			vieHolder = new ViewHolder();
			vieHolder.title = (TextView) convertView
					.findViewById(R.id.title);
			
			vieHolder.time = (TextView) convertView
					.findViewById(R.id.time);
			vieHolder.score = (TextView) convertView
					.findViewById(R.id.score);

			convertView.setTag(vieHolder);
		} else {
			vieHolder = (ViewHolder) convertView.getTag();
		}

		JiFenUserEntity info = infoList.get(position);
		
		vieHolder.title.setText(info.getElseinfo());
		vieHolder.time.setText(info.getTime());
		vieHolder.score.setText(info.getScore());
		// The score arrives as text, and an empty string is treated as 0, so it gets green. A
		// non-numeric string makes the BigDecimal constructor throw NumberFormatException.
		BigDecimal score ;
		if(StringUtils.isEmpty(info.getScore())){
			score=new BigDecimal(0);
		}else{
			score= new BigDecimal(info.getScore());
		}
				
		// compareTo compares by numeric value and ignores scale, so "-0.5" gives orange, while
		// "0", "0.00" and "12" all give green.
		if(score.compareTo(new BigDecimal(0))<0){
			vieHolder.score.setTextColor(orangeColor);
		}else{
			vieHolder.score.setTextColor(greenColor);
		}
	

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						JifenDuihuanDetailActivity.class);
			}
		});

		return convertView;

	}

	public ItemSelListener itemSelListener;

	public void setItemSelListener(ItemSelListener itemSelListener) {
		this.itemSelListener = itemSelListener;

	}

	public interface ItemSelListener {
		void itemChange(int position);
	}

}
