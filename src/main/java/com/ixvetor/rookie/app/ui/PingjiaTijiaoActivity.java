/*
 * Lets the user rate and review an ordered item. It reads the WeiPingjiaOrderEntity from the
 * "pinjiainfo" extra, collects a star score and text, and submits them with the entity's product
 * id and order name through GotoPingjiaThread. The screen closes only after a successful
 * submission.
 */
package com.ixvetor.rookie.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevel.takeout.R;
import com.ixvetor.rookie.app.bean.WeiPingjiaOrderEntity;
import com.ixvetor.rookie.app.thread.GotoPingjiaThread;
import com.ixvetor.rookie.app.utils.StringUtils;
import com.ixvetor.rookie.app.utils.ToastUtils;
import com.ixvetor.rookie.app.widget.WidgetWuXing;

/**
 * 提交评价界面
 * 
 */
public class PingjiaTijiaoActivity extends Activity {

	private WeiPingjiaOrderEntity weipinjiaInfo;
	private WidgetWuXing wuxingScore;
	private EditText pinjia_content;
	private Button commitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingjia_tijiao);

		// The entity must be present in the extra, because the commit handler reads its product id
		// and order name.
		weipinjiaInfo = (WeiPingjiaOrderEntity) getIntent()
				.getSerializableExtra("pinjiainfo");

		findViews();
	}

	private void findViews() {
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("评价提交");
		ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		wuxingScore = (WidgetWuXing) findViewById(R.id.pingjia_score);
		// Turns on tap-to-score. A score of 0 means no star was chosen, which the commit handler
		// rejects.
		wuxingScore.useClickScore();
		pinjia_content = (EditText) findViewById(R.id.pinjia_content);

		commitBtn = (Button) findViewById(R.id.commit_btn);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The score is checked before the text. For example, with score 0 a toast appears
				// and no request is sent, whatever the text holds.
				int score = wuxingScore.getPinjiaScore();
				if (score == 0) {
					ToastUtils.showToast(PingjiaTijiaoActivity.this, "请填写评价分数",
							1000);
					return;
				}
				String content = pinjia_content.getText().toString();
				if (StringUtils.isEmpty(content)) {
					ToastUtils.showToast(PingjiaTijiaoActivity.this, "请填写评价内容",
							1000);
					pinjia_content.requestFocus();
					return;
				}

				GotoPingjiaThread thread = new GotoPingjiaThread(
						PingjiaTijiaoActivity.this);
				thread.setHttpReqEndListener(new GotoPingjiaThread.HttpReqEndListener() {
					@Override
					public void resultOk() {
						// The toast and finish are wrapped in runOnUiThread so they run on the
						// main thread, whichever thread delivers the callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(PingjiaTijiaoActivity.this,
										"评价成功", 2000);
								finish();
							}
						});
					}

					// On errors nothing happens, and the typed score and text stay in place for
					// another try.
					@Override
					public void resultErr() {
					}

					@Override
					public void httpErr() {
					}
				});
				// The score is sent as a decimal string; 4 stars becomes "4".
				thread.gotoPingjia(weipinjiaInfo.getProductid(),
						weipinjiaInfo.getOrdername(), String.valueOf(score),
						content);
			}
		});
	}

}
