/*
 * A fragment that only supplies the activity_generalize layout to BaseFragment; its view, listener
 * and data hooks do nothing.
 */
package com.vellarex.huahui.activity;

import android.view.View;

import com.vellarex.huahui.R;
import com.vellarex.huahui.bean.BaseFragment;

/**
 * 推广页面
 */
public class GeneralizeActivity extends BaseFragment {

	@Override
	public int initContentView() {
		return R.layout.activity_generalize;
	}

	@Override
	public void initView(View view) {
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initData() {
	}
}
