/*
 * Lists money records for either top-ups or spending, using the item_jifen_userecord row layout
 * for both. The flag isRecharge is set together with the list through notifyChange and picks the
 * fallback title, text colour and sign for every row. It starts true, so a list passed only
 * through the constructor shows as top-ups. Both colours are resolved once in the constructor, not
 * per row.
 */
package com.ixvetor.rookie.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.bean.RechargeRecordEntity;
import com.ixvetor.rookie.app.utils.StringUtils;

import java.util.List;

public class RechargeRecordAdapter extends BaseAdapter {

    private int greenColor;
    private int orangeColor;
    private Context context;
    /**
     * Applies to all rows at once, so one list cannot mix top-ups and spending.
     */
    private boolean isRecharge = true;
    private List<RechargeRecordEntity> infos; 

    public RechargeRecordAdapter(Context c, List<RechargeRecordEntity> infos) {
        context = c;
        // The colours are read once here so getView only applies cached ints.
        greenColor = context.getResources().getColor(R.color.genzong_green);
        orangeColor = context.getResources().getColor(R.color.orange);
        this.infos = infos;
    }

    public void notifyChange(List<RechargeRecordEntity> infos, boolean isRecharge) {
        this.infos = infos;
        this.isRecharge = isRecharge;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return infos == null ? 0 : infos.size();
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        final ViewHolder vieHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.item_jifen_userecord, null);
            vieHolder = new ViewHolder();
            vieHolder.title = (TextView) convertView.findViewById(R.id.title);
            vieHolder.time = (TextView) convertView.findViewById(R.id.time);
            vieHolder.score = (TextView) convertView.findViewById(R.id.score);
            convertView.setTag(vieHolder);
        } else {
            vieHolder = (ViewHolder) convertView.getTag();
        }

        final RechargeRecordEntity info = infos.get(position);

        vieHolder.time.setText(info.getTime());
        String money = info.getMoney();
        String remark = info.getRemark();
        if (isRecharge) {
            // An empty remark or the literal four-letter text null both fall back to 系统赠送.
            if (StringUtils.isEmpty(remark) || "null".equals(remark)) {
                vieHolder.title.setText("系统赠送");
            } else {
                vieHolder.title.setText(info.getRemark());
            }
            vieHolder.score.setTextColor(greenColor);
            // Top-up amounts show unchanged in green: 50 shows 50.
            vieHolder.score.setText(money);
        } else {
            // The same empty-or-null test applies, with 系统消费 as the fallback.
            if (StringUtils.isEmpty(remark) || "null".equals(remark)) {
                vieHolder.title.setText("系统消费");
            } else {
                vieHolder.title.setText(info.getRemark());
            }
            vieHolder.score.setTextColor(orangeColor);
            // Spending shows in orange with a minus added in front: 20 shows -20, and a null money
            // shows -null.
            vieHolder.score.setText("-" + money);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView score;
    }
}
