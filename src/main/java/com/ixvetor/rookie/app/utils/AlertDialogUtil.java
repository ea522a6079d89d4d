/*
 * A dialog over the myalert_dialog layout that, depending on showView, shows either a message or
 * an input box for a positive whole number. In input mode, the confirm button checks the entry and
 * passes it to an InputDialogConfirmClick callback. The show and dismiss listeners raise and lower
 * the soft keyboard. The views are only found in onCreate, which runs on the first show(), so text
 * and click setters must be called after show().
 */
package com.ixvetor.rookie.app.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevel.takeout.R;

@SuppressLint("NewApi")
public class AlertDialogUtil extends Dialog {		
	private TextView content;
	private TextView confirmBtn;
	private TextView cancleBtn;
	//app内弹窗自定义输入框
	private EditText editContent;
	//标题
	private TextView title;
	//中间的灰线
	private ImageView mid_grayline;


	/**
	 * True shows the message text; false shows the input box and installs the checking confirm
	 * listener in onCreate.
	 */
	private boolean showView;
	/**
	 * Kept for the toasts raised by the confirm check.
	 */
	private Context context;
			
	@SuppressLint("NewApi")
	public AlertDialogUtil(Context context,boolean showView){		
		super(context);	
		this.context = context;
		this.showView = showView;
		// The listeners are registered before editContent exists; this works because they only
		// read it when they fire, after onCreate has found it.
		this.setDialogShowHiddenListener(context);
	}
	
	@SuppressLint("NewApi")
	public AlertDialogUtil(Context context, int theme, boolean showView){
		super(context, theme);
		this.showView = showView;
		this.context = context;
		this.setDialogShowHiddenListener(context);
	}
	
	private void setDialogShowHiddenListener(final Context context){
		this.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// The keyboard is requested only in input mode, when the edit box is visible.
				if (AlertDialogUtil.this.editContent.getVisibility() == View.VISIBLE) {
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(
							AlertDialogUtil.this.editContent, InputMethodManager.SHOW_IMPLICIT);
				}
			}
        });
		
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs in both modes and hides the keyboard using the edit box's window token.
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						AlertDialogUtil.this.editContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
        });
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because onCreate runs at the first show(), every setter below dereferences a null view
		// if it is called before show().
		setContentView(R.layout.myalert_dialog);	
				
		content = (TextView)findViewById(R.id.show_content);
		confirmBtn = (TextView)findViewById(R.id.confirm_btn);
		cancleBtn = (TextView)findViewById(R.id.cancel_btn);
        editContent = (EditText) findViewById(R.id.edit_content);
        title = (TextView) findViewById(R.id.title);
        mid_grayline = (ImageView) findViewById(R.id.mid_grayline);
        
        // True gives message mode with no default confirm action; false gives input mode.
        if (showView) {
        	content.setVisibility(View.VISIBLE);
            editContent.setVisibility(View.GONE);
		} else {
			content.setVisibility(View.GONE);
            editContent.setVisibility(View.VISIBLE);
            
            // A later setConfirmClickListener call replaces this listener, and the check goes with
            // it.
            confirmBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With no callback set, the click does nothing. Confirming never dismisses the
					// dialog, so the callback must do that.
					if (null != inputDialogConfirmClick) {
						String content = getEditContent();
						if (StringUtils.isEmpty(content)) {
							ToastUtils.showToast(context, "请输入数量", 2000);
						} else {
							// Text too large for an int counts as zero, and zero
							// or negative values are rejected below. Leading zeros are dropped, so
							// "007" reaches the callback as "7".
							int intVal = 0;
							try {
								// Input such as "1.5" or " 5" throws here, stays 0 and is
								// rejected.
								intVal = Integer.valueOf(content).intValue();
							} catch (NumberFormatException e) {
							}
							if (intVal < 1) {
								ToastUtils.showToast(context, "请输入正确的数量", 2000);
							} else {
								// The callback gets the parsed number turned back into text, so
								// "12" arrives as "12".
								inputDialogConfirmClick.confirmClick(intVal+"");
							}
						}
					}
				}
			});
		}
	}
	
	public void setShowText(String text){
		content.setText(text);
	}
	
	/**
	 * Replaces whatever listener confirm had, including the input-mode check.
	 */
	public void setConfirmClickListener(View.OnClickListener listener){
		confirmBtn.setOnClickListener(listener); 	
	}
	
	public void setCancelClickListener(View.OnClickListener listener){
		cancleBtn.setOnClickListener(listener); 	
	}
	

	/**
	 * 仅仅显示确认按钮
	 */
	public void hideCancleBtn(){
		// The gray divider is hidden too, so the confirm button stands alone.
		mid_grayline.setVisibility(View.GONE);
		cancleBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Returns the raw text without the checks that confirm applies.
	 */
	public String getEditContent() {
		return editContent.getText().toString();
	}
	
	/**
	 * Takes a String, so it is chosen over Dialog.setTitle(CharSequence) for String arguments. It
	 * writes into the layout's title view, not the window title.
	 */
	public void setTitle(String title) {
		this.title.setText(title);
	}
	
	private InputDialogConfirmClick inputDialogConfirmClick;
	public void setInputDialogConfirmClick(InputDialogConfirmClick inputDialogConfirmClick) {
		this.inputDialogConfirmClick = inputDialogConfirmClick;
	}
	
	/**
	 * In input mode this is called only with a whole number of 1 or more, as text.
	 */
	public interface InputDialogConfirmClick {
		public void confirmClick(String content);
	}

}
