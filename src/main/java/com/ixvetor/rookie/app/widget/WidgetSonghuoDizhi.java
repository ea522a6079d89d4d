/*
 * Delivery address card: it inflates widget_songhuodizhi and offers one setter each for the
 * receiver's name, phone and address text views, with no state beyond those view references.
 */
package com.ixvetor.rookie.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.takeout.R;

/**
 * 送货地址控件
 * 
 * @category WidgetSonghuoDizhi
 */
public class WidgetSonghuoDizhi extends RelativeLayout {
    private TextView recvName;
    private TextView recvPhone;
    private TextView recvAddress;

    public WidgetSonghuoDizhi(Context context) {
        super(context);
        intiUi(context, null);
    }

    public WidgetSonghuoDizhi(Context context, AttributeSet attrs) {
        super(context, attrs);
        intiUi(context, attrs);
    }

    public WidgetSonghuoDizhi(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        intiUi(context, attrs);
    }

    /**
     * attrs is accepted but not read here. Every constructor ends up with the same three views
     * bound, and the setters rely on this having run.
     */
    private void intiUi(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_songhuodizhi,
                this);

        recvName = (TextView) findViewById(R.id.recv_name);
        recvPhone = (TextView) findViewById(R.id.recv_phone);
        recvAddress = (TextView) findViewById(R.id.recv_address);
    }

    public void setRecvName(String text) {
        recvName.setText(text);
    }

    public void setRecvPhone(String text) {
        recvPhone.setText(text);
    }
    
    public void setRecvAddress(String text) {
        recvAddress.setText(text);
    }
}
