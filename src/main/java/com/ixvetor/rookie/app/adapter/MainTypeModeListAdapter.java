/*
 * Feeds a list of MidTypeInfo image tiles to an AdapterView, one inflated item_type_mode row per
 * entry. setInfos replaces the backing list without refreshing, so the caller must call
 * notifyDataSetChanged afterwards. getView sizes each image to a two-column width and keeps the
 * entry's own aspect ratio. It loads the picture through one shared BitmapUtils and sets a click
 * that opens LoadUrlActivity with the entry's title and url. The context must be an Activity,
 * because getView casts it to read the display metrics.
 */
package com.ixvetor.rookie.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallevel.takeout.R;
import com.lidroid.xutils.BitmapUtils;
import com.ixvetor.rookie.app.bean.MidTypeInfo;
import com.ixvetor.rookie.app.ui.LoadUrlActivity;
import com.ixvetor.rookie.app.utils.NetConnectUtils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.List;

public class MainTypeModeListAdapter extends BaseAdapter {

    private Context context;
    private BitmapUtils bmpUtils;
    private List<MidTypeInfo> infoList;

    public MainTypeModeListAdapter(Context c) {
        context = c;
        // One BitmapUtils serves every row, and adv_bg is both the loading and the failure
        // placeholder, so a tile shows that image until its url loads or when loading fails.
        bmpUtils = new BitmapUtils(context);
        bmpUtils.configDefaultLoadFailedImage(R.drawable.adv_bg);
        bmpUtils.configDefaultLoadingImage(R.drawable.adv_bg);
    }

    public void setInfos(List<MidTypeInfo> infos) {
        this.infoList = infos;
    }

    @Override
    public int getCount() {
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself, not the MidTypeInfo, so callers that need the entry must
        // index the list.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        final ViewHolder vieHolder;
        // convertView is null only for a fresh row; recycled rows reuse the ViewHolder kept in the
        // tag and skip inflate and findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.item_type_mode, null);
            vieHolder = new ViewHolder();
            vieHolder.pic = (ImageView) convertView.findViewById(R.id.type_img);
            convertView.setTag(vieHolder);
        } else {
            vieHolder = (ViewHolder) convertView.getTag();
        }

        final MidTypeInfo infoItem = infoList.get(position);

        // 获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // 计算广告图片高度
        int picWidth = (screenWidth - context.getResources()
                .getDimensionPixelSize(R.dimen.size_small_space) * 3) / 2;
        // Two columns share the width with three gaps: a 1080 px screen with a 10 px space gives
        // (1080 - 30) / 2 = 525, and an entry 400 wide and 300 high gets 300 * 525 / 400 = 393.
        // Multiplying before dividing keeps integer division to a single truncation. Width and
        // height must be decimal strings and width must be non-zero, or this line throws.
        int picHeight = (Integer.valueOf(infoItem.getHeight())
                * picWidth / Integer.valueOf(infoItem.getWidth()));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(picWidth,
                picHeight);
        vieHolder.pic.setLayoutParams(params);

        if (!StringUtils.isEmpty(infoItem.getImageurl())) {
            bmpUtils.display(vieHolder.pic, infoItem.getImageurl());
        }

        // A new listener is set on every bind so the click captures this position's infoItem, not
        // the entry the recycled view showed earlier.
        vieHolder.pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The page opens only when the device is online and the entry has a url; in any
                // other case the no_net_connect toast shows for 2000.
                if (NetConnectUtils.isNetworkConnected(context) && !StringUtils.isEmpty(infoItem.getUrl())) {
                    Intent intent = new Intent(context,
                            LoadUrlActivity.class);
                    intent.putExtra("title", infoItem.getTitle());
                    intent.putExtra("url", infoItem.getUrl());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    ToastUtils.showToast(context, context.getResources()
                            .getString(R.string.no_net_connect), 2000);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        public ImageView pic;
    }
}
