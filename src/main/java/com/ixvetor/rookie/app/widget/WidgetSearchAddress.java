/*
 * Builds an address search box from an edit field and a search button. Callers set and read the
 * typed text and attach click, focus and text listeners through the methods here; the widget
 * itself holds no search logic.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;

public class WidgetSearchAddress extends LinearLayout {
	private EditText content;
	private TextView searchBtn;

	public WidgetSearchAddress(Context context) {
		super(context);
		intiUi(context);
	}
	
	public void edtRequestFocus(){
		content.requestFocus();
	}

	public WidgetSearchAddress(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiUi(context);
	}

	private void intiUi(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_searchaddress,
				this);
		this.content = (EditText) findViewById(R.id.recv_address);
		searchBtn = (TextView) findViewById(R.id.search_btn);
	}

	public void setMyText(String title) {
		this.content.setText(title);
	}

	public String getMyText() {
		return content.getText().toString();
	}

	public void setSearchBtnListener(OnClickListener listener) {
		this.searchBtn.setOnClickListener(listener);
	}

	public void clearContent() {
		// Setting empty text also fires any TextWatchers already added.
		this.content.setText("");
	}

	public void setEditOnFocusChangeListener(OnFocusChangeListener l) {
		this.content.setOnFocusChangeListener(l);
	}

	public void setEditOnTextChangeListener(TextWatcher watcher) {
		// addTextChangedListener adds rather than replaces, so every call stacks another watcher
		// and all of them fire.
		this.content.addTextChangedListener(watcher);
	}

}
