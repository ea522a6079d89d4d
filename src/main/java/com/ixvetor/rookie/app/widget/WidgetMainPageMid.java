/*
 * Shows a grid of type entries from a list of MidTypeInfo. The first initData call creates the
 * adapter and attaches it to the grid. Later calls give the new list to the same adapter and ask
 * it to redraw.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.adapter.MainTypeModeListAdapter;
import com.ixvetor.rookie.app.bean.MidTypeInfo;

import java.util.List;

public class WidgetMainPageMid extends RelativeLayout {
	private GridView gridview;
	private MainTypeModeListAdapter adapter;
	private Context context;

	public WidgetMainPageMid(Context context) {
		super(context);
		intiUi(context);
	}

	public WidgetMainPageMid(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}

	public WidgetMainPageMid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context);
	}

	private void intiUi(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_gridview, this);
		this.context = context;
		gridview = (GridView) findViewById(R.id.gridview);
	}

	public void initData(List<MidTypeInfo> infoList) {
		// The adapter is created lazily, once. Only later calls need notifyDataSetChanged, because
		// setAdapter already triggers the first layout.
		if (adapter == null) {
			adapter = new MainTypeModeListAdapter(context);
			adapter.setInfos(infoList);
			gridview.setAdapter(adapter);
		} else {
			adapter.setInfos(infoList);
			adapter.notifyDataSetChanged();
		}
	}
}
