/*
 * Shows the balance page in a WebView inside a fragment and lets that page start a withdrawal.
 * initData loads the page with the session token and exposes a JavaScript bridge named myObj. When
 * the page calls dowithdraw with an amount, a password dialog opens on the UI thread. Confirming
 * it sends the amount and password to the server in one encrypted request_data parameter. A
 * success reply reloads the same page with the token; any other reply is toasted. The top back
 * button steps back through WebView history and is shown only when there is history to return to.
 */
package com.vellarex.huahui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.vellarex.huahui.R;
import com.vellarex.huahui.bean.BaseFragment;
import com.vellarex.huahui.bean.BaseReturnInfo;
import com.vellarex.huahui.common.Settings;
import com.vellarex.huahui.https.HttpClient;
import com.vellarex.huahui.https.MyJsonHttpResponseHandler;
import com.vellarex.huahui.utils.Base64Utils;
import com.vellarex.huahui.utils.RSAUtils;
import com.vellarex.huahui.utils.StringUtil;
import com.vellarex.huahui.utils.ToastUtil;
import com.vellarex.huahui.views.PasswordInputView;
import com.vellarex.huahui.webview.PullToRefreshWebView;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Although it is named as an Activity, this is a BaseFragment, so every call on the host goes
 * through getActivity().
 */
public class MylipActivity extends BaseFragment implements View.OnClickListener{
    Button btn_back;
    TextView tv_fp_title;
    WebView webView;
    PullToRefreshWebView mPullRefreshWebView;
    /**
     * Created in initData and dismissed by the chrome client once progress reaches 100; until
     * initData runs it is null.
     */
    ProgressDialog myDialog = null;
    @Override
    public int initContentView() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView(View view) {
        btn_back=(Button)view.findViewById(R.id.btn_back);
        tv_fp_title=(TextView)view.findViewById(R.id.tv_top_text);
        tv_fp_title.setText("余额");
        mPullRefreshWebView=(PullToRefreshWebView) view.findViewById(R.id.webview);
        webView=mPullRefreshWebView.getRefreshableView();
        // Pull-to-refresh is switched off, so the wrapper only supplies the inner WebView held in
        // webView.
        mPullRefreshWebView.setPullToRefreshEnabled(false);

    }

    @Override
    public void initListener() {
        btn_back.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The page script needs JavaScript on to call the myObj bridge methods at all.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The token goes into the query string as is, and the same URL is used again for the
        // reload after a successful withdrawal.
        webView.loadUrl("https://mall.example/Mall_html/Mylip.html?token="+ Settings.getToken());
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "myObj");
        myDialog=ProgressDialog.show(getContext(),"","正在加载..",true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // html加载完成之后，去掉加载条
                if (progress == 100) {
                    // This runs after every page load, not just the first, so the back button
                    // follows the current history: it is hidden on the first page and shown after
                    // a link has been followed.
                    myDialog.dismiss();
                    if (webView.canGoBack()){
                        btn_back.setVisibility(View.VISIBLE);
                    }else {
                        btn_back.setVisibility(View.GONE);
                    }

                }
            }

        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Because true is returned below, the WebView never loads a URL by itself here,
                // and each scheme is handled explicitly; tel: links go to the system handler via
                // ACTION_VIEW.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);

                } else if (url.startsWith("http:") || url.startsWith("https:") ) {
                    Uri uri = Uri.parse(url);
                    // Only https links to the mall host stay in this WebView; plain http or any
                    // other host opens in an outside app, and schemes that are neither tel nor
                    // http(s) are simply dropped.
                    if ("https".equalsIgnoreCase(uri.getScheme())
                            && "mall.example".equalsIgnoreCase(uri.getHost())) {
                        view.loadUrl(url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }

                }
                return true;
            }



        });
    }
    final class MyJavaScriptInterface {

        // js通过 myObj.dofinish() 的形式来调用这个方法。
        @JavascriptInterface
        public void dofinish() {
            // Closes the whole host activity, not just this fragment.
            getActivity().finish();
        }
        /**
         * The amount string is passed on exactly as the page gives it, and it becomes the amount
         * field of the withdrawal request.
         */
        @JavascriptInterface
        public void dowithdraw(final String money) {
            // js在桥接线程上调用,弹窗要在主线程创建
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    passwordDialog(money);
                }
            });

        }
        @JavascriptInterface
        public void doStartLogin() {
            // Opens LoginActivity on top without finishing this screen.
            Intent intent = new Intent(getActivity(),LoginActivity.class);
            startActivity(intent);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // With no history the click does nothing; onProgressChanged normally hides the
                // button in that case.
                if (webView.canGoBack()) {
                    webView.goBack();
                }

                break;

        }
    }
    //弹窗
    public  void passwordDialog(final String money) {
        // Has to run on the UI thread, which is why dowithdraw posts here through runOnUiThread;
        // money is only carried through to doWithraw.
        final Dialog dialog = new Dialog(getActivity(), R.style.loadingDialogStyle);
        View view = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_pwd, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        //获取屏幕信息
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.mystyle);
        dialog.show();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The size is set after show: width is 80% of the display width, so 1080 px gives
        // (int)(1080 * 0.8) = 864 px, and the height wraps the content.
        lp.width = (int)(d.getWidth() * 0.8); //宽度为屏幕的80%
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度设置为内容的高度
        window.setAttributes(lp);
        final PasswordInputView passwordInputView=(PasswordInputView)view.findViewById(R.id.passwordInputView);
        TextView tv_exit=(TextView)view.findViewById(R.id.tv_exit);
        tv_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_exit_ok=(Button)view.findViewById(R.id.btn_exit_ok);
        btn_exit_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes as soon as the request is started, without waiting for the
                // reply; the outcome shows up later as a page reload or a toast.
                doWithraw(money,passwordInputView.getText().toString());
                dialog.dismiss();
            }
        });
    }
    //提现
    public void doWithraw(String amount,String pay_password){
        // Token, amount and password are packed into one string by StringUtil.sortlSignstr, and
        // its bytes are encrypted with the inline public key. The result is then Base64- and
        // URL-encoded and sent as request_data.
        RequestParams params = new RequestParams();
        HashMap<String, String> map = new HashMap<>();
        map.put("token",Settings.getToken());
        map.put("amount",amount);
        map.put("pay_password",pay_password);
        String data=StringUtil.sortlSignstr(map);
        // getBytes uses the platform default charset here.
        byte[] dataBytes= data.getBytes();
        // RSA公钥加密数据
        byte[] encodedData = null;
        try {
            encodedData = RSAUtils
                    .encryptByPublicKey(dataBytes, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDO9r1FKk292FNKXuuHCOx1ljkEgQDtva0a29Y5R7FoJ5a7VAh9gjlamEvz7lg3UqokgfsUhVM3C9eQRWiDZ7aWxeby3xw9vozudKtveZMwadhRqJRxcpRhZlCGy05YvI4vt1IukGubQaw0kGWh079Ct36aG4SmMnqi1mu0fzOtLwIDAQAB");
            String request_data= URLEncoder.encode(Base64Utils.encode(encodedData), "utf-8");
            params.put("request_data", request_data);

        }catch (Exception e) {
            // On any encryption or encoding exception only the stack trace is printed; params then
            // holds no request_data and the request below is still sent.
            e.printStackTrace();

        }
        //申请去出
        HttpClient.get("https://mall.example/Consumer/GetCash/getRegisterStatus", params, new MyJsonHttpResponseHandler<BaseReturnInfo>(getActivity()) {

            @Override
            public void onSuccess(BaseReturnInfo result) {
                if (result.error_code.equals("000000")){
                   // A success code reloads the balance page with the current token so it shows
                   // the new state; any other code shows the server's message instead.
                   webView.loadUrl("https://mall.example/Mall_html/Mylip.html?token="+ Settings.getToken());
                }else {
                    ToastUtil.showShort(getActivity(),result.message);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.showShort(getActivity(), "服务器返回失败");
            }
        });

    }
}
