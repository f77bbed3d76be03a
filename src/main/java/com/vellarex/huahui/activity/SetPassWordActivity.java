/*
 * Sets a new payment password, reusing the activity_setpass layout also used by PassWordActivity,
 * with two labels replaced in initData. When the input reaches six characters, the user id and
 * password are packed with StringUtil.sortlSignstr and encrypted with the inline public key. The
 * result is Base64- and URL-encoded and sent to the setPayPassword endpoint through setPayhandler.
 * A success reply is accepted only if its sign matches StringUtil.sortlMD5str over the returned
 * user_id. In that case a success toast is shown and the screen finishes.
 */
package com.vellarex.huahui.activity;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.vellarex.huahui.views.PasswordInputView;

import java.net.URLEncoder;
import java.util.HashMap;

public class SetPassWordActivity extends BaseActivity implements View.OnClickListener{
    PasswordInputView passwordInputView = null;
    TextView tv_pass_cancel;
    TextView tv_ss,tv_sss;
    @Override
    public void initContentView() {
        setContentView(R.layout.activity_setpass);
    }

    @Override
    public void initView() {
        tv_pass_cancel=(TextView)findViewById(R.id.tv_pass_cancel);
        passwordInputView = (PasswordInputView) findViewById(R.id.passwordInputView);
        tv_ss=(TextView)findViewById(R.id.tv_ss);
        tv_sss=(TextView)findViewById(R.id.tv_sss);
    }

    @Override
    public void initListener() {
        tv_pass_cancel.setOnClickListener(this);
        passwordInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each time the input length becomes exactly 6, a set request is sent; retyping
                // the last digit sends it again.
                if (s.toString().length() == 6){
                    doSetPayPwd(Settings.getUserId(),s.toString());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    @Override
    public void initData() {
        // These texts are set only here, which is what tells this screen apart from
        // PassWordActivity on the shared layout.
        tv_ss.setText("密码不能为连续，重复数字");
        tv_sss.setText("设置6位数字支付密码");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {

            case R.id.tv_pass_cancel:
                finish();
                break;
        }
    }
    public void doSetPayPwd(String user_id,String pay_password){
        RequestParams params = new RequestParams();
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id",user_id);
        // The new password goes under the key pay_pwd, unlike the pay_password key used by the
        // check request in PassWordActivity.
        map.put("pay_pwd",pay_password);
        String data= StringUtil.sortlSignstr(map);
        byte[] dataBytes= data.getBytes();
        // RSA公钥加密数据
        byte[] encodedData = null;
        try {
            encodedData = RSAUtils
                    .encryptByPublicKey(dataBytes, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDO9r1FKk292FNKXuuHCOx1ljkEgQDtva0a29Y5R7FoJ5a7VAh9gjlamEvz7lg3UqokgfsUhVM3C9eQRWiDZ7aWxeby3xw9vozudKtveZMwadhRqJRxcpRhZlCGy05YvI4vt1IukGubQaw0kGWh079Ct36aG4SmMnqi1mu0fzOtLwIDAQAB");
            String request_data= URLEncoder.encode(Base64Utils.encode(encodedData), "utf-8");

            // If encryption or encoding throws, only the stack trace is printed and no request is
            // sent.
            setPayhandler.getHttpsResponse(SetPassWordActivity.this,"https://mall.example/Consumer/index/setPayPassword?request_data=",request_data);


        }catch (Exception e) {
            e.printStackTrace();

        }
    }
    private HttpsHandler setPayhandler = new HttpsHandler(){

        @Override
        public void onHttpSuccess(Message msg) {

            super.onHttpSuccess(msg);
            Gson gson = new Gson();
            ResponseLoginParams response = gson.fromJson(msg.obj.toString(),ResponseLoginParams.class);
            // Other error codes are ignored by this handler, and the typed input stays as it is.
            if (response.error_code.equals("000000")){
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", response.getData().getUser_id());
                String sign = StringUtil.sortlMD5str(map);
                // The sign covers only the returned user_id; a mismatch shows a failure toast and
                // keeps the screen open.
                if (!sign.equals(response.getData().getSign())) {
                    ToastUtil.showShort(getApplicationContext(), "验签失败");
                }else {
                    ToastUtil.showShort(getApplicationContext(), "密码设置成功");
                    // When this screen was opened from PassWordActivity, that screen has already
                    // finished itself, so closing here goes back to the screen before it.
                    finish();
                }
            }
        }

        @Override
        public void onHttpFailure(Message msg) {

            super.onHttpFailure(msg);

        }

    };

}
