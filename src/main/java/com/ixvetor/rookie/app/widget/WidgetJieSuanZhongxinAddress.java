/*
 * Shows the default delivery address on a checkout screen, or a placeholder layout when no address
 * is set. The constructors only inflate the layout and find the views. Nothing is shown until
 * setAddress reads the default address from the application object and switches between the two
 * layouts, giving both a tap that opens ManageAddressActivity. isNoAddressShow reads the
 * placeholder's visibility, so its answer reflects setAddress only after that has run.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.bean.ContactEntity;
import com.ixvetor.rookie.app.ui.ManageAddressActivity;
import com.ixvetor.rookie.app.utils.StringUtils;

public class WidgetJieSuanZhongxinAddress extends RelativeLayout {
	private Context context;
	private AppContext appContext;

	public WidgetJieSuanZhongxinAddress(Context context) {
		super(context);
		intiUi(context);
	}

	public WidgetJieSuanZhongxinAddress(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}

	public WidgetJieSuanZhongxinAddress(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context);
	}

	private TextView name, phone, address;
	private RelativeLayout noaddressLay, addressLay;

	private void intiUi(Context context) {
		// The application context is cast to AppContext, so the app's Application class must be
		// AppContext or construction throws ClassCastException.
		appContext = (AppContext) context.getApplicationContext();
		LayoutInflater.from(context).inflate(
				R.layout.widget_jiesuanzhongxin_address, this);
		this.context = context;
		noaddressLay = (RelativeLayout) findViewById(R.id.noaddress_lay);
		addressLay = (RelativeLayout) findViewById(R.id.address_lay);

		name = (TextView) findViewById(R.id.contact_name);
		phone = (TextView) findViewById(R.id.contact_phone);
		address = (TextView) findViewById(R.id.contact_address);
	}

	/**
	 * 初始化设置地址
	 */
	public void setAddress() {
		ContactEntity contact = appContext.getDefaultRecvAddress();
		// Only an empty address string selects the placeholder, even if a name or phone is
		// present. The contact itself is dereferenced, so getDefaultRecvAddress must not return
		// null.
		if (StringUtils.isEmpty(contact.getAddress())) {
			addressLay.setVisibility(View.GONE);
			noaddressLay.setVisibility(View.VISIBLE);
			noaddressLay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,
							ManageAddressActivity.class);
					intent.putExtra("jies", true);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		} else {
			name.setText(contact.getUsername());
			phone.setText(contact.getMobile());
			address.setText(contact.getAddress());
			addressLay.setVisibility(View.VISIBLE);
			noaddressLay.setVisibility(View.GONE);
			// This listener starts the same screen with the same extra as the placeholder's, so
			// either layout leads to address management.
			addressLay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ManageAddressActivity.class);
					intent.putExtra("jies", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		}
	}

	public boolean isNoAddressShow() {
		// Any visibility other than GONE, including INVISIBLE, counts as the placeholder showing.
		if (noaddressLay.getVisibility() != View.GONE) {
			return true;
		} else {
			return false;
		}
	}

}
