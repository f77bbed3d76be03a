/*
 * Robolectric tests of login and of the home-screen actions that call the server. Each test runs
 * against a fresh StandInServer, started before it and closed after it, whose seen list the
 * assertions read as the request paths received, in order. The tests check toasts, started screens
 * and what Settings holds after login, and use reflection to reach a private handler field.
 * Replies come after the triggering call returns, so the tests wait with until and untilToast
 * instead of asserting at once.
 */
package com.vellarex.huahui;

import static com.vellarex.huahui.Robo.logIn;
import static com.vellarex.huahui.Robo.main;
import static com.vellarex.huahui.Robo.started;
import static com.vellarex.huahui.Robo.startedPage;
import static com.vellarex.huahui.Robo.until;
import static com.vellarex.huahui.Robo.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.vellarex.huahui.activity.LoginActivity;
import com.vellarex.huahui.activity.MainActivity;
import com.vellarex.huahui.activity.SaomaActivity;
import com.vellarex.huahui.activity.WebViewActivity;
import com.vellarex.huahui.common.Settings;
import com.vellarex.huahui.https.HttpsHandler;
import com.vellarex.huahui.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** Login and the home jobs that call the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
    /**
     * The phone number StandInServer accepts; MemberTabTest imports it too.
     */
    static final String PHONE = StandInServer.PHONE;
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * is not found and NoSuchFieldException is thrown.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Taps a view as a user would, past the scan button's guard against double taps. */
    private static void tap(Activity a, int id) throws InterruptedException {
        // The sleep is real time, so every tap adds about half a second to the test; idling the
        // main looper afterwards runs the work the click posted.
        Thread.sleep(510);
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void untilStarted(Activity a) throws InterruptedException {
        // peekNextStartedActivity leaves the intent in place, so started or startedPage can still
        // read it after the wait.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
    }

    @Test
    public void loginChecksItsFieldsThenSignsIn() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(a, R.id.btn_login);
        untilToast("登录账号不能为空");
        ((EditText) a.findViewById(R.id.et_login_tel)).setText(PHONE);
        tap(a, R.id.btn_login);
        untilToast("登录密码不能为空");
        // Neither rejected attempt sent anything to the server.
        assertTrue(server.seen.isEmpty());

        logIn(PHONE, "secret");
        assertEquals(PHONE, Settings.getLoginUser());
        assertEquals(StandInServer.USER_ID, Settings.getUserId());
        assertFalse(Settings.getToken().isEmpty());
        // The first request is the login call, with non-empty request_data and request_data_two
        // query parameters in that order; the message argument prints the actual path when the
        // match fails.
        assertTrue(server.seen.get(0), server.seen.get(0).matches(
                "/Consumer/Index/appLogin\\?request_data=[^&]+&request_data_two=.+"));
    }

    @Test
    public void loginFailureReplyIsToasted() throws Exception {
        // Sends the login request through the activity's own private loginhandler with an empty
        // body; the reply is expected to be toasted as an error, with the screen left open and no
        // token stored.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((HttpsHandler) field(a, "loginhandler")).getHttpsResponse(a, "https://app.example/Consumer/Index/appLogin", "");
        untilToast("参数错误");
        assertFalse(a.isFinishing());
        assertEquals("", Settings.getToken());
    }

    @Test
    public void scanButtonNeedsLoginAndALiveToken() throws Exception {
        MainActivity a = main();
        // Without a token the scan image opens LoginActivity and sends nothing.
        tap(a, R.id.iv_home_bg);
        started(a, LoginActivity.class);

        logIn(PHONE, "secret");
        tap(a, R.id.iv_home_bg);
        untilStarted(a);
        started(a, SaomaActivity.class);
        // Index 1 is the request after the login call: the QR-code request, carrying the current
        // token as a query parameter.
        assertEquals("/Consumer/QrUnion/applyQrCode?token=" + Settings.getToken(), server.seen.get(1));

        // With a token the server rejects, the same tap shows the login-expired toast and opens
        // the bank-card page, whose url embeds a JSON object holding that token.
        Settings.setToken("stale");
        tap(a, R.id.iv_home_bg);
        untilStarted(a);
        untilToast("登录已失效");
        startedPage(a, WebViewActivity.class, "绑定银行卡",
                "https://app.example/Mall_html/fill.html?bankCard={\"name\":\"bankCard\",\"token\":\"stale\"}");
    }

    @Test
    public void openShopShowsTheApplyPageOrTheList() throws Exception {
        MainActivity a = main();
        tap(a, R.id.ll_openshop);
        started(a, LoginActivity.class);

        logIn(PHONE, "secret");
        // With no shops recorded for the user, the list request leads to the apply page.
        tap(a, R.id.ll_openshop);
        untilStarted(a);
        startedPage(a, WebViewActivity.class, "开店申请",
                "https://huawang.example/Consumer_html/apply.html?uid=" + StandInServer.USER_ID);
        // The shop-list request identifies the user by uid, not by token.
        assertEquals("/Business/OpenShop/webShopList?uid=" + StandInServer.USER_ID, server.seen.get(1));

        // Once the server holds a shop for this user, the same tap opens the application list
        // instead.
        server.addShop(StandInServer.USER_ID, "小店");
        tap(a, R.id.ll_openshop);
        untilStarted(a);
        startedPage(a, WebViewActivity.class, "申请列表",
                "https://huawang.example/Consumer_html/apply-result.html?uid=" + StandInServer.USER_ID);
    }

    @Test
    public void errorStatusIsReportedAsMaintenanceForGetAndPost() throws Exception {
        MainActivity a = main();
        Object[] error = new Object[1];
        // The subclass keeps the base error handling and then records the message object, so the
        // test can wait for it.
        HttpsHandler handler = new HttpsHandler() {
            @Override
            public void onHttpError(android.os.Message m) {
                super.onHttpError(m);
                error[0] = m.obj;
            }
        };
        // A GET to a path the server does not serve must end as the system_maintenance string.
        handler.getHttpsResponse(a, "https://app.example/Consumer/Index/none", "");
        until(() -> error[0] != null);
        assertEquals(a.getString(R.string.system_maintenance), error[0]);

        error[0] = null;
        // The WiFi status is stored under the handler's network-status key before the POST is
        // sent.
        android.preference.PreferenceManager.getDefaultSharedPreferences(a).edit()
                .putInt(HttpsHandler.NET_STATUS_XML_KEY, HttpsHandler.NET_STATUS_WIFI).commit();
        // over plain HTTP: Android's own org.apache.http.conn.ssl classes hide httpclient's here
        com.sun.net.httpserver.HttpServer down = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("localhost", 0), 0);
        // Port 0 lets the system pick a free port, read back through getAddress; every request
        // gets status 503, and -1 means no response body.
        down.createContext("/", ex -> ex.sendResponseHeaders(503, -1));
        down.start();
        try {
            handler.postHttp(a, "http://localhost:" + down.getAddress().getPort() + "/", "{}", null);
            until(() -> error[0] != null);
        } finally {
            // Stopping in finally frees the port even when the wait fails.
            down.stop(0);
        }
        assertEquals(a.getString(R.string.system_maintenance), error[0]);
        // The latest dialog, opened during the request, must be closed again after the error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void requestWithTheStandInStoppedToastsAndClosesTheDialog() throws Exception {
        logIn(PHONE, "secret");
        MainActivity a = main();
        // Closing the server after login makes the next request fail to connect; that failure is
        // expected to toast the local request error and close the progress dialog.
        server.close();
        tap(a, R.id.ll_openshop);
        untilToast("本地发起请求错误");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
    }
}
