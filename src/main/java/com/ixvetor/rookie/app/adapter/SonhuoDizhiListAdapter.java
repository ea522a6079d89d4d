/*
 * Feeds a ListView with a leading "add address" row followed by one row per ContactEntity in
 * infoList. getItemViewType separates position 0 (type 1) from all later positions (type 0), and
 * getView inflates or reuses the matching holder, then binds through setAddItemInfo or
 * setAddressItemInfo, which shifts the position back by one. The add row and each edit icon open
 * EditAddressActivity, the edit icon passing isEdit and the entity. When isJieSuanEnter is set,
 * tapping an address row stores it as the default receive address in AppContext and finishes the
 * host, so context must be an Activity. setDefaultContact posts a signed request and toasts server
 * or network errors.
 */
package com.ixvetor.rookie.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.ContactEntity;
import com.ixvetor.rookie.app.ui.EditAddressActivity;
import com.ixvetor.rookie.app.utils.ActivityUtils;
import com.ixvetor.rookie.app.utils.Md5Utils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SonhuoDizhiListAdapter extends BaseAdapter {

	private List<ContactEntity> infoList;
	private Context context;
	private LayoutInflater mInflater;
	private AppContext appContext;
	/**
	 * Set through setJieSuanEnter; read only inside the row click listener, so changing it affects
	 * the next tap without a refresh.
	 */
	private boolean isJieSuanEnter;
	
	public void setInfoList(List<ContactEntity> infoList) {
		this.infoList = infoList;
	}
	
	public SonhuoDizhiListAdapter(Context context) {
		super();
		this.context = context;
		this.appContext = (AppContext)context.getApplicationContext();
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setJieSuanEnter(boolean isJieSuanEnter) {
		this.isJieSuanEnter = isJieSuanEnter;
	}

	public void notifyChange(List<ContactEntity> infoList) {
		this.infoList = infoList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// One extra slot is always counted for the add row, so a null or empty list still shows
		// that row alone; 3 contacts give a count of 4.
		return infoList == null ? 1 : infoList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public int getViewTypeCount() {
		// address rows and the "add address" row
		return 2;
	}



	@Override
	public int getItemViewType(int position) {
		// Position 0 maps to type 1 (the add row) and every other position to type 0; both values
		// stay below getViewTypeCount(), which ListView requires for recycling.
		return position > 0 ? 0: 1;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		
		// ListView only hands back a convertView of the same view type, so the tag cast in the
		// else branch always finds the holder created for that type.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = mInflater.inflate(R.layout.item_address_list, null);
				SongHuoDizhiViewHolder vieHolder = new SongHuoDizhiViewHolder();
				vieHolder.name = (TextView)convertView.findViewById(R.id.name);
				vieHolder.phone = (TextView)convertView.findViewById(R.id.phone);
				vieHolder.address = (TextView)convertView.findViewById(R.id.address);
				vieHolder.iv_edit_address = (ImageView) convertView.findViewById(R.id.iv_edit_address);
				vieHolder.rootLay = (RelativeLayout)convertView.findViewById(R.id.item_rootlay);
				
				convertView.setTag(vieHolder);
				// Binding runs in both branches so a fresh row and a recycled row end up showing
				// the same data.
				setAddressItemInfo(position, vieHolder, convertView);

				break;
			case 1:
				convertView = mInflater.inflate(R.layout.item_add_address, null);
				AddAddressViewHolder addAddressViewHolder = new AddAddressViewHolder();
				addAddressViewHolder.rl_address_address = (RelativeLayout) convertView.findViewById(R.id.rl_add_address);
				convertView.setTag(addAddressViewHolder);
				setAddItemInfo(addAddressViewHolder);
				break;
			}
			
		} else {
			switch (type) {
			case 0:
				SongHuoDizhiViewHolder vieHolder = (SongHuoDizhiViewHolder)convertView.getTag();
				setAddressItemInfo(position, vieHolder, convertView);
				break;
			case 1:
				AddAddressViewHolder addAddressViewHolder = (AddAddressViewHolder)convertView.getTag();
				setAddItemInfo(addAddressViewHolder);
				break;
			}
		}
		
		return convertView;
	}

	private void setAddItemInfo(AddAddressViewHolder addAddressViewHolder) {
		addAddressViewHolder.rl_address_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the editor with no extras, unlike the edit icon, which sets isEdit and
				// passes the contact.
				ActivityUtils.startActivityLeftIn(context, EditAddressActivity.class);
			}
		});
	}

	private void setAddressItemInfo(int position,SongHuoDizhiViewHolder vieHolder, View convertView) {
		// With a null list getCount is 1, so only the add row exists; this guard just stops a
		// stray bind from reading the list.
		if (infoList == null) {
			return;
		}
		// Row positions are offset by the add row: position 1 shows infoList.get(0), and position
		// 3 shows infoList.get(2).
		final ContactEntity info = infoList.get(position - 1);
		vieHolder.name.setText(info.getUsername());
		vieHolder.phone.setText(info.getMobile());
		vieHolder.address.setText(info.getAddress());
		// Listeners are reassigned on every bind so a recycled row acts on the contact it
		// currently shows, not the one it was created for.
		vieHolder.iv_edit_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 启动地址修改界面，isEdit为true
				Intent intent = new Intent(context, EditAddressActivity.class);
				intent.putExtra("isEdit", true);
				// Intent.putExtra only accepts an object here if ContactEntity is Serializable or
				// Parcelable.
				intent.putExtra("address", info);
				context.startActivity(intent);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 如果是结算界面跳转, 那么选择好收货地址并返回
				if (isJieSuanEnter) {
					// The chosen contact is kept in the application object so the screen this list
					// returns to can read it after finish().
					appContext.setDefaultRecvAddress(info);
					((Activity)context).finish();
				}
			}
		});
	}

	/**
	 * 将info中的地址设置为默认地址
	 * @param info
	 */
	private void setDefaultContact(final ContactEntity info) {
		RequestParams params = getSetDefaultContactRequestParams(info);
		HttpUtils http = new HttpUtils();
		// The POST uses the query and body parameters built by getSetDefaultContactRequestParams;
		// the callback runs once the response or failure arrives.
		http.send(HttpRequest.HttpMethod.POST, "https://shop.example/apis/app/?reqfrom=ANDROID", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					// Any code other than "200" shows the server's info text for 1000 ms; a "200"
					// response shows nothing.
					if (!"200".equals(code)) {
						String errInfo = json.getString("info");
						ToastUtils.showToast(appContext, errInfo, 1000);
					}
				} catch (JSONException e) {
					// Reached when the body is not valid JSON or lacks the "code" or "info" key.
					ToastUtils.showToast(appContext, "设置默认收货地址, 服务器数据解析失败", 2000);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Transport failures show the shared network error string instead of a server
				// message.
				ToastUtils.showToast(appContext, appContext.getResources().getString(R.string.net_connect_err), 2000);
			}
		});
	}

	private RequestParams getSetDefaultContactRequestParams(ContactEntity info) {
		// One timestamp feeds both the signed string and the time parameter, so the two always
		// match.
		long time = System.currentTimeMillis();
		// The signed string is "job=common_contact_setdefault&time=<time>&version=1.0"; its MD5
		// becomes the key parameter, so id and the login fields are not covered by it.
		StringBuffer sb = new StringBuffer();
		sb.append("job="); sb.append("common_contact_setdefault");
		sb.append("&time="); sb.append(time);
		sb.append("&version="); sb.append("1.0");
		
		RequestParams params = new RequestParams();// 创建请求参数
		params.addQueryStringParameter("job", "common_contact_setdefault");
		// The login name and password go in the POST body, while job, id, time, version and key go
		// in the query string.
		params.addBodyParameter("loginname", appContext.getUserInfo().getAgentname());
		params.addBodyParameter("loginpwd", appContext.userPwd);
		params.addQueryStringParameter("id", info.getId());
		params.addQueryStringParameter("time", time + "");
		params.addQueryStringParameter("version", "1.0");
		params.addQueryStringParameter("key", Md5Utils.Md5(sb.toString()));
		return params;
	}

	/**
	 * Caches the row's child views in the row tag so findViewById runs once per inflated row.
	 */
	private class SongHuoDizhiViewHolder {
		private RelativeLayout rootLay;
		private TextView name;
		private TextView phone;
		private TextView address;
		private ImageView iv_edit_address;
	}
	
	private class AddAddressViewHolder {
		private RelativeLayout rl_address_address;
	}
}
