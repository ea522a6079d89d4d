/*
 * Search input with a clear button, built from an AutoCompleteTextView with a fixed hint and a
 * delete image that empties it. After each text change, a TextWatcher hides the delete image when
 * the field is empty and shows it otherwise. The watcher then hands the full current text to the
 * optional TextChangedListener. Clearing through the delete image passes through the same watcher,
 * so the image hides and the listener receives an empty string.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.utils.StringUtils;

/**
 * 带x的编辑控件
 * 
 *
 */
public class WidgetEditHasDel extends RelativeLayout {

	private AutoCompleteTextView et_input_content;
	private ImageView iv_del_content;
	private TextChangedListener textChangedListener;
	
	public WidgetEditHasDel(Context context) {
		super(context);
		intiUi(context);
	}
	
	public WidgetEditHasDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}
	
	public WidgetEditHasDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intiUi(context);
	}
	
	private void intiUi(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_edit_hasdel, this);
		et_input_content = (AutoCompleteTextView) findViewById(R.id.et_input_content);
		et_input_content.clearFocus();
		et_input_content.setHint("请输入要查找的区域");
		iv_del_content = (ImageView) findViewById(R.id.iv_del_content);
		iv_del_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The watcher below fires for this change too, so the image hides and the listener
				// gets an empty string.
				et_input_content.setText("");
			}
		});
		
		et_input_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The whole field is read again, so the listener receives the complete text rather
				// than only the changed part.
				String content = et_input_content.getText().toString();
				if(StringUtils.isEmpty(content)) {
					// 如果内容为空
					iv_del_content.setVisibility(View.GONE);
				}else {
					iv_del_content.setVisibility(View.VISIBLE);
				}
				
				// The listener is optional and is called on every change, including changes made
				// in code.
				if(textChangedListener != null) {
					textChangedListener.textChanged(content);
				}
				
			}
		});
		
	}
	
	public String getContent() {
		return et_input_content.getText().toString();
	}
	
	public interface TextChangedListener{
		void textChanged(String text);
	}
	
	public void setTextChangedListener(TextChangedListener listener) {
		this.textChangedListener = listener;
	}
	
	/**
	 * The adapter's strings become the suggestion dropdown shown while typing.
	 */
	public void setAdapter(ArrayAdapter<String> adapter) {
		et_input_content.setAdapter(adapter);
	}
	
}
