/*
 * Lists orders awaiting an evaluation, one item_pingjia_guanli row per WeiPingjiaOrderEntity, with
 * image, product name, formatted total price and quantity. notifyChange swaps the backing list and
 * refreshes in one step. Each row's button starts PingjiaTijiaoActivity with that row's whole
 * entity, not an id. Images are loaded through the AppContext taken from the application context
 * at construction.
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
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.WeiPingjiaOrderEntity;
import com.ixvetor.rookie.app.ui.PingjiaTijiaoActivity;

import java.util.List;

public class PinjiaGuanliAdapter extends BaseAdapter {

    private Context context;
    private List<WeiPingjiaOrderEntity> infoList;
    private LayoutInflater mInflater;
    private AppContext appContext;

    public PinjiaGuanliAdapter(Context c) {
        context = c;
        // The cast requires the application object to be an AppContext; otherwise construction
        // throws ClassCastException.
        appContext = (AppContext) c.getApplicationContext();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void notifyChange(List<WeiPingjiaOrderEntity> infos) {
        this.infoList = infos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position as the item; the entity is reached only through infoList.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    public final class ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView price;
        public TextView count;
        public Button pinjiaBtn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        final ViewHolder vieHolder;
        if (convertView == null) {

            convertView = mInflater.inflate(
                    R.layout.item_pingjia_guanli, null);
            vieHolder = new ViewHolder();
            vieHolder.img = (ImageView) convertView.findViewById(R.id.pic);
            vieHolder.title = (TextView) convertView.findViewById(R.id.title);
            vieHolder.price = (TextView) convertView.findViewById(R.id.price);
            vieHolder.count = (TextView) convertView.findViewById(R.id.count);
            vieHolder.pinjiaBtn = (Button) convertView.findViewById(R.id.pinjia_btn);
            // Runs once per inflated row and clears the button's default padding; recycled rows
            // keep it cleared.
            vieHolder.pinjiaBtn.setPadding(0, 0, 0, 0);
            convertView.setTag(vieHolder);
        } else {
            vieHolder = (ViewHolder) convertView.getTag();
        }

        // position is always below getCount, which is zero while infoList is null, so a null list
        // never reaches this line.
        final WeiPingjiaOrderEntity info = infoList.get(position);

        appContext.disPlayImg(vieHolder.img, info.getImages());
        vieHolder.title.setText(info.getProductname());
        vieHolder.price.setText(getFormatPrice(info.getSaleprice()));
        vieHolder.count.setText(getFormatCount(info.getNum()));

        // The listener is rebound on every bind so a recycled row's button carries this row's
        // info, not a previous one.
        vieHolder.pinjiaBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, PingjiaTijiaoActivity.class);
                // The entity is put whole, so its type must be Serializable or Parcelable for this
                // overload; the receiver reads it under the key pinjiainfo.
                intent.putExtra("pinjiainfo", info);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Wraps the sale price as 总价:…元: 12.5 gives 总价:12.5元, and a null price appends the text null.
     */
    private String getFormatPrice(String val) {
        StringBuffer sb = new StringBuffer();
        sb.append("总价:");
        sb.append(val);
        sb.append("元");
        return sb.toString();
    }

    /**
     * Prefixes the quantity with 数量:, so 3 gives 数量:3.
     */
    private String getFormatCount(String val) {
        StringBuffer sb = new StringBuffer();
        sb.append("数量:");
        sb.append(val);
        return sb.toString();
    }
}
