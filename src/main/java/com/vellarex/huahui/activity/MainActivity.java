/*
 * Hosts the bottom tab bar, which swaps fragments inside main_content, plus a scan button, a
 * back-key confirmation dialog and a broadcast receiver that sends the user to login. onCreate
 * queries UnionPay SE pay info into Settings, restores or adds the index fragment, and registers
 * the receiver for "com.example.mymessage"; onDestroy unregisters it. The vip and generalize tabs
 * need a non-empty token in Settings; without one they open LoginActivity and check the index tab
 * again. The scan button ignores clicks within 500 ms of the last accepted one. Otherwise it opens
 * login or sends a request, and that request's success opens SaomaActivity while its failure opens
 * the bank-card web page.
 */
package com.vellarex.huahui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;
import com.vellarex.huahui.R;
import com.vellarex.huahui.bean.BaseReturnInfo;
import com.vellarex.huahui.common.Settings;
import com.vellarex.huahui.https.HttpsHandler;
import com.vellarex.huahui.utils.ToastUtil;

//主界面导航类
@SuppressLint({ "ResourceAsColor", "NewApi" })
public class MainActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {

	// 用于保存Fragment栈的标记
	String mLastFragmentTag;
	// 主界面下方的图片选择菜单(4个)
	RadioGroup mTabMenu;
	// 主界面下方的图片选择菜单里的子菜单1
	RadioButton tab_index;
	// 主界面下方的图片选择菜单里的子菜单2
	RadioButton tab_vip;
	// 主界面下方的图片选择菜单里的子菜单3
	RadioButton tab_generalize;
	// 主界面下方的图片选择菜单里的子菜单4
	RadioButton tab_share;
	// 主界面的扫码按钮
	ImageView iv_home_bg;
	// 菜单相关布局
	RelativeLayout rl_approve_menu;
	RelativeLayout rl_order_menu;
	RelativeLayout rl_atte_menu;
	RelativeLayout rl_messcen_menu;

	int currenttab = -1;
	// 主界面的fragment
	IndexActivity indexActivity;
	// 会员
	VipActivity vipActivity;
	// 我的
	MylipActivity mylipActivity;
	// 推广
	GeneralizeActivity generalizeActivity;
	// 取得tag对象
	Tag tagFromIntent;

	// 表示SharePreferences
	SharedPreferences sp;
	// 上次点击时间
	private long lastClickTime = 0;
	private IntentFilter intentFilter;
	private myreceiver receiver;
	// The minimum gap, in milliseconds, between two accepted clicks on the scan button.
	private static final int FAST_CLICK_DELAY_TIME = 500; // 快速点击间隔


	// 扫码前的网络请求
	private HttpsHandler checkCardhandler = new HttpsHandler() {

		// Reaching onHttpSuccess is enough to open SaomaActivity.
		@Override
		public void onHttpSuccess(Message m) {
			super.onHttpSuccess(m);
			Gson gson = new Gson();
			// 获得返回的json数据,格式化成一个json
			String resultString = m.obj.toString();
			BaseReturnInfo baseReturnInfo = gson.fromJson(resultString,
					BaseReturnInfo.class);
			// 请求成功后,进入扫码界面
			Intent intent = new Intent(MainActivity.this, SaomaActivity.class);
			startActivity(intent);
		}

		@Override
		public void onHttpFailure(Message m) {
			super.onHttpFailure(m);
			// 请求失败,进入绑定银行卡页面
			Intent intent = new Intent(MainActivity.this,
					WebViewActivity.class);
			// The current token is spliced into the page's bankCard parameter.
			intent.putExtra("url", "https://app.example/Mall_html/fill.html?bankCard={\"name\":\"bankCard\",\"token\":\""+Settings.getToken()+"\"}");
			intent.putExtra("title", "绑定银行卡");
			startActivity(intent);
		}

	};

	// 银联SE支付信息查询回调
	UPQuerySEPayInfoCallback callback = new UPQuerySEPayInfoCallback() {
		@Override
		public void onResult(String SEName, String setype, int cardNumbers,
				Bundle reserved) {
			// Settings keeps the SE type reported by UnionPay; onError stores an empty string in
			// its place.
			Settings.setSeType(setype);
		}

		@Override
		public void onError(String SEName, String seType, String errorCode,
				String errorDesc) {
			Settings.setSeType("");
		}
	};
	/** Called when the activity is first created. */
	// 主方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
			// 查询SE支付信息
			UPPayAssistEx.getSEPayInfo(this, callback);
		// 初始化mTabMenu
		mTabMenu = (RadioGroup) findViewById(R.id.tab_menu);
		mTabMenu.setOnCheckedChangeListener(this);
		tab_index = (RadioButton) findViewById(R.id.tab_index);
		// 扫码按钮
		iv_home_bg = (ImageView) findViewById(R.id.iv_home_bg);
		// 进入首页
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// 重建时取回已恢复的页面,以便切换时隐藏,不再另加首页
		indexActivity = (IndexActivity) fm.findFragmentByTag("index");
		vipActivity = (VipActivity) fm.findFragmentByTag("vip");
		generalizeActivity = (GeneralizeActivity) fm.findFragmentByTag("generalize");
		// With no restored index fragment, one is added under the tag "index"; a restored one is
		// only shown.
		if (indexActivity == null) {
			indexActivity = new IndexActivity();
			ft.add(R.id.main_content, indexActivity, "index");
		} else {
			ft.show(indexActivity);
		}

		ft.commit();

		iv_home_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 按钮防止重复点击
				if (System.currentTimeMillis() - lastClickTime >= FAST_CLICK_DELAY_TIME) {
					lastClickTime = System.currentTimeMillis();
				} else {
					return;
				}
				// 先判断用户是否登录
				if (Settings.getToken().equals("")) {
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(intent);

				} else {
					// 如果有token
					checkCardhandler.getHttpsResponse(MainActivity.this,
							"https://app.example/Consumer/QrUnion/applyQrCode",
							"?token=" + Settings.getToken());
				}
			}
		});
        receiver = new myreceiver();
		//注册广播,收到广播后去登录
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.mymessage");
        // The receiver stays registered from onCreate until onDestroy, so it also fires while this
        // screen is in the background.
        registerReceiver(receiver, intentFilter);
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消广播
        unregisterReceiver(receiver);
    }

    //点击菜单栏事件
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Each branch hides every known fragment in the same transaction before showing or adding
		// the chosen one.
		switch (checkedId) {
		case R.id.tab_index:
			hideFragment(ft);
			if (indexActivity == null) {
				indexActivity = new IndexActivity();
				ft.add(R.id.main_content, indexActivity);
			} else {
				ft.show(indexActivity);
			}
			break;

		case R.id.tab_vip:
			// Calling tab_index.setChecked(true) fires this listener again for tab_index, which
			// shows the index fragment in its own transaction. The return skips committing this
			// branch's empty transaction.
			if (Settings.getToken().equals("")) {
				Intent intent = new Intent(MainActivity.this,
						LoginActivity.class);
				startActivity(intent);
				// 为了解决登录后再点主页图片才变化问题
				tab_index.setChecked(true);
				return;
			} else {
				hideFragment(ft);
				// A new VipActivity is added on each selection of this tab, and the field is
				// pointed at it for hideFragment.
				vipActivity = new VipActivity();
				ft.add(R.id.main_content, vipActivity, "vip");
			}
			break;

		case R.id.tab_generalize:
			if (Settings.getToken().equals("")) {
				Intent intent = new Intent(MainActivity.this,
						LoginActivity.class);
				startActivity(intent);
				// 为了解决登录后再点主页图片才变化问题
				tab_index.setChecked(true);
				return;
			} else {
				hideFragment(ft);
				generalizeActivity = new GeneralizeActivity();
				ft.add(R.id.main_content, generalizeActivity, "generalize");
			}
			break;
		// Only shows a toast; checking tab_index fires the index branch, and this branch then
		// commits an empty transaction.
		case R.id.tab_share:
			ToastUtil.showShort(getApplicationContext(), "正在开发中");
			tab_index.setChecked(true);
			break;
		}
		// commitAllowingStateLoss still commits when the state has already been saved, for example
		// after the receiver's setChecked call while in the background; the change may then be
		// lost if the activity is restored.
		ft.commitAllowingStateLoss();
	}

	// The null checks limit hiding to fragments that have been created or restored.
	private void hideFragment(FragmentTransaction ft) {
		if (indexActivity != null) {
			ft.hide(indexActivity);
		}
		if (vipActivity != null) {
			ft.hide(vipActivity);
		}
		if (mylipActivity != null) {
			ft.hide(mylipActivity);
		}
		if (generalizeActivity != null) {
			ft.hide(generalizeActivity);
		}

	}

	// 第三方
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI so the share SDK can finish its callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	public void dialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");

		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 关闭
						finish();
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	//按返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press shows the dialog; auto-repeats of a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			dialog(MainActivity.this);
			// 由对话框决定是否退出
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	//广播接收类,收到广播后去登录
	public class myreceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Opens the login screen and moves the tab selection back to index through
	        // onCheckedChanged.
	        Intent intent1 = new Intent(MainActivity.this,LoginActivity.class);
			startActivity(intent1);
			// 为了解决登录后再点主页图片才变化问题
			tab_index.setChecked(true);
	    }
	}

}
