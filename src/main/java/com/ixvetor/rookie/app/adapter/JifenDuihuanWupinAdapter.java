/*
 * Binds a list of points-redemption entries into rows. Each row shows a picture, a title and a
 * score followed by 积分, plus a button that opens JifenDuihuanWuDetailActivity for that entry. The
 * constructor fixes the picture size once from a dimension resource. setDuiHuanTypeFlag stores a
 * flag that each button click passes on as the "flag" extra.
 */
package com.ixvetor.rookie.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.JiFenTuijianEntity;
import com.ixvetor.rookie.app.ui.JifenDuihuanWuDetailActivity;

import java.util.List;

public class JifenDuihuanWupinAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater mInflater;
	private List<JiFenTuijianEntity> infoList;
	/**
	 * Null until setDuiHuanTypeFlag is called. The click handler reads it at click time, so a
	 * later call also affects rows already on screen.
	 */
	private String  duiHuanTypeFlag;
	private  int  width,height;
	private AppContext  appContext;
	
	public  void  setDuiHuanTypeFlag(String duiHuanTypeFlag){
		this.duiHuanTypeFlag=duiHuanTypeFlag;
	}
	
	
	public JifenDuihuanWupinAdapter(Context context,
			List<JiFenTuijianEntity> infoList) {
		this.context = context;
		this.appContext= (AppContext) context.getApplicationContext();
		this.infoList = infoList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The picture is twice as wide as it is tall: a yulan_pic_size of 80 px gives a 160 x 80
		// image.
		height=context.getResources().getDimensionPixelOffset(R.dimen.yulan_pic_size);
		width=2*height;
	}

	@Override
	public int getCount() {

		return (infoList == null) ? 0 : infoList.size();
	}

	/**
	 * Returns the position itself, not the entity, so callers that need the data must index the
	 * list themselves.
	 */
	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	private class QuyuViewHolder {
		private ImageView pic;
		private TextView title;
		private TextView jifencount;
		private Button right_btn;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final QuyuViewHolder vieHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_jifen_tuijian, null);
			vieHolder = new QuyuViewHolder();
			vieHolder.pic=(ImageView)convertView.findViewById(R.id.jifen_pic);
			vieHolder.title=(TextView)convertView.findViewById(R.id.title);
			vieHolder.jifencount=(TextView)convertView.findViewById(R.id.jifencount);
			vieHolder.right_btn=(Button)convertView.findViewById(R.id.right_btn);
			convertView.setTag(vieHolder);
		} else {
			vieHolder = (QuyuViewHolder) convertView.getTag();
		}
		// Recycled rows are rebound here, so the listener below is replaced on each call. It
		// captures this row's entity rather than the one the recycled view showed before.
		final	 JiFenTuijianEntity   info=infoList.get(position);
				
				RelativeLayout.LayoutParams 	params=new RelativeLayout.LayoutParams(width, height);
				vieHolder.pic.setLayoutParams(params);
				appContext.disPlayImg( vieHolder.pic,info.getImages());
				vieHolder.title.setText(info.getTitle());
				vieHolder.jifencount.setText(info.getScore()+"积分");	
				vieHolder.right_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,JifenDuihuanWuDetailActivity.class);
						intent.putExtra("duihuaninfo", info);
						intent.putExtra("flag", duiHuanTypeFlag);
						context.startActivity(intent);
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
