/*
 * Shows the page named by the starting Intent's "url" extra under the "title" extra, in the
 * WebView held by a PullToRefreshWebView. BaseActivity runs initView before initData, so both
 * views exist before the extras are applied. The back button steps back through page history and
 * closes the screen only when there is no page to return to.
 */
package com.vellarex.huahui.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.vellarex.huahui.R;
import com.vellarex.huahui.common.BaseActivity;
import com.vellarex.huahui.webview.PullToRefreshWebView;

/**
 * 显示网页，标题和地址由启动的Intent给出
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	Button btn_back;
	TextView tv_top_text;
	WebView webView;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_webview);
	}

	@Override
	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		tv_top_text = (TextView) findViewById(R.id.tv_top_text);
		webView = ((PullToRefreshWebView) findViewById(R.id.webview))
				.getRefreshableView();
	}

	@Override
	public void initListener() {
		btn_back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		tv_top_text.setText(getIntent().getStringExtra("title"));
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links loading inside this WebView instead of
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
