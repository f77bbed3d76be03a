/*
 * Base for screens: onCreate calls the platform onCreate first, then the four init hooks in a
 * fixed order, so initView can find views only because initContentView has already set the layout.
 */
package com.vellarex.huahui.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * 界面基类：依次设置布局、取得控件、设置监听器、初始化数据
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		initView();
		initListener();
		initData();
	}

	// 设置布局
	public abstract void initContentView();

	// 取得控件
	public abstract void initView();

	// 设置监听器
	public abstract void initListener();

	// 初始化控件数据
	public abstract void initData();
}
