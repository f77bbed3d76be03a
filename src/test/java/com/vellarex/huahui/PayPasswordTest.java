package com.vellarex.huahui;

import static com.vellarex.huahui.BackendJobsTest.PHONE;
import static com.vellarex.huahui.BackendJobsTest.field;
import static com.vellarex.huahui.Robo.logIn;
import static com.vellarex.huahui.Robo.started;
import static com.vellarex.huahui.Robo.until;
import static com.vellarex.huahui.Robo.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.vellarex.huahui.activity.ForgetPayPassActivity;
import com.vellarex.huahui.activity.PassWordActivity;
import com.vellarex.huahui.activity.SetPassWordActivity;
import com.vellarex.huahui.https.HttpsHandler;
import com.vellarex.huahui.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The pay password screens: check, set, and the forgotten pay password. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        logIn(PHONE, "secret");
        // The sign-in has already sent its own appLogin request, and that entry would otherwise be
        // seen.get(0).
        server.seen.clear();
    }

    @After
    public void stop() {
        // Stops the server so the next test's start can bind the same port again.
        server.close();
    }

    private static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        // Runs whatever the text change posted to the main thread before the caller checks
        // anything.
        ShadowLooper.idleMainLooper();
    }

    private static void cancelCloses(Class<? extends Activity> c, int id) {
        Activity a = open(c);
        a.findViewById(id).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sixDigitsAreCheckedThenSetPasswordOpens() throws Exception {
        PassWordActivity a = open(PassWordActivity.class);
        type(a, R.id.passwordInputView, "12345");
        // Gives a request from another thread time to reach the server. With only five digits the
        // empty log then shows that no check was sent.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(server.seen.isEmpty());
        type(a, R.id.passwordInputView, "123456");
        // Polls for up to 20 seconds, because the check request finishes off the main thread.
        until(a::isFinishing);
        started(a, SetPassWordActivity.class);
        assertTrue(server.seen.get(0).startsWith("/Consumer/index/checkPayPwd?request_data="));
        cancelCloses(PassWordActivity.class, R.id.tv_pass_cancel);
    }

    @Test
    public void checkReplyWithAWrongSignIsRefused() throws Exception {
        PassWordActivity a = open(PassWordActivity.class);
        // The reply has a success code but a sign of "0" rather than a digest such as
        // StandInServer.sign gives. Handing it straight to the activity's handler tests the reply
        // check without any network call.
        Message m = Message.obtain(null, HttpsHandler.RESPONSE_SUCCESS,
                "{\"error_code\":\"000000\",\"data\":{\"user_id\":\"" + StandInServer.USER_ID + "\",\"sign\":\"0\"}}");
        ((HttpsHandler) field(a, "checkPayhandler")).handleMessage(m);
        untilToast("验签失败");
        // The refused reply must leave the screen open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void setPasswordShowsHintsAndSavesSixDigits() throws Exception {
        SetPassWordActivity a = open(SetPassWordActivity.class);
        assertEquals("密码不能为连续，重复数字", ((TextView) a.findViewById(R.id.tv_ss)).getText().toString());
        assertEquals("设置6位数字支付密码", ((TextView) a.findViewById(R.id.tv_sss)).getText().toString());
        type(a, R.id.passwordInputView, "246810");
        untilToast("密码设置成功");
        assertTrue(a.isFinishing());
        assertTrue(server.seen.get(0).startsWith("/Consumer/index/setPayPassword?request_data="));
        cancelCloses(SetPassWordActivity.class, R.id.tv_pass_cancel);
    }

    @Test
    public void forgottenPayPasswordIsCheckedAgainstTheLoggedInUser() throws Exception {
        ForgetPayPassActivity a = open(ForgetPayPassActivity.class);
        // The confirm button's colour with both fields empty, compared after the ID number is
        // typed to show the button reacting to input.
        int empty = ((GradientDrawable) a.findViewById(R.id.btn_ok).getBackground()).getColor().getDefaultColor();
        type(a, R.id.et_pay_idcard, "110101199001011234");
        assertFalse(empty == ((GradientDrawable) a.findViewById(R.id.btn_ok).getBackground()).getColor().getDefaultColor());
        type(a, R.id.et_pay_cardno, "6222020000000000000");
        a.findViewById(R.id.btn_ok).performClick();
        until(a::isFinishing);
        assertTrue(a.isFinishing());
        assertTrue(server.seen.get(0), server.seen.get(0).matches("/Consumer/Index/appLogin\\?request_data=[^&]+"));
        cancelCloses(ForgetPayPassActivity.class, R.id.btn_back);
    }
}
