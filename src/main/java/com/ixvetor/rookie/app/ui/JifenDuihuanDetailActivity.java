/*
 * Exchange-detail screen: it inflates the layout, sets the header title, makes the back button
 * close the screen, and looks up the six value text views. The views are only located here; this
 * class writes no values into them.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallevel.takeout.R;

/**
 * 兑换详情
 */
public class JifenDuihuanDetailActivity extends Activity {
	
	private TextView jiaoyihao_val;   //交易号
	private TextView shangping_ming_val;   //商品名
	private TextView shangpin_leixing_val;   //商品类型
	private TextView duihuan_zhaungtai_val;   //兑换状态
	private TextView duihuan_jifen_val;  //兑换积分
	private TextView jiaoyi_shijian_val;  //交易时间

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duihuan_detail);
		findViews();
	}
	
	/**
	 * Must run after setContentView, since every lookup reads the inflated layout.
	 */
	private void findViews() {
		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setText("兑换详情");
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		jiaoyihao_val = (TextView) findViewById(R.id.jiaoyihao_val);
		shangping_ming_val = (TextView) findViewById(R.id.shangping_ming_val);
		shangpin_leixing_val = (TextView) findViewById(R.id.shangpin_leixing_val);
		duihuan_zhaungtai_val = (TextView) findViewById(R.id.duihuan_zhaungtai_val);
		duihuan_jifen_val = (TextView) findViewById(R.id.duihuan_jifen_val);
		jiaoyi_shijian_val = (TextView) findViewById(R.id.jiaoyi_shijian_val);
	}
}
