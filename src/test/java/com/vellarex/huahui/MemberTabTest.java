/*
 * Robolectric tests of the member tab. After logging in against a fresh StandInServer, checking
 * tab_vip shows the VipActivity fragment, whose WebView loads the Mylip page with the stored
 * token. The tests drive that WebView's client and its JavaScript object myObj directly, then
 * check the started intents, the withdrawal dialog and the requests the server saw.
 */
package com.vellarex.huahui;

import static com.vellarex.huahui.BackendJobsTest.PHONE;
import static com.vellarex.huahui.Robo.logIn;
import static com.vellarex.huahui.Robo.started;
import static com.vellarex.huahui.Robo.until;
import static com.vellarex.huahui.Robo.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vellarex.huahui.activity.LoginActivity;
import com.vellarex.huahui.activity.MainActivity;
import com.vellarex.huahui.activity.VipActivity;
import com.vellarex.huahui.common.Settings;
import com.vellarex.huahui.standin.StandInServer;
import com.vellarex.huahui.webview.PullToRefreshWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

/** The 会员 tab: the member page, its links, its JavaScript object and the withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class MemberTabTest {
    private StandInServer server;
    private MainActivity main;
    private WebView web;
    private String mylip;
    /**
     * Set on a bridge thread when the invoked method throws, then rethrown on the test thread.
     */
    private Throwable bridgeError;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        main = Robo.main();
    }

    @After
    public void stop() {
        server.close();
    }

    private void openMemberTab() throws Exception {
        logIn(PHONE, "secret");
        ((RadioButton) main.findViewById(R.id.tab_vip)).setChecked(true);
        ShadowLooper.idleMainLooper();
        web = ((PullToRefreshWebView) main.findViewById(R.id.webview)).getRefreshableView();
        // The member page url the tab is expected to load; it depends on the token that logIn
        // stored.
        mylip = "https://mall.example/Mall_html/Mylip.html?token=" + Settings.getToken();
    }

    /** Calls a method of the page's myObj on another thread, as the web view's bridge does. */
    private void js(String method, Object... args) throws Exception {
        // Each declared method with this name runs on its own thread, and the test joins that
        // thread, so the call has finished before any error is checked; work it posted to the main
        // thread runs at the final idle.
        Object myObj = shadowOf(web).getJavascriptInterface("myObj");
        for (Method m : myObj.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                Thread bridge = new Thread(() -> {
                    try {
                        m.invoke(myObj, args);
                    } catch (ReflectiveOperationException e) {
                        // getCause unwraps the InvocationTargetException to the exception the
                        // method itself threw.
                        bridgeError = e.getCause();
                    }
                });
                bridge.start();
                bridge.join();
            }
        }
        if (bridgeError != null) throw new AssertionError(bridgeError);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void memberTabShowsTheMemberPage() throws Exception {
        ((RadioButton) main.findViewById(R.id.tab_vip)).setChecked(true);
        // Before login, the tab opens LoginActivity and falls back to home.
        ShadowLooper.idleMainLooper();
        started(main, LoginActivity.class);
        assertTrue(((RadioButton) main.findViewById(R.id.tab_index)).isChecked());

        openMemberTab();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof VipActivity);
        // The shared title bar must read 余额 and be visible on this tab.
        assertEquals("余额", ((TextView) main.findViewById(R.id.tv_top_text)).getText().toString());
        assertTrue(main.findViewById(R.id.tv_top_text).isShown());
        assertEquals(mylip, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageLinksAndBackButton() throws Exception {
        openMemberTab();
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // Calling the client directly: a tel: link starts an ACTION_VIEW intent, an https page
        // loads inside the WebView without starting anything, and an http link is handed to
        // another activity.
        client.shouldOverrideUrlLoading(web, "tel:4008000000");
        Intent tel = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:4008000000", tel.getDataString());
        client.shouldOverrideUrlLoading(web, "https://mall.example/Mall_html/detail.html");
        assertEquals("https://mall.example/Mall_html/detail.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        client.shouldOverrideUrlLoading(web, "http://mall.example/Mall_html/detail.html");
        assertEquals("http://mall.example/Mall_html/detail.html", shadowOf(main).getNextStartedActivity().getDataString());

        // Two history entries let the WebView go back, so the title bar's back button must go back
        // exactly once instead of closing.
        shadowOf(web).pushEntryToHistory(mylip);
        shadowOf(web).pushEntryToHistory("https://mall.example/Mall_html/detail.html");
        main.findViewById(R.id.btn_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void javaScriptObjectOpensDialogLoginAndFinishes() throws Exception {
        openMemberTab();
        // dowithdraw opens the password dialog, tv_exit closes it, doStartLogin opens
        // LoginActivity and dofinish finishes the main screen.
        js("dowithdraw", "100");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.tv_exit).performClick();
        assertFalse(d.isShowing());
        js("doStartLogin");
        started(main, LoginActivity.class);
        js("dofinish");
        assertTrue(main.isFinishing());
    }

    @Test
    public void withdrawalReloadsThePageOrSaysTheServerFailed() throws Exception {
        openMemberTab();
        // Moving to another page first makes the later reload of the member page observable.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mall.example/Mall_html/other.html");
        js("dowithdraw", "100");
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.passwordInputView)).setText("123456");
        // Confirming the six-digit password closes the dialog and sends the register-status
        // request; on success the WebView loads the member page again.
        d.findViewById(R.id.btn_exit_ok).performClick();
        assertFalse(d.isShowing());
        until(() -> mylip.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(mylip, shadowOf(web).getLastLoadedUrl());
        assertTrue(server.seen.get(server.seen.size() - 1).startsWith("/Consumer/GetCash/getRegisterStatus?request_data="));

        // With the server closed, the same withdrawal is expected to end in the server-failure
        // toast.
        server.close();
        js("dowithdraw", "100");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        untilToast("服务器返回失败");
    }
}
