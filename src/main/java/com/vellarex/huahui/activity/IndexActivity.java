/*
 * Home screen fragment with a banner slider, a notice flipper and a grid of tiles. Most tiles
 * either open a web page in WebViewActivity or WebViewMapActivity, passing url and title extras,
 * or show a not-yet-available toast. Tiles that need an account first check Settings.getToken()
 * and send the user to LoginActivity when it is empty. onStart counts visits in shared
 * preferences; once the count passes 4, a card promo row appears and the credit card tile opens
 * its page. initView fills the view fields that initListener, initData and onStart use.
 */
package com.vellarex.huahui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.gson.Gson;
import com.vellarex.huahui.R;
import com.vellarex.huahui.bean.BaseFragment;
import com.vellarex.huahui.bean.BaseReturnInfo;
import com.vellarex.huahui.bean.ResponseGetCash;
import com.vellarex.huahui.bean.ResponsePersonParams;
import com.vellarex.huahui.common.Settings;
import com.vellarex.huahui.https.HttpsHandler;
import com.vellarex.huahui.utils.ToastUtil;

import java.util.HashMap;

/**
 * app首页界面
 */
public class IndexActivity extends BaseFragment implements View.OnClickListener,
		BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
	private LinearLayout ll_openshop, ll_credit, ll_withraw, ll_takeout,
			ll_flowchanger, ll_shjiaofei, ll_more;
	/**
	 * Visit count, read from and written back to SP1 under INT_KEY in onStart.
	 */
	int startCount;

	ImageView index_kefu;// 客服
	ImageView index_msg;// 消息

	ViewFlipper vf;
	LinearLayout ll_viss;
	TextView tv_xinka;

	/**
	 * Assigned in onStart, not in initView, so the ll_credit click depends on onStart having run
	 * first.
	 */
	SharedPreferences sp;
	private LinearLayout ll_indexcredit;

    private SliderLayout titleSlider;

	@Override
	public int initContentView() {
		return R.layout.activity_index;
	}

	// 申请开店接口交易接口
	private HttpsHandler checkhandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			ResponsePersonParams response = new Gson().fromJson(
					msg.obj.toString(), ResponsePersonParams.class);
			if (response.error_code.equals("000000")) {
				// 跳转申请开店列表

				if (response.getData().size() > 0) {
					startActivity("申请列表",
							"https://huawang.example/Consumer_html/apply-result.html?uid="
									+ Settings.getUserId());
				} else {
					startActivity("开店申请",
							"https://huawang.example/Consumer_html/apply.html?uid="
									+ Settings.getUserId());
				}
			}
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}
	};

	// 取现功能的接口
	private HttpsHandler getCashhandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			ResponseGetCash response = new Gson().fromJson(msg.obj.toString(),
					ResponseGetCash.class);
			if (response.error_code.equals("000000")) {
				startActivity("取现", "https://huawang.example/Mall_html/als.html?als="
						+ "{\"name\":\"RealName\",\"token\":\""
						+ Settings.getToken() + "\",\"type\":\""
						+ response.getResponse().getType()
						+ "\",\"user_name\":\""
						+ response.getResponse().getUser_name() + "\"}");
			}
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			// On failure, the body is parsed as BaseReturnInfo, and the binding page gets the same
			// JSON shape with name TakeNow, using the type and user_name from that body.
			BaseReturnInfo response = new Gson().fromJson(msg.obj.toString(),
					BaseReturnInfo.class);

			startActivity("绑定银行卡", "https://huawang.example/Mall_html/fill.html?fill="
					+ "{\"name\":\"TakeNow\",\"token\":\"" + Settings.getToken()
					+ "\",\"type\":\"" + response.type
					+ "\",\"user_name\":\"" + response.user_name + "\"}");
		}
	};

	@Override
	public void initView(View inflate) {
		titleSlider = (SliderLayout) inflate.findViewById(R.id.slider);
		ll_openshop = (LinearLayout) inflate.findViewById(R.id.ll_openshop);
		ll_credit = (LinearLayout) inflate.findViewById(R.id.ll_credit);
		ll_withraw = (LinearLayout) inflate.findViewById(R.id.ll_withraw);
		ll_takeout = (LinearLayout) inflate.findViewById(R.id.ll_takeout);
		ll_flowchanger = (LinearLayout) inflate
				.findViewById(R.id.ll_flowchanger);
		ll_shjiaofei = (LinearLayout) inflate.findViewById(R.id.ll_shjiaofei);
		ll_more = (LinearLayout) inflate.findViewById(R.id.ll_more);

		// 公告部分
		vf = (ViewFlipper) inflate.findViewById(R.id.marquee_view);
		// 公告内容布局
		View addview = View.inflate(getActivity(),
				R.layout.noticelayout, null);
		// The inflated notice layout is the only child this code adds to the flipper.
		vf.addView(addview);

		index_kefu = (ImageView) inflate.findViewById(R.id.index_kefu);
		index_msg = (ImageView) inflate.findViewById(R.id.index_msg);

		ll_indexcredit = (LinearLayout) inflate
				.findViewById(R.id.ll_indexcredit);
		tv_xinka = (TextView) inflate.findViewById(R.id.tv_xinka);
		ll_viss = (LinearLayout) inflate.findViewById(R.id.ll_viss);
	}

	@Override
	public void initListener() {
		ll_openshop.setOnClickListener(this);
		ll_credit.setOnClickListener(this);
		ll_withraw.setOnClickListener(this);
		ll_takeout.setOnClickListener(this);
		ll_flowchanger.setOnClickListener(this);
		ll_shjiaofei.setOnClickListener(this);
		ll_more.setOnClickListener(this);

		index_kefu.setOnClickListener(this);
		index_msg.setOnClickListener(this);

		ll_indexcredit.setOnClickListener(this);

	}

	@Override
	public void initData() {
        // Each map key becomes both the slide description and the extra value in that slide's
        // bundle, which onSliderClick reads back to choose a target. With the single entry aa,
        // there is one slide.
        HashMap<String,Integer> file_maps = new HashMap<String, Integer>();
        file_maps.put("aa", R.drawable.index_main_lb1);
        for(String name : file_maps.keySet()){
            TextSliderView textSliderView = new TextSliderView(getActivity());
            textSliderView.description(name).image(file_maps.get(name)).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(IndexActivity.this);
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra",name);
            titleSlider.addSlider(textSliderView);
        }
        titleSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        titleSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        titleSlider.setCustomAnimation(new DescriptionAnimation());
        // While auto cycling, the slides change every 4000 milliseconds.
        titleSlider.setDuration(4000);
        titleSlider.addOnPageChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStop停了轮播,回到首页时重新开始
		titleSlider.startAutoCycle();
		// Runs on every onStart, including each return from another screen, so the count grows
		// with returns and not only with app launches.
		sp = getActivity().getSharedPreferences("SP1",getActivity().MODE_PRIVATE);
		startCount = sp.getInt("INT_KEY", 0);
		// For example, the fifth start reads 4, stores 5, and the check below passes.
		startCount++;
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("INT_KEY", startCount);
		// commit writes synchronously, so the re-read below sees the new count.
		editor.commit();
		// Nothing here hides the row again, so once shown it stays visible while this view exists.
		if (sp.getInt("INT_KEY", 0) > 4) {
			ll_viss.setVisibility(View.VISIBLE);
			tv_xinka.setText(getString(R.string.index_card));
		}
	}

	@Override
	public void onStop() {
        titleSlider.stopAutoCycle();
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 申请开店
		case R.id.ll_openshop:
			// An empty token is treated as not logged in and leads to LoginActivity instead of the
			// query.
			if (Settings.getToken().equals("")) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				checkhandler
						.getHttpsResponse(
								getActivity(),
								"https://huawang.example/Business/OpenShop/webShopList?uid=",
								Settings.getUserId());
			}
			break;
		// 办信用卡
		case R.id.ll_credit:
			// Uses the same count as onStart: with 4 or fewer starts, the tile only shows a toast.
			int sip = sp.getInt("INT_KEY", 0);
			if (sip > 4) {
				startActivity("信用卡申请",
						"https://creditcard.ecitic.com/h5/shenqing/index.html?sid=SJOYSH3&from=singlemessage");
			} else {
				ToastUtil.showShort(getActivity(), "后续开通此功能");
			}
			break;
		// 取现
		case R.id.ll_withraw:
			if (Settings.getToken().equals("")) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtil.showShort(getActivity(), "后续开通此功能");
			}
			break;
		// 外卖
		case R.id.ll_takeout:
			// Opens the map-capable web view with the token wrapped in a small JSON object as
			// cityList. onSliderClick builds the same intent.
			Intent intent = new Intent(getActivity(), WebViewMapActivity.class);
			intent.putExtra(
					"url",
					"https://huawang.example/Mall_html/Mall/region.html?cityList="
							+ "{\"token\":\"" + Settings.getToken() + "\"}");
			intent.putExtra("title", "外卖");
			startActivity(intent);

			break;
		case R.id.ll_flowchanger:
			ToastUtil.showShort(getActivity(), "后续开通此功能");
			break;
		case R.id.ll_shjiaofei:
			ToastUtil.showShort(getActivity(), "后续开通此功能");
			break;
		case R.id.ll_more:
			ToastUtil.showShort(getActivity(), "后续开通此功能");
			break;
		case R.id.ll_indexcredit:
			startActivity("信用卡申请",
					"https://creditcard.ecitic.com/h5/shenqing/yan_ksxk/index.html?from=groupmessage&linkId=td&sid=SJOYSH1");
			break;
		// 客服
		case R.id.index_kefu:
			// The customer service icon opens AboutUsActivity, where the hotline can be dialled.
			Intent it = new Intent(getActivity(), AboutUsActivity.class);
			startActivity(it);
			break;
		// 消息
		case R.id.index_msg:
			startActivity("消息", "https://huawang.example/Mall_html/news.html?token="
					+ Settings.getToken());
			break;
		default:
			break;
		}

	}

	// 取现方法
	public void doGetCash() {
		// Sends the token to the registration status query; getCashhandler then opens either the
		// withdrawal page or the card binding page.
		getCashhandler.getHttpsResponse(getActivity(),
				"https://huawang.example/Consumer/GetCash/getRegisterStatus?token=", Settings.getToken());
	}

	/**
	 * Overload used by the tiles and handlers: it wraps Fragment.startActivity(Intent) with a
	 * WebViewActivity intent carrying url and title extras.
	 */
	public void startActivity(String title, String url) {
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // initData gives every slide a bundle with an extra, so getBundle is set here. Only the aa
        // slide leads anywhere, and it opens the takeout page.
        if(slider.getBundle().getString("extra").equals("aa")){
            Intent intent = new Intent(getActivity(), WebViewMapActivity.class);
            intent.putExtra("url", "https://huawang.example/Mall_html/Mall/region.html?cityList="
					+ "{\"token\":\"" + Settings.getToken() + "\"}");
            intent.putExtra("title", "外卖");
            startActivity(intent);
        }
    }

    /**
     * Registered in initData through addOnPageChangeListener; none of the three page callbacks
     * does anything.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
