/*
 * Shows one reward item passed in the launching intent and walks the user through redeeming it
 * with points. Pressing redeem logs in again with the stored account name and password so the
 * score is current, compares it with the item's cost, then branches on the "flag" extra: a phone
 * number dialog for "mobile", a game account, area and server form for "game", or a confirm prompt
 * for "coupon". Each branch ends in goToDuihuan, which sends the request and, on success, logs in
 * once more to refresh the score. Dialogs are built lazily and kept in fields, except the server
 * list, which is rebuilt on each opening so it matches the chosen area.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.AppContext;
import com.ixvetor.rookie.app.adapter.GameAreaAdapter;
import com.ixvetor.rookie.app.adapter.GameFulistAdapter;
import com.ixvetor.rookie.app.bean.GameAreaEntity;
import com.ixvetor.rookie.app.bean.JiFenTuijianEntity;
import com.ixvetor.rookie.app.thread.GetGameAreaThread;
import com.ixvetor.rookie.app.thread.JifenDuihuanThread;
import com.ixvetor.rookie.app.thread.LoginThread;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 积分兑换实物 - 详情Activity
 */
public class JifenDuihuanWuDetailActivity extends Activity {
	
	private ImageView pic;
	private TextView title,content;
	private Button duiHuanBtn;		// 立即兑换
	private JiFenTuijianEntity info;
	private String duiHuanTypeFlag;  // 兑换类型 mobile-手机充值卡 game-游戏点卡 coupon-优惠券
	private Dialog selGameAreaDialog;	// 选择游戏分区和服务器的dialog
	private Dialog selGameFuListDialog;  // 服务器列表dialog
	private List<GameAreaEntity> gameInfoList;  // 游戏列表
	/**
	 * Assigned only when the game input dialog is first built; the area and server pickers write
	 * into them, so that dialog must exist before either picker opens.
	 */
	private EditText game_area_val,game_fu_val; 
	private RelativeLayout selAreaLay;
	/**
	 * Set by the area picker and read by the server picker; it stays null until an area is chosen,
	 * which is why the server row checks it first.
	 */
	private GameAreaEntity nowSelGameArea;

	private Dialog phoneChongzhiDialog;   // 手机充值的dialog
	private Dialog gameAreaListDialog;	// 选择游戏的dialog
	private AppContext appContext;
	/**
	 * Assigned when the mobile dialog is first built; onActivityResult writes the picked contact's
	 * number here, so the contact picker can only be reached from that dialog.
	 */
	private EditText phoneEdt;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jifenduihuanwu_detail);
		appContext = (AppContext)getApplicationContext();
		
		Intent intent = getIntent();
		// Both extras are needed: info is dereferenced right away below, and the flag decides
		// which redeem flow runs after login.
		info = intent.getParcelableExtra("duihuaninfo");
		duiHuanTypeFlag = intent.getStringExtra("flag");
		findViews();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		title.setText(info.getTitle());
		content.setText(info.getDescription());
		
		// The image is a full-width banner one third as tall as the screen is wide, e.g. 1080 px
		// wide gives a 360 px high picture.
		int advHeight = dm.widthPixels/3;
		RelativeLayout.LayoutParams picParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,advHeight);
		pic.setLayoutParams(picParam);
		
		appContext.disPlayImg(pic, info.getIamgeBig());
	}
	
	private void findViews() {
		((TextView)findViewById(R.id.header_title)).setText("详情");
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		pic = (ImageView)findViewById(R.id.duihuan_pic);
		title = (TextView)findViewById(R.id.title);
		content = (TextView)findViewById(R.id.content);
		duiHuanBtn = (Button)findViewById(R.id.duihuan_btn);
		
		duiHuanBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Redeeming starts with a fresh login rather than the cached score, so the points
				// check in login() uses the server's current value.
				login(appContext.getUserAgentname(),appContext.userPwd);
			}
		});
	}
	
	// 充值手机号dialog
	private void showMobileDuihuanDialog(){
		// Built once and reused; later calls only re-arm the focus listener and show the same
		// dialog, keeping whatever number is in the field.
		if(phoneChongzhiDialog == null){
			phoneChongzhiDialog = new Dialog(this, R.style.FullHeightDialog);
			View upView = LayoutInflater.from(this).inflate(R.layout.dialog_jifenduihuan, null);
			ImageView backBtn = (ImageView)upView.findViewById(R.id.back_btn);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					phoneChongzhiDialog.dismiss();
				}
			});
			phoneEdt = (EditText)upView.findViewById(R.id.now_band_phone);
			ImageView pic = (ImageView)upView.findViewById(R.id.pic);
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startContact();
					phoneEdt.clearFocus();
				}
			});
			// Pre-filled with the account name; the focus listener below wipes it the first time
			// the user focuses the field, then removes itself so typed text is not cleared again.
			phoneEdt.setText(appContext.getUserAgentname());
			phoneEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						phoneEdt.setText(null);
						phoneEdt.setOnFocusChangeListener(null);
					}
				}
			});
			Button commitBtn = (Button)upView.findViewById(R.id.commit_btn);
			commitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only emptiness is checked here; the number goes to goToDuihuan as the mobile
					// argument with no game fields.
					String phone = phoneEdt.getText().toString();
					if(StringUtils.isEmpty(phone)){
						ToastUtils.showToast(JifenDuihuanWuDetailActivity.this, "请输入充值手机号", 1000);
						phoneEdt.requestFocus();
					}else{
						goToDuihuan(info.getId(),phone,null,null,null);
					}
				}
			});
			phoneChongzhiDialog.setContentView(upView);
		}
		// Re-armed on every show, so reopening the dialog clears the old number again on the first
		// focus.
		phoneEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					phoneEdt.setText(null);
					phoneEdt.setOnFocusChangeListener(null);
				}
			}
		});
		phoneChongzhiDialog.show();
	}
	
	// 选择游戏分区dialog
	private void showGameAreaListDialog(final List<GameAreaEntity> infoList){
		// The adapter and click handler capture infoList from the first call only; later calls
		// show the same list.
		if(gameAreaListDialog == null){
			gameAreaListDialog = new Dialog(this, R.style.FullHeightDialog);
			View upView = LayoutInflater.from(this).inflate(R.layout.dialog_sel_gamearea_list, null);
			ImageView backBtn = (ImageView)upView.findViewById(R.id.back_btn);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gameAreaListDialog.dismiss();
				}
			});
			ListView listView = (ListView)upView.findViewById(R.id.game_area_list);
			GameAreaAdapter adapter = new GameAreaAdapter(this, infoList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					gameAreaListDialog.dismiss();
					game_area_val.setText(infoList.get(position).getArea());  // 设置游戏分区
					nowSelGameArea = infoList.get(position);
					// Clearing the server keeps the form from sending a server that belongs to the
					// previously chosen area.
					game_fu_val.setText("");
				}
			});
			gameAreaListDialog.setContentView(upView);
		}
		gameAreaListDialog.show();
	}
	
	// 选择游戏服务器dialog
	private void showSelGameFuDialog(){
		// Every way out of this dialog (back, item click, cancel) sets the field to null, so each
		// opening rebuilds it from the current nowSelGameArea.
		if(selGameFuListDialog == null){
			selGameFuListDialog = new Dialog(this, R.style.FullHeightDialog);
			View upView = LayoutInflater.from(this).inflate(R.layout.dialog_sel_gamearea_list, null);
			ImageView backBtn = (ImageView)upView.findViewById(R.id.back_btn);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selGameFuListDialog.dismiss();
					selGameFuListDialog = null;
				}
			});
			ListView listView = (ListView)upView.findViewById(R.id.game_area_list);
			// Requires nowSelGameArea to be non-null; the server row's click handler checks this
			// before calling.
			final List<String> serverList = nowSelGameArea.getServerList();
			GameFulistAdapter adapter = new GameFulistAdapter(this, serverList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selGameFuListDialog.dismiss();
					selGameFuListDialog = null;
					game_fu_val.setText(serverList.get(position));  // 设置游戏服务器
				}
			});
			selGameFuListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					selGameFuListDialog = null;
				}
			});
			selGameFuListDialog.setContentView(upView);
		}
		selGameFuListDialog.show();
	}
	
	@SuppressWarnings("deprecation")
	private void showYouxiDuihuanDialog() {
		// The area list is fetched at most once per successful non-empty or zero result; after
		// that the cached list is reused.
		if(gameInfoList != null){
			showGameInputInfoDialog(gameInfoList);
		}else{
			GetGameAreaThread thread = new GetGameAreaThread(this);
			thread.setHttpReqEndListener(new GetGameAreaThread.HttpReqEndListener() {
				@Override
				public void resultOk(final List<GameAreaEntity> list) {
					// A successful but empty list is neither cached nor shown, so the next tap
					// fetches again; resultErr and httpErr likewise show nothing.
					if(list != null && !list.isEmpty()){
						gameInfoList = list;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showGameInputInfoDialog(list);
							}
						});
					}
				}
				@Override
				public void resultErr() {
				}
				@Override
				public void httpErr() {
				}
				@Override
				public void resultZero() {
					// Caching an empty list marks the game as having no areas: the input dialog
					// hides its area and server rows and later taps skip the request.
					gameInfoList = new ArrayList<GameAreaEntity>();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showGameInputInfoDialog(gameInfoList);
						}
					});
				}
			});
			thread.getGameArea(info.getId());
		}
	}
	
	// 积分兑换 - 请求兑换
	private void goToDuihuan(String tid, String moblie, String game_userid, String game_area,String game_server){
		// Callers fill different arguments: mobile sends only the phone, game sends account, area
		// and server (both empty strings when the rows are hidden), coupon sends only the item id.
		JifenDuihuanThread thread = new JifenDuihuanThread(this);
		thread.setHttpReqEndListener(new JifenDuihuanThread.HttpReqEndListener() {
			@Override
			public void resultOk() {
				// Points have changed after a successful redeem, so a second login refreshes the
				// stored user info and score.
				userLogin();
			}
			@Override
			public void resultErr() {

			}
			@Override
			public void httpErr() {

			}
			// 兑换成功后重新登录，刷新用户积分
			private void userLogin() {
				LoginThread thread = new LoginThread(JifenDuihuanWuDetailActivity.this);
				thread.setHttpReqEndListener(new LoginThread.HttpReqEndListener() {
					@Override
					public void resultOk() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
					@Override
					public void resultErr() {

					}
					@Override
					public void httpErr() {

					}		
				});
				thread.login(appContext.getUserAgentname(),appContext.userPwd);
			}
		});
		thread.jifenDuihuan(tid, moblie, game_userid, game_area, game_server);
	}
	
	private void startContact() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		// Request code 1 is what onActivityResult matches to recognise the contact picker's
		// answer.
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (data == null) {
				return;
			}
			// 处理返回的data,获取选择的联系人信息
			ContentResolver contentResolver = getContentResolver();
			Uri conUri = data.getData();
			// The picked URI points at one contact row; its _ID is then used to look up that
			// contact's phone rows.
			Cursor cursor = this.managedQuery(conUri, null, null, null, null);

			cursor.moveToFirst();
			//  取得联系人ID
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			//取得电话号码(可能存在多个号码)
			Cursor phone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
			// Column "data1" is the phone number column of the Phone data rows; when a contact has
			// several numbers, each overwrites the field, so the last one stays.
			while (phone.moveToNext()) {
				/*取得联系人号码*/
				String usernumber = phone.getString(phone.getColumnIndex("data1"));
				
				// The listener is detached while writing and then re-armed, so the picked number
				// stays until the user next focuses the field, which clears it like the pre-filled
				// name.
				phoneEdt.setOnFocusChangeListener(null);
				phoneEdt.setText(usernumber.replace(" ", ""));
				phoneEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							phoneEdt.setText(null);
							phoneEdt.setOnFocusChangeListener(null);
						}
					}
				});
			}
			phone.close();
		}
	}
	
	// 选择用户自己的游戏名信息
	private void showGameInputInfoDialog(final List<GameAreaEntity> infoList){
		// Built once with the list from the first call; the area and server text fields are bound
		// to the shared fields here.
		if(selGameAreaDialog == null){
			selGameAreaDialog = new Dialog(this, R.style.FullHeightDialog);
			View upView = LayoutInflater.from(this).inflate(R.layout.dialog_sel_gamearea, null);
			ImageView backBtn = (ImageView)upView.findViewById(R.id.back_btn);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selGameAreaDialog.dismiss();
				}
			});
			final EditText gameCountEdt = (EditText)upView.findViewById(R.id.game_count);
			game_area_val = (EditText)upView.findViewById(R.id.game_area_val);
			selAreaLay = (RelativeLayout)upView.findViewById(R.id.sel_area_lay);
			selAreaLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showGameAreaListDialog(infoList);
				}
			});
			RelativeLayout sel_fu_lay = (RelativeLayout)upView.findViewById(R.id.sel_fu_lay);
			game_fu_val = (EditText)upView.findViewById(R.id.game_fu_val);
			sel_fu_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(nowSelGameArea == null){
						ToastUtils.showToast(JifenDuihuanWuDetailActivity.this, "请选择分区", 1000);
					}else{
						showSelGameFuDialog();
					}
				}
			});
			// With no areas the rows become INVISIBLE, and the commit handler below uses that
			// visibility to decide whether area and server are required.
			if(infoList.isEmpty()){
				selAreaLay.setVisibility(View.INVISIBLE);
				sel_fu_lay.setVisibility(View.INVISIBLE);
			}
			// 兑换
			Button commitBtn = (Button)upView.findViewById(R.id.commit_btn);
			commitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String gameCount = gameCountEdt.getText().toString();
					if(StringUtils.isEmpty(gameCount)){
						ToastUtils.showToast(JifenDuihuanWuDetailActivity.this, "请输入游戏账号", 1000);
						gameCountEdt.requestFocus();
					}else{
						String gameArea="";
						String gameFu = "";
						// Area and server are checked only when the rows are shown; otherwise both
						// are sent as empty strings.
						if(selAreaLay.getVisibility() == View.VISIBLE){
							gameArea = game_area_val.getText().toString();
							if(StringUtils.isEmpty(gameArea)){
								ToastUtils.showToast(JifenDuihuanWuDetailActivity.this, "请选择游戏分区", 1000);
								return;
							}
							gameFu = game_fu_val.getText().toString();
							if(StringUtils.isEmpty(gameFu)){
								ToastUtils.showToast(JifenDuihuanWuDetailActivity.this, "请选择游戏服务器", 1000);
								return;
							}
						}
						goToDuihuan(info.getId(), null, gameCount,gameArea,gameFu);
					}
				}
			});
			selGameAreaDialog.setContentView(upView);
		}
		selGameAreaDialog.show();
	}
	
	// 登录
	private void login(String name,String pwd){
		// The wait dialog is dismissed inside the resultOk runnable, on the UI thread.
		ToastUtils.showWaitDialog(this, "加载中...", true);
		LoginThread thread = new LoginThread(this);
		thread.setHttpReqEndListener(new LoginThread.HttpReqEndListener() {
			@Override
			public void resultOk() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.missWaitDialog();
						// Comparing as BigDecimal ignores scale, e.g. a cost of 500 against a
						// score of 480 gives compareTo > 0 and the "not enough points" toast;
						// equal values pass.
						BigDecimal nowHaveScore = new BigDecimal(appContext.getUserInfo().getScore());
						BigDecimal needScore = new BigDecimal(info.getScore());
						if(needScore.compareTo(nowHaveScore) > 0){
							ToastUtils.showToast(JifenDuihuanWuDetailActivity.this, "当前积分不够", 1000);
						}else if("mobile".equals(duiHuanTypeFlag)){
							showMobileDuihuanDialog();
						}else if("game".equals(duiHuanTypeFlag)){
							showYouxiDuihuanDialog();
						}else if("coupon".equals(duiHuanTypeFlag)){
							// Coupons need no extra input, so a confirm prompt leads straight to
							// the request with only the item id.
							ToastUtils.showAlertDialog(JifenDuihuanWuDetailActivity.this, "确认兑换?");
							ToastUtils.setAlertDialogConfirmListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ToastUtils.missAlertDialog();
									goToDuihuan(info.getId(), null, null,null,null);  //请求兑换
								}
							});
						}
					}
				});
			}
			@Override
			public void resultErr() {
			}
			@Override
			public void httpErr() {
			}		
		});
		thread.login(name,pwd);
	}
	
	/**
	 * Loads every link in the same WebView and returns true, so navigation stays inside the view
	 * instead of going to another app.
	 */
	private class MyWebViewClient extends WebViewClient {     
        @Override     
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);     
            return true;     
        }     
    }   
	
}
