/*
 * Shows AMap point-of-interest search results, one item_selarea_result row per PoiItem, with its
 * title and its snippet as the detail line. The list is set only at construction and held by
 * reference, so a caller that changes it must call notifyDataSetChanged itself.
 */
package com.ixvetor.rookie.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.rallevel.takeout.R;

import java.util.List;

public class SelAreaResultListAdapter extends BaseAdapter {

        private List<PoiItem> infoList;
        private LayoutInflater mInflater;
        /**
         * Holds the two text views found once per inflated row and is kept in the row tag for
         * reuse.
         */
        private class QuyuViewHolder {
              private TextView tv_title;
              private TextView tv_detail;

      }

        public SelAreaResultListAdapter(Context context,
                List<PoiItem> infos) {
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
            // Unlike the other adapters shown, this returns the PoiItem itself, so an item click
            // handler can read it through getItemAtPosition.
            return infoList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            final QuyuViewHolder vieHolder;
            if (convertView == null) {
                
                convertView = mInflater.inflate(
                        R.layout.item_selarea_result, null);
                vieHolder = new QuyuViewHolder();
                vieHolder.tv_title = (TextView) convertView
                			.findViewById(R.id.tv_title);
                vieHolder.tv_detail = (TextView) convertView
            			.findViewById(R.id.tv_detail);
                convertView.setTag(vieHolder);
            } else {
                vieHolder = (QuyuViewHolder) convertView.getTag();
            }
            
            // position is always below getCount, and a null list gives a count of zero, so this
            // get is reached only with a list.
            final PoiItem address = infoList
					.get(position);
            vieHolder.tv_title.setText(address.getTitle());
            vieHolder.tv_detail.setText(address.getSnippet());
            return convertView;
        }
    }
