/*
 * Collects an ID card number and a bank card number, signs them together with the logged-in phone
 * number, then encrypts and encodes the result and sends it through checkInhandler. The screen
 * closes only when the reply has code 000000 and a phone-number signature that matches one
 * computed locally. initListener uses btn_back, btn_ok and et_pay_idcard, so initView must run
 * before it. The ID field's watcher only recolours the OK button; clicking it sends the request
 * whatever the fields hold.
 */
package com.vellarex.huahui.activity;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.vellarex.huahui.R;
import com.vellarex.huahui.bean.ResponseLoginParams;
import com.vellarex.huahui.common.BaseActivity;
import com.vellarex.huahui.common.Settings;
import com.vellarex.huahui.https.HttpsHandler;
import com.vellarex.huahui.utils.Base64Utils;
import com.vellarex.huahui.utils.RSAUtils;
import com.vellarex.huahui.utils.StringUtil;
import com.vellarex.huahui.utils.ToastUtil;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 忘记支付密码验证
 */
public class ForgetPayPassActivity extends BaseActivity implements View.OnClickListener{

	//顶部控件
	Button btn_back;//返回按钮
	TextView tv_fp_title;//标题显示
	
	EditText et_pay_idcard,et_pay_cardno;//身份证号码；银行卡号码
	Button btn_ok;//验证按钮；
	//卡验证处理接口
	private HttpsHandler checkInhandler = new HttpsHandler(){
		@Override
		public void onHttpSuccess(Message msg){
			super.onHttpSuccess(msg);
			ResponseLoginParams response = new Gson().fromJson(msg.obj.toString(), ResponseLoginParams.class);
			if(response.error_code.equals("000000")){
				//验签
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("phone_number",response.getData().getPhone_number());
				// Recomputes the signature from the returned phone_number alone with
				// StringUtil.sortlMD5str and compares it with the sign field of the reply's data.
				String sign = StringUtil.sortlMD5str(map);
				if(sign.equals(response.getData().getSign())){
					// Finishing is the only outcome of a matching signature; nothing is passed
					// back to the calling screen.
					finish();
				}else{
					//验签失败
					ToastUtil.showShort(getApplicationContext(), "验签失败");
				}
			}
		}
		@Override
		public void onHttpFailure(Message msg){
			super.onHttpFailure(msg);
		}
	};
	
	@Override
	public void initContentView() {
		setContentView(R.layout.activity_forget_paypass);
	}
	@Override
	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back); 
		btn_back.setVisibility(View.VISIBLE);
		tv_fp_title = (TextView) findViewById(R.id.tv_top_text); 
		tv_fp_title.setText("忘记支付密码");
		
		
		et_pay_idcard = (EditText) findViewById(R.id.et_pay_idcard);
		et_pay_cardno = (EditText) findViewById(R.id.et_pay_cardno);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		
	}
	@Override
	public void initListener() {
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		
		et_pay_idcard.addTextChangedListener(new TextWatcher() {  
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
		       // Non-empty ID text switches the button to shape_logined, and empty text switches
		       // it back to shape_login. The card number field has no watcher, so it does not
		       // affect the button's look.
		       if(!s.toString().equals("")){
		    	   btn_ok.setBackgroundResource(R.drawable.shape_logined);   
		       }else{
		    	   btn_ok.setBackgroundResource(R.drawable.shape_login);
		       }
		        
		    }  
		    
		}); 
	}
	@Override
	public void initData() {
	}
	/**
	 * 执行验证身份证信息和银行卡信息
	 * @param card_id  身份证号
	 * @param bank_card_id 银行卡号码
	 * @param phone_number 手机号码
	 */
	public void doCheckinfo(String card_id,String bank_card_id,String phone_number){
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("card_id", card_id);
		map.put("bank_card_id", bank_card_id);
		map.put("phone_number",phone_number);
		// The three values are combined with StringUtil.sortlSignstr before encryption, so the
		// request carries one parameter rather than separate fields.
		String sign = StringUtil.sortlSignstr(map);
		byte[] byte1 = sign.getBytes();
		
		try {
			// The string's bytes are encrypted with RSAUtils.encryptByPublicKey using the embedded
			// Base64 public key text.
			byte[] byte2 = RSAUtils.encryptByPublicKey(byte1, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDO9r1FKk292FNKXuuHCOx1ljkEgQDtva0a29Y5R7FoJ5a7VAh9gjlamEvz7lg3UqokgfsUhVM3C9eQRWiDZ7aWxeby3xw9vozudKtveZMwadhRqJRxcpRhZlCGy05YvI4vt1IukGubQaw0kGWh079Ct36aG4SmMnqi1mu0fzOtLwIDAQAB");
			String enstr = Base64Utils.encode(byte2); 
			// Base64 output can contain plus, slash and equals signs, which have special meaning
			// in a query string, so the text is URL-encoded as UTF-8 before sending.
			String request_data = URLEncoder.encode(enstr,"utf-8");
			// The handler receives the base URL ending in request_data= and the encoded value as
			// separate arguments.
			checkInhandler.getHttpsResponse(ForgetPayPassActivity.this, "https://huawang.example/Consumer/Index/appLogin?request_data=", request_data);
		} catch (Exception e) {
			// If encryption or encoding throws, the trace is printed and no request is made, so
			// the click produces no visible response.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			// The phone number is not typed on this screen; it comes from Settings.getLoginUser().
			doCheckinfo(et_pay_idcard.getText().toString(), et_pay_cardno.getText().toString(), Settings.getLoginUser());
			break;

		default:
			break;
		}
		
	}

}
