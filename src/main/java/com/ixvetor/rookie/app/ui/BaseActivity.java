package com.ixvetor.rookie.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixvetor.rookie.app.AppContext;

/**
 * @Title:BaseActivity.java
 * @Description:基础类
 */
public class BaseActivity extends FragmentActivity{

	protected static final String[] FRAGMENT_PAGE_TAG = new String[]{"youhuipage","yulanpage","shoppage","mypage"};//主页的fragment参数
	protected static final String[] FRAGMENT_PAGE_TITLE = new String[]{"示例点餐","全部分类","购物车","我的"};//主页的title
	
	protected AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subclasses must call super.onCreate before using appContext.
		appContext = (AppContext)getApplicationContext();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
