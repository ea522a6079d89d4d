/*
 * A dialog over the myalert_dialog layout offering only the message text and the two buttons. The
 * views are found in onCreate, at the first show(), so every setter here must follow show().
 */
package com.ixvetor.rookie.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallevel.takeout.R;

public class InputDialogUtil extends Dialog {		
	private TextView content;
	private TextView confirmBtn;
	private TextView cancleBtn;
	
			
	public InputDialogUtil(Context context, int theme) {
		super(context, theme);
	}
			
	public InputDialogUtil(Context context) {
		super(context);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The edit box and title in this layout are left as the layout sets them.
		setContentView(R.layout.myalert_dialog);	
				
		content = (TextView)findViewById(R.id.show_content);
		confirmBtn = (TextView)findViewById(R.id.confirm_btn);
		cancleBtn = (TextView)findViewById(R.id.cancel_btn);
	}
		
	public void setShowText(String text){
		content.setText(text);
	}
	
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
		// Hides only the cancel button; the layout's divider stays visible.
		cancleBtn.setVisibility(View.GONE);
	}

}
