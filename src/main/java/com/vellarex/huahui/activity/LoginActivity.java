/*
 * Presents the phone-number and password login form, with a clear icon in each field, a progress
 * bar that fills while a field has focus, and links that open the register and recover-password
 * pages in WebViewActivity. The login button checks that both fields are filled and then calls
 * dologin. dologin turns the credentials and the device fields into two strings, RSA-encrypts each
 * with a fixed public key, and Base64- and URL-encodes them before loginhandler sends them.
 * loginhandler parses the JSON reply and recomputes a digest over the returned user fields. It
 * stores the phone, token and user id in Settings and closes the screen only when that digest
 * matches the returned sign.
 */
package com.vellarex.huahui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vellarex.huahui.R;
import com.vellarex.huahui.bean.ResponseLoginParams;
import com.vellarex.huahui.common.BaseActivity;
import com.vellarex.huahui.common.MyApplication;
import com.vellarex.huahui.common.Settings;
import com.vellarex.huahui.https.HttpsHandler;
import com.vellarex.huahui.utils.Base64Utils;
import com.vellarex.huahui.utils.RSAUtils;
import com.vellarex.huahui.utils.StringUtil;
import com.vellarex.huahui.utils.ToastUtil;

import java.net.URLEncoder;
import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	// 登录按钮
	Button btn_login;
	// 电话号码输入栏
	EditText et_login_tel;
	// 密码输入栏
	EditText et_login_pwd;
	// 电话号码百分比进度条
	ProgressBar pb_progress_bar1;
	// 密码百分比进度条
	ProgressBar pb_progress_bar2;
	// 退出按钮
	ImageView iv_login_exit;
	// 注册text
	TextView tv_login_regist;
	// 标题text
	TextView tv_login_title;
	// 找回密码text
	TextView tv_login_getpwd;
	// 用于执行进度条线程
	private Handler mHandler = new Handler();
	// 进度条对话框
	ProgressDialog myDialog = null;
	//Application
	private MyApplication app;

	// 登录Handler处理
	private HttpsHandler loginhandler = new HttpsHandler() {

		// Runs when the request succeeds at the transport level; the server's own error_code
		// decides what happens next.
		@Override
		public void onHttpSuccess(Message m) {
			super.onHttpSuccess(m);
			Gson gson = new Gson();
			// 返回的json数据
			String resultString = m.obj.toString();
			// Parses the reply into ResponseLoginParams; the getData() fields read below come from
			// this object.
			final ResponseLoginParams responseLoginParams = gson.fromJson(
					resultString, ResponseLoginParams.class);
			// Any error_code other than "000000" leaves the screen open and Settings untouched,
			// with no message shown.
			if (responseLoginParams.error_code.equals("000000")) {
				// 登录成功,先清空旧的token
				Settings.setToken("");
				// 获取后台传过来的数据,然后在这里加密生成MD5在和sign验证
				HashMap<String, String> map = new HashMap<String, String>();
				// The sign is checked over exactly these four keys; StringUtil.sortlMD5str must
				// produce the same string as the sign, so adding or dropping a key makes every
				// check fail.
				map.put("phone_number",
						responseLoginParams.getData().getPhone_number());
				map.put("user_id", responseLoginParams.getData().getUser_id());
				map.put("token", responseLoginParams.getData().getToken());
				map.put("token_out_time", responseLoginParams.getData()
						.getToken_out_time());
				String md5 = StringUtil.sortlMD5str(map);
				// The token was already cleared above, so a failed check leaves the user with an
				// empty token, which the rest of the app treats as logged out.
				if (!md5.equals(responseLoginParams.getData().getSign())) {
					// md5验签失败
					ToastUtil.showShort(getApplicationContext(), "验签失败");
				} else {
					// 保存用户登录信息，方便每次获取
					Settings.setLoginUser(responseLoginParams.getData().getPhone_number());
					// 保存token
					Settings.setToken(responseLoginParams.getData().getToken());
					// 保存userId
					Settings.setUserId(responseLoginParams.getData().getUser_id());
					// Runs only after all three values are saved, so the previous screen sees the
					// user as logged in once it resumes.
					finish();
				}

			}
		}

		// Adds nothing beyond the base handler's failure handling.
		@Override
		public void onHttpFailure(Message m) {
			super.onHttpFailure(m);
		}

	};

	// 设置布局
	@Override
	public void initContentView() {
		setContentView(R.layout.activity_login);
		// Registers the screen in MyApplication's activity list.
		MyApplication.getInstance().addActivity(this);
	}

	// 取得控件
	@Override
	public void initView() {
		iv_login_exit = (ImageView) findViewById(R.id.iv_login_exit);
		tv_login_title = (TextView) findViewById(R.id.tv_login_title);
		tv_login_regist = (TextView) findViewById(R.id.tv_login_regist);
		et_login_tel = (EditText) findViewById(R.id.et_login_tel);
		et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
		pb_progress_bar1 = (ProgressBar) findViewById(R.id.pb_progress_bar1);
		pb_progress_bar2 = (ProgressBar) findViewById(R.id.pb_progress_bar2);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_login_getpwd = (TextView) findViewById(R.id.tv_login_getpwd);
	}

	// 设置监听器
	@Override
	public void initListener() {
		// 注册editchange事件
		getEditaddchange(et_login_tel);
		// Both fields get the same watcher and the same touch-to-clear behaviour, each bound to
		// its own EditText.
		getEditaddchange(et_login_pwd);
		// 注册edittouch事件
		getOnTouch(et_login_tel);
		getOnTouch(et_login_pwd);

		// 注册onclick事件
		tv_login_getpwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_login_regist.setOnClickListener(this);
		iv_login_exit.setOnClickListener(this);

		// 设置EditText获取焦点事件
		et_login_tel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// hasFocus表示是否获取焦点
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus starts mRunnable from the bar's current value; losing focus resets
				// it to 0 and removes the pending callback, so the next focus fills it again from
				// empty.
				if (hasFocus) {
					// 获取焦点
					// 先让百分比进度条走完
					mHandler.post(mRunnable);
					// 获取EditText值,判断显不显示关闭按钮
					if (!et_login_tel.getText().toString().equals("")) {
						// 给EditText加入要显示的图标
						Drawable drawable = getResources().getDrawable(
								R.drawable.icon_close);
						// setCompoundDrawables draws a drawable at the bounds already set on it,
						// so without setBounds the icon would not show at its natural size.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						// 显示右边的图标
						et_login_tel.setCompoundDrawables(null, null,
								drawable, null);
					}
				} else {
					// 失去焦点
					// 设置百分比进度条为0
					pb_progress_bar1.setProgress(0);
					// 停止进度条的动作
					mHandler.removeCallbacks(mRunnable);
					// 隐藏右边的图标
					et_login_tel.setCompoundDrawables(null, null, null, null);

				}
			}
		});
		// 设置EditText获取焦点事件
		et_login_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// hasFocus表示是否获取焦点
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same focus handling as the phone field, but it drives pb_progress_bar2 through
				// mRunnable1.
				if (hasFocus) {
					// 获取焦点
					// 先让百分比进度条走完
					mHandler.post(mRunnable1);
					// 获取EditText值,判断显不显示关闭按钮
					if (!et_login_pwd.getText().toString().equals("")) {
						// 给EditText加入要显示的图标
						Drawable drawable = getResources().getDrawable(
								R.drawable.icon_close);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						// 显示右边的图标
						et_login_pwd.setCompoundDrawables(null, null, drawable,
								null);
					}
				} else {
					// 失去焦点
					// 设置百分比进度条为0
					pb_progress_bar2.setProgress(0);
					// 停止进度条的动作
					mHandler.removeCallbacks(mRunnable1);
					// 隐藏右边的图标
					et_login_pwd.setCompoundDrawables(null, null, null, null);

				}
			}
		});

	}

	// 注册EditChange事件
	/*
	 * 这段代码实现了TextWatcher接口里的三个方法，
	 * onTextChanged(CharSequence s,int start ,int before,int count)当编辑框中的字符发生改变时触发
	 * beforeTextChanged(CharSequence s,int start,int count,int after)在编辑框当中的字符发生改变前触发
	 * afterTextChanged(Editable
	 * s)而afterTextChanged方法则是当编辑框当中的字符发生改变后触发
	 */
	public void getEditaddchange(final EditText editText) {
		// 设置addTextChangedListener
		editText.addTextChangedListener(new TextWatcher() {

			// Only afterTextChanged does any work; these two callbacks are empty.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 当文本框变化时,登录按钮颜色也会变化
				if (!s.toString().equals("")) {
					// Each watcher looks only at its own field, so typing into either field turns
					// the button to shape_logined even while the other field is still empty.
					btn_login.setBackgroundResource(R.drawable.shape_logined);
					// 显示叉叉按钮
					Drawable drawable = getResources().getDrawable(
							R.drawable.icon_close);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					// 显示右边的图标
					editText.setCompoundDrawables(null, null, drawable, null);

				} else {
					// Emptying a field restores the plain button style and removes that field's
					// clear icon.
					btn_login.setBackgroundResource(R.drawable.shape_login);
					editText.setCompoundDrawables(null, null, null, null);
				}
			}
		});
	}

	// 注册TouchListener事件,点击右边的叉叉图标时清空输入
	public void getOnTouch(final EditText editText) {
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Index 2 of getCompoundDrawables is the right-hand drawable, which is null
				// whenever the field shows no clear icon.
				Drawable drawable = editText.getCompoundDrawables()[2];
				// A release counts as a tap on the icon when it falls in the right strip. For
				// example, with width 600, right padding 20 and icon width 40, any x above 540
				// clears the field.
				if (drawable != null
						&& event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() > editText.getWidth()
								- editText.getPaddingRight()
								- drawable.getIntrinsicWidth()) {
					editText.setText("");
				}
				// Returning false lets the EditText still handle the touch itself, so focus and
				// cursor placement keep working.
				return false;
			}
		});
	}

	// 进度条线程1
	private Runnable mRunnable = new Runnable() {
		// Adds 1 and reposts itself every 10 ms until the bar reaches 100, so a fill from 0 takes
		// about 100 × 10 ms ≈ 1 s on the main thread.
		public void run() {
			// 下面代码用于显示,进度条每次走一格,走到100为止
			if (pb_progress_bar1.getProgress() < 100) {
				// 不断的改动ProgressBar的进度
				pb_progress_bar1.setProgress(pb_progress_bar1.getProgress() + 1);
				mHandler.postDelayed(this, 10); // 10毫秒后进度条再走一次,不阻塞主线程
			}
		}
	};
	// 进度条线程2
	private Runnable mRunnable1 = new Runnable() {
		// Same stepping as mRunnable but every 2 ms, so a fill from 0 takes about 200 ms.
		public void run() {
			// 下面代码用于显示,进度条每次走一格,走到100为止
			if (pb_progress_bar2.getProgress() < 100) {
				// 不断的改动ProgressBar的进度
				pb_progress_bar2.setProgress(pb_progress_bar2.getProgress() + 1);
				mHandler.postDelayed(this, 2); // 2毫秒后进度条再走一次,不阻塞主线程
			}
		}
	};

	// 初始化控件数据
	@Override
	public void initData() {
		// 隐藏EditText里的清除图标
		et_login_tel.setCompoundDrawables(null, null, null, null);
		// The fields start without clear icons; the watchers and focus listeners add them once
		// there is text.
		et_login_pwd.setCompoundDrawables(null, null, null, null);

	}

	/*
	 * 登录获取token方法 useraccount：用户名 password:密码
	 */
	public void dologin(String useraccount, String password) {
		// 登录参数
		HashMap<String, String> map = new HashMap<String, String>();
		// These keys are the credentials map; the device fields go into a separate map and are
		// encrypted separately.
		map.put("phone_number", useraccount);// phone_number,手机号
		map.put("password", password);// password，密码
		// 设备参数
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("c_id", Settings.getClientId());
		// The literal "2" is sent as mobile_type together with the client id held in Settings.
		map1.put("mobile_type", "2");
		// StringUtil.sortlSignstr turns each map into one string, and getBytes encodes it with the
		// platform default charset before encryption.
		String msgsign = StringUtil.sortlSignstr(map);
		String msgsignSend = StringUtil.sortlSignstr(map1);
		byte[] datasend = msgsignSend.getBytes();
		byte[] data = msgsign.getBytes();
		// 参数经RSA公钥加密后Base64编码,再发送请求
		try {
			// msgSign内容RSA加密后Base64编码
			byte[] encodedData = RSAUtils.encryptByPublicKey(data,
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDO9r1FKk292FNKXuuHCOx1ljkEgQDtva0a29Y5R7FoJ5a7VAh9gjlamEvz7lg3UqokgfsUhVM3C9eQRWiDZ7aWxeby3xw9vozudKtveZMwadhRqJRxcpRhZlCGy05YvI4vt1IukGubQaw0kGWh079Ct36aG4SmMnqi1mu0fzOtLwIDAQAB");
			// Base64 output can contain '+', '/' and '=', which a query string would alter, so it
			// is URL-encoded as UTF-8 before being appended.
			String request_data = URLEncoder.encode(
					Base64Utils.encode(encodedData), "utf-8");
			// msgSignSend内容RSA加密后Base64编码
			byte[] encodedData1 = RSAUtils.encryptByPublicKey(datasend,
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDO9r1FKk292FNKXuuHCOx1ljkEgQDtva0a29Y5R7FoJ5a7VAh9gjlamEvz7lg3UqokgfsUhVM3C9eQRWiDZ7aWxeby3xw9vozudKtveZMwadhRqJRxcpRhZlCGy05YvI4vt1IukGubQaw0kGWh079Ct36aG4SmMnqi1mu0fzOtLwIDAQAB");
			String request_data_two = URLEncoder.encode(
					Base64Utils.encode(encodedData1), "utf-8");
			// The handler receives the base address and a suffix that carries request_data and
			// then request_data_two as query parameters.
			loginhandler
					.getHttpsResponse(this, "https://app.example/Consumer/Index/appLogin?request_data=",
							request_data+"&request_data_two="+request_data_two);
		} catch (Exception e) {
			// Any failure in encryption or encoding is only printed, so no request is sent and the
			// user sees nothing.
			e.printStackTrace();
		}

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// The intent is built for every click but is started only by the register and
		// recover-password branches.
		Intent intent = new Intent(getApplicationContext(),WebViewActivity.class);
		switch (v.getId()) {
		case R.id.iv_login_exit:
			// 退出
			finish();
			break;
		case R.id.tv_login_regist:
			// 注册
			intent.putExtra("url", "https://app.example/Consumer_html/register.html?name=1");
			intent.putExtra("title", "注册");
			startActivity(intent);
			break;
		// The phone is checked before the password, so only one toast shows at a time; dologin
		// runs only when both are non-empty.
		case R.id.btn_login:
			// 登录
			if (StringUtil.isEmpty(et_login_tel.getText().toString())) {
				ToastUtil.showShort(getApplicationContext(), "登录账号不能为空");
			} else if (StringUtil.isEmpty(et_login_pwd.getText().toString())) {
				ToastUtil.showShort(getApplicationContext(), "登录密码不能为空");
			} else {
				//点击登录按钮,开始登录
				dologin(et_login_tel.getText().toString(),
						et_login_pwd.getText().toString());
			}
			break;
		// Opens the recover-password page in WebViewActivity with its title.
		case R.id.tv_login_getpwd:
			// 找回密码
			intent.putExtra("url","https://app.example/Consumer_html/forget.html");
			intent.putExtra("title", "找回密码");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
