/*
 * Robolectric tests of the main screen, its tabs and home entries, the login screen's local
 * behaviour and the screens that need no server. Login state is set by writing a token straight
 * into Settings instead of logging in. The click and check helpers idle the main looper after
 * acting, so posted work such as fragment changes has run before the assertions.
 */
package com.vellarex.huahui;

import static com.vellarex.huahui.Robo.main;
import static com.vellarex.huahui.Robo.started;
import static com.vellarex.huahui.Robo.startedPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vellarex.huahui.activity.AboutUsActivity;
import com.vellarex.huahui.activity.ForgetPayPassActivity;
import com.vellarex.huahui.activity.GeneralizeActivity;
import com.vellarex.huahui.activity.LoginActivity;
import com.vellarex.huahui.activity.MainActivity;
import com.vellarex.huahui.activity.PassWordActivity;
import com.vellarex.huahui.activity.SaomaActivity;
import com.vellarex.huahui.activity.SetPassWordActivity;
import com.vellarex.huahui.activity.WebViewActivity;
import com.vellarex.huahui.activity.WebViewMapActivity;
import com.vellarex.huahui.common.Settings;
import com.vellarex.huahui.webview.PullToRefreshWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The main screen, the home tab and the screens that need no server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The JSON the home entries are expected to embed, unescaped, in their urls for the token "tk"
     * these tests store.
     */
    private static final String TOKEN_JSON = "{\"token\":\"tk\"}";

    /**
     * performClick runs the listeners at once; idling the looper then runs anything they posted.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checking a RadioButton fires its group's change listener, which is how these tests switch
     * tabs.
     */
    private static void check(Activity a, int id) {
        ((RadioButton) a.findViewById(id)).setChecked(true);
        ShadowLooper.idleMainLooper();
    }

    private static boolean checked(Activity a, int id) {
        return ((RadioButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void opensOnHomeTabWithEntries() {
        // A fresh main screen starts on the home tab with all eight entries shown; isShown also
        // requires every parent to be visible.
        MainActivity a = main();
        assertTrue(checked(a, R.id.tab_index));
        for (int id : new int[] {R.id.ll_openshop, R.id.ll_credit, R.id.ll_withraw, R.id.ll_takeout,
                R.id.ll_flowchanger, R.id.ll_shjiaofei, R.id.ll_more, R.id.iv_home_bg}) {
            assertTrue(a.findViewById(id).isShown());
        }
    }

    @Test
    public void everyScreenOfTheManifestOpens() {
        // One intent with title and url extras is given to every screen, because the web screens
        // read both in initData.
        Intent page = new Intent().putExtra("title", "t").putExtra("url", "https://app.example/");
        for (Class<? extends Activity> c : java.util.Arrays.asList(LoginActivity.class, AboutUsActivity.class,
                ForgetPayPassActivity.class, PassWordActivity.class, SetPassWordActivity.class,
                WebViewActivity.class, WebViewMapActivity.class, SaomaActivity.class)) {
            Activity a = Robolectric.buildActivity(c, page).setup().get();
            // isFinishing stays false only if the screen did not close itself during setup; the
            // class name labels a failure.
            assertFalse(c.getName(), a.isFinishing());
        }
    }

    @Test
    public void tabsAskForLoginThenShowTheirPage() {
        MainActivity a = main();
        // Without a token both guarded tabs open LoginActivity and fall back to the home tab.
        for (int tab : new int[] {R.id.tab_generalize, R.id.tab_vip}) {
            check(a, tab);
            started(a, LoginActivity.class);
            assertTrue(checked(a, R.id.tab_index));
        }
        // The share tab shows a toast instead and also falls back to home.
        check(a, R.id.tab_share);
        assertEquals("正在开发中", ShadowToast.getTextOfLatestToast());
        assertTrue(checked(a, R.id.tab_index));

        Settings.setToken("tk");
        check(a, R.id.tab_generalize);
        // With a token the tab starts no activity and puts the GeneralizeActivity fragment into
        // main_content, hiding the home entries while its 推广 text is shown.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof GeneralizeActivity);
        assertFalse(a.findViewById(R.id.ll_openshop).isShown());
        assertTrue(textShown(a, "推广", R.id.main_content));
        // Switching back to home must show the home entries again.
        check(a, R.id.tab_index);
        assertTrue(a.findViewById(R.id.ll_openshop).isShown());
    }

    @Test
    public void recreatedMainScreenShowsOnePage() {
        // After recreation the fragment manager restores the fragments it held, so these checks
        // make sure the main screen shows one page and not a duplicate.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals("[IndexActivity]", shownPages(c.get()));
        Settings.setToken("tk");
        check(c.get(), R.id.tab_generalize);
        c.recreate();
        ShadowLooper.idleMainLooper();
        // The selected tab survives recreation: the generalize page, not home, is the one shown.
        assertEquals("[GeneralizeActivity]", shownPages(c.get()));
        check(c.get(), R.id.tab_index);
        assertEquals("[IndexActivity]", shownPages(c.get()));
    }

    /**
     * Lists the added, non-hidden fragments by simple class name; the null check skips empty slots
     * in the manager's list.
     */
    private static String shownPages(MainActivity a) {
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) shown.add(f.getClass().getSimpleName());
        }
        return shown.toString();
    }

    /**
     * findViewsWithText matches text that contains the string, ignoring case, so any visible view
     * whose text includes it counts.
     */
    private static boolean textShown(Activity a, String text, int in) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        a.findViewById(in).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown()) return true;
        }
        return false;
    }

    @Test
    public void homeEntriesWithoutLogin() {
        MainActivity a = main();
        // Withdraw asks for login, while the four entries in the loop toast that the feature comes
        // later without asking for login.
        click(a, R.id.ll_withraw);
        started(a, LoginActivity.class);
        for (int id : new int[] {R.id.ll_flowchanger, R.id.ll_shjiaofei, R.id.ll_more, R.id.ll_credit}) {
            // Resetting before each click makes sure the toast read belongs to that click.
            ShadowToast.reset();
            click(a, id);
            assertEquals("后续开通此功能", ShadowToast.getTextOfLatestToast());
        }
        // The credit-card item and the service icon open their screens without a token.
        click(a, R.id.ll_indexcredit);
        assertEquals("信用卡申请", started(a, WebViewActivity.class).getStringExtra("title"));
        click(a, R.id.index_kefu);
        started(a, AboutUsActivity.class);
    }

    @Test
    public void homeEntriesCarryTheToken() {
        Settings.setToken("tk");
        MainActivity a = main();
        // With a token, withdraw no longer asks for login but shows the same not-yet-available
        // toast.
        click(a, R.id.ll_withraw);
        assertEquals("后续开通此功能", ShadowToast.getTextOfLatestToast());
        // Both the takeout entry and the slider image are expected to open this region page with
        // the token JSON.
        String region = "https://huawang.example/Mall_html/Mall/region.html?cityList=" + TOKEN_JSON;
        click(a, R.id.ll_takeout);
        startedPage(a, WebViewMapActivity.class, "外卖", region);
        // findViewById returns the slider's first image view; its clickable parent must open the
        // same takeout page as the takeout entry.
        View slide = a.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_image);
        ((View) slide.getParent()).performClick();
        startedPage(a, WebViewMapActivity.class, "外卖", region);
        click(a, R.id.index_msg);
        startedPage(a, WebViewActivity.class, "消息", "https://huawang.example/Mall_html/news.html?token=tk");
    }

    @Test
    public void creditCardOpensAfterTheFifthStart() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // Each pass checks that the entry is still hidden, then restarts the activity once; the
        // first start plus four passes make five starts, counted in SP1 under INT_KEY.
        for (int start = 2; start <= 5; start++) {
            assertFalse(a.findViewById(R.id.ll_viss).isShown());
            c.pause().stop().restart().start().resume();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(5, a.getSharedPreferences("SP1", 0).getInt("INT_KEY", 0));
        // At five starts ll_viss appears and tv_xinka shows the index_card text.
        assertTrue(a.findViewById(R.id.ll_viss).isShown());
        assertEquals(a.getString(R.string.index_card), ((TextView) a.findViewById(R.id.tv_xinka)).getText().toString());
        click(a, R.id.ll_credit);
        assertEquals("信用卡申请", started(a, WebViewActivity.class).getStringExtra("title"));
    }

    @Test
    public void backKeyAsksBeforeClosing() {
        MainActivity a = main();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗？", shadowOf(d).getMessage().toString());
        // The negative button keeps the screen open; a second back press confirmed with the
        // positive button finishes it.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    @Test
    public void broadcastOpensLogin() {
        MainActivity a = main();
        Settings.setToken("tk");
        check(a, R.id.tab_generalize);
        // The main screen is expected to receive this broadcast, open LoginActivity and return to
        // the home tab even though another tab was selected.
        a.sendBroadcast(new Intent("com.example.mymessage"));
        ShadowLooper.idleMainLooper();
        started(a, LoginActivity.class);
        assertTrue(checked(a, R.id.tab_index));
    }

    @Test
    public void loginScreenLinksAndInput() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.tv_login_regist);
        startedPage(a, WebViewActivity.class, "注册", "https://app.example/Consumer_html/register.html?name=1");
        click(a, R.id.tv_login_getpwd);
        startedPage(a, WebViewActivity.class, "找回密码", "https://app.example/Consumer_html/forget.html");

        EditText tel = a.findViewById(R.id.et_login_tel);
        View login = a.findViewById(R.id.btn_login);
        // The login button's background is a GradientDrawable whose colour follows the phone
        // field's content; the empty-field colour is kept for comparison.
        int empty = ((GradientDrawable) login.getBackground()).getColor().getDefaultColor();
        tel.setText("138");
        // Typing shows a right-hand compound drawable, index 2 in left, top, right, bottom order.
        assertNotNull(tel.getCompoundDrawables()[2]);
        assertFalse(empty == ((GradientDrawable) login.getBackground()).getColor().getDefaultColor());
        // An ACTION_UP at the field's right edge counts as a tap on that clear icon: the text, the
        // icon and the button colour all return to the empty state.
        tel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, tel.getWidth() - 1, 1, 0));
        assertEquals("", tel.getText().toString());
        assertNull(tel.getCompoundDrawables()[2]);
        assertEquals(empty, ((GradientDrawable) login.getBackground()).getColor().getDefaultColor());

        click(a, R.id.iv_login_exit);
        assertTrue(a.isFinishing());
    }

    @Test
    public void focusedLoginFieldFillsItsBarStepByStep() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ProgressBar bar = a.findViewById(R.id.pb_progress_bar1);
        // Moving focus away and back makes sure the phone field sees a focus gain even if it
        // started focused; the bar starts below 100 and reaches 100 after two seconds of looper
        // time.
        a.findViewById(R.id.et_login_pwd).requestFocus();
        a.findViewById(R.id.et_login_tel).requestFocus();
        ShadowLooper.idleMainLooper();
        assertTrue(bar.getProgress() < 100);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(100, bar.getProgress());
        // Once the phone field loses focus, the bar ends at 0 after the same two seconds.
        a.findViewById(R.id.et_login_pwd).requestFocus();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void aboutUs() {
        MainActivity main = main();
        click(main, R.id.index_kefu);
        // AboutUsActivity is built from the exact intent the home screen fired, so any extras it
        // sent are present.
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class, started(main, AboutUsActivity.class))
                .setup().get();
        assertEquals("关于我们", ((TextView) a.findViewById(R.id.tv_top_text)).getText().toString());
        assertEquals("花汇V1.0", ((TextView) a.findViewById(R.id.version_tv)).getText().toString());
        click(a, R.id.tv_tel);
        // The phone number opens the dialer with a tel: uri of the shown text; ACTION_DIAL only
        // fills in the number and places no call.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + ((TextView) a.findViewById(R.id.tv_tel)).getText(), dial.getDataString());
        click(a, R.id.btn_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void webPagesShowTitleAndUrl() {
        // Both web screens run WebViewActivity's code; with no page history, the back button
        // closes the screen.
        for (Class<? extends Activity> c : java.util.Arrays.asList(WebViewActivity.class, WebViewMapActivity.class)) {
            Intent i = new Intent().putExtra("title", "外卖").putExtra("url", "https://huawang.example/x.html");
            Activity a = Robolectric.buildActivity(c, i).setup().get();
            assertEquals("外卖", ((TextView) a.findViewById(R.id.tv_top_text)).getText().toString());
            WebView web = ((PullToRefreshWebView) a.findViewById(R.id.webview)).getRefreshableView();
            assertEquals("https://huawang.example/x.html", shadowOf(web).getLastLoadedUrl());
            assertTrue(web.getSettings().getJavaScriptEnabled());
            assertTrue(a.findViewById(R.id.btn_back).isShown());
            click(a, R.id.btn_back);
            assertTrue(a.isFinishing());
        }
    }
}
