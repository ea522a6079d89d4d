/*
 * Lists the goods of one order, one item_shangpin_qingdan row per OrderInfoEntity.Order, showing
 * name, quantity and a line total. The list comes only through the constructor and is held by
 * reference. The line total is whatever ValueUtils.getMultiplayVal returns for the unit sale price
 * and the quantity, turned into text and prefixed with the yuan sign.
 */
package com.ixvetor.rookie.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.bean.OrderInfoEntity;
import com.ixvetor.rookie.app.utils.ValueUtils;

import java.util.List;

public class ShangpinQingdanListAdapter extends BaseAdapter {

    private List<OrderInfoEntity.Order> infoList;
    private LayoutInflater mInflater;

    public ShangpinQingdanListAdapter(Context context,
            List<OrderInfoEntity.Order> infos) {
        this.infoList = infos;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position, not the Order.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Its three views are looked up once per inflated row and reused from the tag afterwards.
     */
    public final class QingDanViewHolder {
        public TextView title;
        public TextView price;
        public TextView count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        final QingDanViewHolder vieHolder;
        if (convertView == null) {

            convertView = mInflater.inflate(
                    R.layout.item_shangpin_qingdan, null);
            vieHolder = new QingDanViewHolder();
            vieHolder.title = (TextView) convertView
            			.findViewById(R.id.title);
            vieHolder.price = (TextView) convertView
        			.findViewById(R.id.price);
            vieHolder.count = (TextView) convertView
        			.findViewById(R.id.count);
            convertView.setTag(vieHolder);
        } else {
            vieHolder = (QingDanViewHolder) convertView.getTag();
        }

        final OrderInfoEntity.Order info = infoList.get(position);

        vieHolder.title.setText(info.name);
        vieHolder.count.setText(info.num);
        // Concatenating with an empty string turns whatever getMultiplayVal returns into text, so
        // a result of 25.5 shows as ￥25.5.
        String totalSpend = "" + ValueUtils.getMultiplayVal(info.saleprice, info.num); 
        vieHolder.price.setText("￥" + totalSpend);
        return convertView;
    }
}
