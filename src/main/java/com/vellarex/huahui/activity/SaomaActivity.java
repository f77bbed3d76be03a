/*
 * A screen that shows the activity_saoma layout and closes when btn_back is tapped. BaseActivity
 * calls initView before initListener, so btn_back is already found when the listener is attached.
 */
package com.vellarex.huahui.activity;

import android.view.View;
import android.widget.Button;

import com.vellarex.huahui.R;
import com.vellarex.huahui.common.BaseActivity;

/**
 * 扫码界面（这里没有摄像头，只显示界面）
 */
public class SaomaActivity extends BaseActivity implements View.OnClickListener {

	Button btn_back;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_saoma);
	}

	@Override
	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
	}

	@Override
	public void initListener() {
		btn_back.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	/**
	 * Only btn_back is given this listener, so any click here finishes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
