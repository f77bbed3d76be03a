/*
 * A FrameLayout that creates one WebView filling its whole area and hands it out through
 * getRefreshableView. The WebView is made in the constructor, so it exists as soon as the layout
 * has been inflated.
 */
package com.vellarex.huahui.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 装着一个WebView的布局
 */
public class PullToRefreshWebView extends FrameLayout {

	private final WebView webView;

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public WebView getRefreshableView() {
		return webView;
	}

	// 这里没有下拉刷新，调用方只会关闭它
	public void setPullToRefreshEnabled(boolean enabled) {
	}
}
