/*
 * Shows the evaluations held in one PinjiaNeirongEntity, one item_pingjia_look row per entry of
 * its getPinjiaList, with reviewer, time, text and a star score. notifyChange stores the entity
 * and refreshes, and until it is called the count is zero. getScoreVal cuts the score string to
 * its whole part before WidgetWuXing receives it.
 */
package com.ixvetor.rookie.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.bean.PinjiaNeirongEntity;
import com.ixvetor.rookie.app.widget.WidgetWuXing;

public class PinjiaLookAdapter extends BaseAdapter {

    private PinjiaNeirongEntity neirongEntity;
    private LayoutInflater mInflater;

    public PinjiaLookAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void notifyChange(PinjiaNeirongEntity info) {
        this.neirongEntity = info;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Once an entity is set, its getPinjiaList must be non-null, because its size is read here
        // and each row indexes it.
        return neirongEntity == null ? 0 : neirongEntity.getPinjiaList().size();
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    public final class ViewHolder {
        public TextView pingjiaRen;
        public TextView pingjiaTime;
        public TextView pingjiaContent;
        public WidgetWuXing pinjiaScore;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        final ViewHolder vieHolder;
        if (convertView == null) {

            convertView = mInflater.inflate(
                    R.layout.item_pingjia_look, null);
            vieHolder = new ViewHolder();
            vieHolder.pingjiaRen = (TextView) convertView.findViewById(R.id.pingjia_ren);
            vieHolder.pingjiaTime = (TextView) convertView.findViewById(R.id.pingjia_time);
            vieHolder.pingjiaContent = (TextView) convertView.findViewById(R.id.pingjia_content);
            vieHolder.pinjiaScore = (WidgetWuXing) convertView.findViewById(R.id.pingjia_score);
            convertView.setTag(vieHolder);
        } else {
            vieHolder = (ViewHolder) convertView.getTag();
        }

        // Fields are read directly from PinjiaData; score must be a decimal string because
        // getScoreVal parses it.
        final PinjiaNeirongEntity.PinjiaData info = neirongEntity.getPinjiaList()
                .get(position);
        vieHolder.pingjiaRen.setText(info.username);
        vieHolder.pingjiaTime.setText(info.time);
        vieHolder.pingjiaContent.setText(info.content);
        vieHolder.pinjiaScore.setStarScore(getScoreVal(info.score));

        return convertView;
    }

    /**
     * Keeps the part before the first dot: "4.5" gives 4, and a score with no dot, "4", gives 4.
     * Text before the dot must be digits (".5" throws), and a null score throws.
     */
    private int getScoreVal(String score) {
        String valTmp = score;
        // Truncates rather than rounds: 4.9 gives 4, not 5.
        if (score.contains(".")) {
            valTmp = score.substring(0, score.indexOf("."));
        }
        // A leading minus is kept: -3.5 gives -3.
        return Integer.valueOf(valTmp);
    }
}
