// Stand-in for AMap search PoiSearch: searches the stand-in's place list, answers on the main looper.
package com.amap.api.services.poisearch;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private String query;
		private String ctgr;
		private String city;
		private int pageSize = 20;
		private int pageNum;

		public Query(String query, String ctgr, String city) {
			this.query = query;
			this.ctgr = ctgr;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Query)) {
				return false;
			}
			Query q = (Query) o;
			return String.valueOf(query).equals(String.valueOf(q.query)) && String.valueOf(ctgr).equals(String.valueOf(q.ctgr))
					&& String.valueOf(city).equals(String.valueOf(q.city)) && pageSize == q.pageSize && pageNum == q.pageNum;
		}

		@Override
		public int hashCode() {
			return String.valueOf(query).hashCode() * 31 + String.valueOf(city).hashCode();
		}
	}

	private Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		// Only the keyword and city are searched; the ctgr given to Query, which AMap uses to
		// filter by place type, has no effect here.
		List<PoiItem> all = PlaceList.search(query.query, query.city);
		int from = Math.min(all.size(), query.pageNum * query.pageSize);
		final PoiResult result = new PoiResult(query,
				new ArrayList<PoiItem>(all.subList(from, Math.min(all.size(), from + query.pageSize))));
		final OnPoiSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l != null) {
					l.onPoiSearched(result, 0);
				}
			}
		});
	}
}
