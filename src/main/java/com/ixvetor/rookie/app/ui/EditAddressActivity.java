/*
 * A form to add a contact address or edit an existing one. When the isEdit extra is true, the
 * fields are filled from the ContactEntity under "address" and the delete link is shown. Tapping
 * the address field opens SelPositionActivity. The chosen place comes back through onNewIntent and
 * supplies both the address text and the coordinates. Save checks four fields, then posts either
 * an add or a change request with area and detail joined by '-'. Delete posts the entity's id
 * after confirmation. Success in either case shows a toast and finishes; errors leave the form
 * open.
 */
package com.ixvetor.rookie.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.rallevel.takeout.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvetor.rookie.app.bean.ContactEntity;
import com.ixvetor.rookie.app.thread.BaseHttpUtils;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.WidgetHeaderRightTxt;

public class EditAddressActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private WidgetHeaderRightTxt header;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_address)
	private EditText et_address;

	@ViewInject(R.id.et_address_detail)
	private EditText et_address_detail;

	@ViewInject(R.id.rb_sexnan)
	private RadioButton rb_sexnan;
	@ViewInject(R.id.rb_sexnv)
	private RadioButton rb_sexnv;
	@ViewInject(R.id.tv_del_address)
	private TextView tv_del_address;

	/**
	 * Read from the "isEdit" extra, which defaults to false. It decides between the add request
	 * and the change request on save.
	 */
	private boolean isEditEnter; // 是否有编辑地址而来的Intent标志
	/**
	 * Set only in edit mode; supplies the id, plus the stored coordinates when no new place is
	 * chosen.
	 */
	private ContactEntity contactAddress; // 常用地址实体
	/**
	 * Stays null until a place comes back through onNewIntent.
	 */
	private PoiItem nowSelPoiItem; // 所选地址的坐标信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		// The fields marked with ViewInject are filled only by this call, so it must run before
		// initHeaderInfo and any field access.
		ViewUtils.inject(this);
		initHeaderInfo();

		Intent intent = getIntent();
		isEditEnter = intent.getBooleanExtra("isEdit", false);
		// 编辑地址时填入原有信息并显示删除按钮
		if (isEditEnter) {
			contactAddress = (ContactEntity) intent.getSerializableExtra("address");
			header.setTitle("编辑地址");
			et_name.setText(contactAddress.getUsername());
			et_phone.setText(contactAddress.getMobile());
			// The stored address is "area-detail" joined by '-', split at the first '-' only. If
			// there is no '-', the detail field stays empty and the exception is ignored.
			try {
				et_address.setText(contactAddress.getAddress().split("-", 2)[0]);
				et_address_detail.setText(contactAddress.getAddress().split("-", 2)[1]);
			} catch (Exception e) {
			}
			tv_del_address.setVisibility(View.VISIBLE);
			tv_del_address.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastUtils.showAlertDialog(EditAddressActivity.this, "确认删除该地址?");
					ToastUtils.setAlertDialogConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToastUtils.missAlertDialog();
							delAddress(contactAddress.getId());
						}
					});
				}
			});
		} else {
			header.setTitle("添加地址");
			tv_del_address.setVisibility(View.GONE);
		}

	}

	private void initHeaderInfo() {
		// The header's right text acts as the save button for both add and edit.
		header.setRightTxt("保存");
		header.setRightTxtClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickSaveAdress();
			}
		});
	}

	@OnClick(R.id.et_address)
	public void selAddress(View v) {
		Intent intent = new Intent(this, SelPositionActivity.class);
		intent.putExtra("isEditAddressEnter", true);
		// The place is not returned through onActivityResult; this screen reads it from the Intent
		// that onNewIntent delivers.
		startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would still return the Intent that first launched the
		// activity.
		setIntent(intent);
		Parcelable selAddress = getIntent().getParcelableExtra("info");
		// If the Intent has no "info" extra, the earlier selection and text are kept.
		if (null != selAddress) {
			nowSelPoiItem = (PoiItem) selAddress;
			et_address.setText(nowSelPoiItem.getTitle());
		}
	}

	/**
	 * 点击保存地址
	 */
	private void clickSaveAdress() {
		// Checks run in order: name, phone, address, detail. For example, with a name but no
		// phone, a toast asks for the phone, the phone field gets focus, and no request is sent.
		String name = et_name.getText().toString();
		if (StringUtils.isEmpty(name)) {
			ToastUtils.showToast(this, "请输入联系人", 2000);
			et_name.requestFocus();
			return;
		}
		String phone = et_phone.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			ToastUtils.showToast(this, "请输入联系电话", 2000);
			et_phone.requestFocus();
			return;
		}
		String address = et_address.getText().toString();
		if (StringUtils.isEmpty(address)) {
			ToastUtils.showToast(this, "请输入地址", 2000);
			et_address.requestFocus();
			return;
		}
		String addressDetail = et_address_detail.getText().toString();
		if (StringUtils.isEmpty(addressDetail)) {
			ToastUtils.showToast(this, "请输入详细地址", 2000);
			et_address_detail.requestFocus();
			return;
		}

		// A new BaseHttpUtils is created for each save, with its own wait dialog and listener.
		BaseHttpUtils httpUtil = new BaseHttpUtils(this);
		httpUtil.setIsShowWaitDialog(true);
		httpUtil.setWaitDialogStr("提交中...");
		httpUtil.setServerApiStr("保存地址接口");
		httpUtil.setHttpReqEndListener(new BaseHttpUtils.HttpReqEndListener() {
			@Override
			public void resultOk(String resultStr) {
				ToastUtils.showToast(EditAddressActivity.this, "地址保存成功", 2000);
				EditAddressActivity.this.finish();
			}

			@Override
			public void resultErr(String errInfo) {

			}

			@Override
			public void httpErr() {
			}

			@Override
			public void resultOkDataStr(String string) {

			}
		});
		// sex is "1" when rb_sexnan is checked and "0" otherwise, including when neither button is
		// checked.
		String sex = "0";
		if (rb_sexnan.isChecked()) {
			sex = "1";
		}
		// When no place was chosen in add mode, empty strings are sent for lat and lon.
		String lat = ""; // 纬度
		String lon = ""; // 经度
		if (null != nowSelPoiItem) {
			lat = nowSelPoiItem.getLatLonPoint().getLatitude() + "";
			lon = nowSelPoiItem.getLatLonPoint().getLongitude() + "";
		}
		if (!isEditEnter) {
			// For example, area "Block A" and detail "Room 3" are sent as "Block A-Room 3". In
			// edit mode onCreate splits this back at the first '-'.
			httpUtil.doPost(
					"common_contact_add",
					new String[] { "loginname", "loginpwd", "username", "address", "mobile", "sex", "lat", "lon" },
					new String[] { appContext.getUserAgentname(), appContext.userPwd, name,
							address + "-" + addressDetail, phone, sex, lat, lon });
		} else {
			// When editing without picking a new place, the stored coordinates are sent unchanged.
			if (null == nowSelPoiItem) {
				lat = contactAddress.getLat();
				lon = contactAddress.getLon();
			}
			httpUtil.doPost(
					"common_contact_change",
					new String[] { "loginname", "loginpwd", "username", "address", "mobile", "id", "sex", "lat", "lon" },
					new String[] { appContext.getUserAgentname(), appContext.userPwd, name,
							address + "-" + addressDetail, phone, contactAddress.getId(), sex, lat, lon });
		}
	}

	/**
	 * 删除地址
	 * 
	 * @param addressId
	 *            地址id
	 */
	private void delAddress(String addressId) {

		BaseHttpUtils httpUtil = new BaseHttpUtils(this);
		httpUtil.setIsShowWaitDialog(true);
		httpUtil.setWaitDialogStr("删除中...");
		httpUtil.setServerApiStr("删除地址接口");
		httpUtil.setHttpReqEndListener(new BaseHttpUtils.HttpReqEndListener() {
			@Override
			public void resultOk(String resultStr) {
				ToastUtils.showToast(EditAddressActivity.this, "地址删除成功", 2000);
				EditAddressActivity.this.finish();
			}

			@Override
			public void resultErr(String errInfo) {

			}

			@Override
			public void httpErr() {
			}

			@Override
			public void resultOkDataStr(String string) {

			}
		});
		// The id is the ContactEntity id passed in by the confirm handler in onCreate.
		httpUtil.doPost("common_contact_del", new String[] { "loginname", "loginpwd", "id" }, new String[] {
				appContext.getUserInfo().getAgentname(), appContext.userPwd, addressId });
	}

}
