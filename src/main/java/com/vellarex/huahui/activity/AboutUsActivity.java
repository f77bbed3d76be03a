/*
 * Shows the about screen: initView looks up the back button, title, version label and hotline
 * text, and initListener attaches this activity to them, so initView must run first. initData
 * fills the title and a version string read from the package manager. A click either closes the
 * screen or opens the dialer with the hotline number.
 */
package com.vellarex.huahui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellarex.huahui.R;
import com.vellarex.huahui.common.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener{

	Button back_iv;//返回按键
	TextView top_name,version_tv;//顶部文字
	TextView tv_tel;//客服热线
	TextView version_banben;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_about_us_new);
	}

	@Override
	public void initView() {
		back_iv = (Button) findViewById(R.id.btn_back);
		back_iv.setVisibility(View.VISIBLE);
		top_name = (TextView) findViewById(R.id.tv_top_text);
		version_tv = (TextView) findViewById(R.id.version_tv);
		tv_tel = (TextView) findViewById(R.id.tv_tel);

	}

	@Override
	public void initListener() {
		back_iv.setOnClickListener(this);
		tv_tel.setOnClickListener(this);
	}
	
	
	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	public String getVersion() {
	    // Looks up this app's own package with flags 0 and returns its versionName. Any exception
	    // is printed and the fallback text is returned instead, so initData always has something
	    // to show.
	    try {
	        PackageManager manager = this.getPackageManager();
	        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
	        String version = info.versionName;
	        return version;
	    } catch (Exception e) {
	        e.printStackTrace();
	        return "版本号获取失败";
	    }
	}

	@Override
	public void initData() {
		top_name.setText("关于我们");
		// Joins the app name, a literal V and the version; for example, versionName 1.2 gives the
		// app name followed by V1.2.
		version_tv.setText(getString(R.string.app_name)+"V"+getVersion());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event finishes the screen, because auto-repeat events from a held
		// key have a nonzero repeat count. Every key event still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back://返回
		{
			finish();
			break;
		}
		case R.id.tv_tel://客服热线
		{
			// ACTION_DIAL only opens the dialer with the number filled in, so the user must still
			// place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// The number is whatever text tv_tel currently shows, prefixed with the tel: scheme.
			Uri data = Uri.parse("tel:" + tv_tel.getText().toString());
			intent.setData(data);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
	
	

}
