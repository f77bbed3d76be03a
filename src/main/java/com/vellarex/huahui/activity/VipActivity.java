package com.vellarex.huahui.activity;

/**
 * 会员页面，即MylipActivity
 */
public class VipActivity extends MylipActivity {
}
