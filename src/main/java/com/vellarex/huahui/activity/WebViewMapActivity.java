package com.vellarex.huahui.activity;

/**
 * 外卖地图页面，与WebViewActivity相同
 */
public class WebViewMapActivity extends WebViewActivity {
}
