/*
 * A dialog with two forms. With dlg_type 0 it has title, message, input box, progress bar and
 * cancel and confirm buttons; otherwise it is a loading dialog with a single text line. The type
 * fields are read only in onCreate, which runs at the first show(). They must therefore be set
 * through the constructor or setters before showing. The view getters and setters check for null,
 * so before onCreate, or for views the chosen layout lacks, they do nothing or return null.
 */
package com.ixvetor.rookie.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallevel.takeout.R;

public class DialogUtil extends Dialog {
	/**
	 * Any value other than 0 or 1 acts as 2, showing the cancel row only.
	 */
	private int btn_type = 0;  //0=带两个按钮，1=只有确定按钮，2=只有取消按钮
	/**
	 * Values outside 0 to 2 leave each view's visibility as the layout sets it.
	 */
	private int content_type = 0;//0=只有标题文字，1=有输入框，2=进度条
	/**
	 * Any nonzero value selects the loading layout.
	 */
	private int dlg_type = 0;  //0=有按钮对话框 1=圆圈对话框
	private Context context;
	private Button btn_cancel = null;
	/**
	 * Public, but null until onCreate, and it stays null for the loading layout.
	 */
	public Button btn_confirm = null;
	private TextView text_title = null;
	private TextView text_msg = null;
	private TextView text_loading = null;
	private EditText edit_input = null;
	
	private LinearLayout liner_cancel = null;
	private LinearLayout liner_confirm = null;
	
	private SeekBar seekBar;
	
	/**
	 * Only stored for callers; nothing in this class posts to it.
	 */
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public DialogUtil(Context context,int theme){
		super(context, theme);
		this.context = context;
	}
	
	public DialogUtil(Context context, int theme,int dlg_type){
		super(context, theme);
		this.context = context;
		this.dlg_type = dlg_type;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		if(dlg_type==0){
			setContentView(R.layout.alert_dialog);
		}else{
			setContentView(R.layout.loadingdialog);
		}
		
		
		initCtrl();
		setProperty();
	}
	
	private void initCtrl(){
		// Runs once per dialog, so changing a type after the first show() does not change the
		// views.
		if(dlg_type==0){
			btn_cancel = (Button)findViewById(R.id.cancel_btn);
			btn_confirm = (Button)findViewById(R.id.confirm_btn);
			
			text_title = (TextView)findViewById(R.id.dlg_title);
			text_msg = (TextView)findViewById(R.id.dlg_text);
			edit_input = (EditText)findViewById(R.id.dlg_input);
			
			liner_cancel = (LinearLayout)findViewById(R.id.cancel_liner);
			liner_confirm = (LinearLayout)findViewById(R.id.confirm_liner);
			
			seekBar = (SeekBar)findViewById(R.id.download_bar);
			
			// For example, setBtn_type(1) before show() hides the cancel row and leaves only
			// confirm.
			if(btn_type==0){
				liner_cancel.setVisibility(View.VISIBLE);
				liner_confirm.setVisibility(View.VISIBLE);
			}else if(btn_type==1){
				liner_cancel.setVisibility(View.GONE);
				liner_confirm.setVisibility(View.VISIBLE);
			}else{
				liner_cancel.setVisibility(View.VISIBLE);
				liner_confirm.setVisibility(View.GONE);
			}
			
			if(content_type==0){
				//显示文字
				text_msg.setVisibility(View.VISIBLE);
				edit_input.setVisibility(View.GONE);
				seekBar.setVisibility(View.GONE);
			}else if(content_type==1){
				//显示编辑框
				edit_input.setVisibility(View.VISIBLE);
				text_msg.setVisibility(View.GONE);
				seekBar.setVisibility(View.GONE);
			}else if(content_type==2){
				//显示进度条
				seekBar.setVisibility(View.VISIBLE);
				edit_input.setVisibility(View.GONE);
				text_msg.setVisibility(View.GONE);
			}
			
		}else{
			// Only the loading text is found here, so all other view fields stay null.
			text_loading = (TextView)findViewById(R.id.loading_text);
		}
	}
	
	public int getDlg_type() {
		return dlg_type;
	}

	/**
	 * Has an effect only before the first show(), because the layout is chosen in onCreate.
	 */
	public void setDlg_type(int dlg_type) {
		this.dlg_type = dlg_type;
	}

	public int getBtn_type() {
		return btn_type;
	}

	public void setBtn_type(int btn_type) {
		this.btn_type = btn_type;
	}

	public int getContent_type() {
		return content_type;
	}

	public void setContent_type(int content_type) {
		this.content_type = content_type;
	}

	public String getMsg(){
		// Returns null before onCreate and for loading dialogs.
		return (text_msg!=null)?text_msg.getText().toString():null;
	}
	public void setMsg(String msg){
		if(text_msg!=null){
			text_msg.setText(msg);
		}
	}
	
	public String getTextTitle(){
		return (text_title!=null)?text_title.getText().toString():null;
	}
	public void setTextTitle(String title){
		if(text_title!=null){
			text_title.setText(title);
		}		
	}
	
	public String getHint(){
		return (edit_input!=null)?edit_input.getHint().toString():null;
	}
	
	public void setHint(String hint){
		if(edit_input!=null){
			edit_input.setHint(hint);
		}
	}
	
	public String getCancleText(){
		return (btn_cancel!=null)?btn_cancel.getText().toString():null;
	}
	
	public void setCancleText(String hint){
		if(btn_cancel!=null){
			btn_cancel.setText(hint);
		}		
	}
	
	public String getConfirmText(){
		return (btn_confirm!=null)?btn_confirm.getText().toString():null;
	}
	
	public void setConfirmText(String hint){
		if(btn_confirm!=null){
			btn_confirm.setText(hint);
		}
	}
	
	public void setMyLoadingText(String hint){
		if(text_loading!=null){
			text_loading.setText(hint);
		}
	}
	
	public String getLoadingText(){
		return (text_loading!=null)?text_loading.getText().toString():null;
	}
	
	public String getEditText(){
		// Returns an empty string rather than null when there is no input box.
		return (edit_input!=null)?edit_input.getText().toString():"";
	}
	
	public void setEditText(String str){
		// Unlike the other setters this has no null check, so it needs a created button-style
		// dialog.
		edit_input.setText(str);
	}
	
	public void setSeekBarNumber(int number){
		if(seekBar!=null){
			// Sets only the maximum; the progress value is not touched here.
			seekBar.setMax(number);
		}
	}
	
	public void setProperty(){
		// Centers the window with zero x and y offset. It runs from onCreate after the content
		// view is set.
		Window window = getWindow();
                WindowManager.LayoutParams WindowsLayout = window.getAttributes();
                WindowsLayout.x = 0;
                WindowsLayout.y = 0;
                WindowsLayout.gravity = Gravity.CENTER;
                window.setAttributes(WindowsLayout);
	}
	
	public void setCancleClickListenr(View.OnClickListener listener){
		// A listener passed before onCreate, or to a loading dialog, is dropped.
		if(btn_cancel!=null){
			btn_cancel.setOnClickListener(listener);
		}
		
	}
	
	public void setConfirmClickListenr(View.OnClickListener listener){
		if(btn_confirm!=null){
			btn_confirm.setOnClickListener(listener);
		}
		
	}
}
