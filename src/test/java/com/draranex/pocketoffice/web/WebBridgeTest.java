/*
 * Drives the app's JavaScript bridge (JSInterface) directly, the way a page script would, and
 * checks what the Android side does in response. It covers which screen each goInterface type
 * starts, how a retired session and the bridge's login() end a screen, and how showMsg and
 * versionExpired raise alarm broadcasts. Each test runs against the seeded stub server and, when
 * it needs a session, logs in through WebFlow. It then opens a web screen and reads that
 * activity's shadow for the next started intent. tariffPage and go hold the shared steps, and last
 * picks the newest alarm broadcast out of everything the application sent.
 */
package com.draranex.pocketoffice.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.dial.ui.DialMeetingSelectFragmentActivity;
import com.draranex.pocketoffice.dial.ui.InterDialConfSelectActivity;
import com.draranex.pocketoffice.domain.PackageModel;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.ChangePasswordActivity;
import com.draranex.pocketoffice.ui.FillRechargeNumberActivity;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.ui.MoreActivity;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.draranex.pocketoffice.ui.RechargePayActivity;
import com.draranex.pocketoffice.ui.ResetInitPasswdActivity;
import com.draranex.pocketoffice.web.js.JSInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 7: page-driven navigation (goInterface) and the page-driven session, version and initial-password prompts. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * The action that last() filters on. The initial-password and version prompts both go out
     * under it and differ only by the int "type" extra.
     */
    private static final String ALARM = "com.draranex.pocketoffice.broadcast.alarm";

    /**
     * Seeds the stub server for each test. Logins, page data and order posts all rely on that
     * seeded data.
     */
    @Rule
    public final TestRule seeded = AppDriver.seededServer();

    /**
     * Reaches the tariff page the way a user does: the "我的" tile on main, then the rl_zifei row in
     * MoreActivity. WebFlow.open waits for each start, so the returned page already has its
     * WebView and bridge. It does not log in itself, which is why the logged-out test can use it
     * too.
     */
    private static CommonWebActivity tariffPage(NewMainActivity main) {
        WebFlow.tile(main, "我的").performClick();
        MoreActivity more = WebFlow.open(main, MoreActivity.class);
        more.findViewById(R.id.rl_zifei).performClick();
        return WebFlow.open(more, CommonWebActivity.class);
    }

    /**
     * Hands the JSON to goInterface and runs the looper for 50 ms so that a posted start can
     * happen. It then pops the next started intent, and null means nothing started. Popping
     * consumes the intent, so successive calls on one page each see only their own start.
     */
    private static Intent go(CommonWebActivity page, String json) {
        WebFlow.bridge(page).goInterface(json);
        AppDriver.settle(50);
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void goInterfaceOpensTheScreenThePageAsks() {
        CommonWebActivity page = tariffPage(WebFlow.loggedIn(WebFlow.PHONE));
        assertEquals(DialMeetingSelectFragmentActivity.class.getName(), go(page, "{\"type\":\"1\"}").getComponent().getClassName());
        assertEquals(InterDialConfSelectActivity.class.getName(), go(page, "{\"type\":\"2\"}").getComponent().getClassName());
        // Type 3 carries payment fields, which arrive under other names on the intent:
        // paymentAmount becomes "fee", userId becomes "phoneNum" and paymentMode becomes
        // "channel".
        Intent pay = go(page, "{\"type\":\"3\",\"userId\":\"13800138000\",\"paymentMode\":\"10000\",\"paymentAmount\":\"50\"}");
        assertEquals(RechargePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("50", pay.getStringExtra("fee"));
        assertEquals("13800138000", pay.getStringExtra("phoneNum"));
        assertEquals("10000", pay.getStringExtra("channel"));
        Intent card = go(page, "{\"type\":\"4\"}");
        assertEquals(FillRechargeNumberActivity.class.getName(), card.getComponent().getClassName());
        // The default of 0 makes a missing cardType extra fail rather than pass by accident.
        assertEquals(8, card.getIntExtra("cardType", 0));
        // Type 6 is run by hand, not through go, because it starts for a result. The for-result
        // record supplies request code 1, and the plain started-activity record supplies the
        // class.
        WebFlow.bridge(page).goInterface("{\"type\":\"6\"}");
        AppDriver.settle(50);
        assertEquals(1, shadowOf(page).getNextStartedActivityForResult().requestCode);
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        Intent reset = go(page, "{\"type\":\"7\"}");
        assertEquals(ResetInitPasswdActivity.class.getName(), reset.getComponent().getClassName());
        // The reset screen learns where it was opened from through the "from" extra.
        assertEquals("WebGoActivityUtils", reset.getStringExtra("from"));
        // Type 5 and input that is not JSON both start nothing, so go returns null.
        assertNull(go(page, "{\"type\":\"5\"}"));
        assertNull(go(page, "not json"));
        // a link to another site opens in the browser, not inside the page that holds the bridge
        android.webkit.WebView view = WebFlow.webView(page);
        // shouldOverrideUrlLoading claims the foreign link and hands it to an ACTION_VIEW intent.
        // lastUrl still starts with the stub server's base, so the WebView never loaded the
        // foreign page itself.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page.html"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        assertTrue(WebFlow.lastUrl(page).startsWith("http://server.example:8080/"));
    }

    @Test
    public void goInterfaceAsksALoggedOutUserToLogIn() {
        // Launched without logging in, so goInterface type 1 leads to LoginActivity instead of the
        // dial screen.
        NewMainActivity main = AppDriver.launchMain().get();
        CommonWebActivity page = tariffPage(main);
        assertEquals(LoginActivity.class.getName(), go(page, "{\"type\":\"1\"}").getComponent().getClassName());
        // Fetched with the bridge's token while logged out, the type 2 tariff text lacks the "办理）"
        // marker that ends "（您已办理）", the note the logged-in tariff page shows for a business the
        // user already has.
        String tariff = WebFlow.pageData("meetingBill", WebFlow.bridge(page), "&type=2");
        assertTrue(tariff, tariff.contains("国际长途回拨资费") && !tariff.contains("办理）"));
    }

    @Test
    public void loggedInElsewhereEndsTheSession() throws Exception {
        NewMainActivity main = WebFlow.loggedIn(WebFlow.PHONE);
        WebFlow.tile(main, "历史账单").performClick();
        HistoryBillWebActivity bills = WebFlow.open(main, HistoryBillWebActivity.class);
        JSInterface js = WebFlow.bridge(bills);
        // a second login elsewhere retires this token: the page data answers 671, on which the page calls login()
        String body = stubserver.Server.encrypt("{\"userId\":\"" + WebFlow.PHONE + "\",\"password\":\""
                + RegistrationStore.md5("123456PASSWORD_SALT_PLACEHOLDER").toLowerCase() + "\"}");
        // This login must answer 200, otherwise the later 671 would not show that the earlier
        // token was retired.
        assertTrue(AppDriver.post("http://server.example:8080/eas/c/user/login", "text/plain", body).contains("\"code\":200"));
        assertTrue(WebFlow.pageData("billHistory", js, "").contains("\"code\":671"));
        // The page's own script calls login() on 671. The test then calls it directly, as that
        // script would.
        assertTrue(AppDriver.fetch(WebFlow.lastUrl(bills)).contains("Android.login()"));

        js.login();
        assertEquals("您的帐号在别处登录,请重新登录!", WebFlow.dialogText());
        WebFlow.pressOk();
        // Pressing OK on the "logged in elsewhere" dialog finishes the bill screen, starts
        // LoginActivity and clears the stored registration. Either a missing record or an empty
        // user id counts as cleared.
        assertTrue(bills.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(bills).getNextStartedActivity().getComponent().getClassName());
        RegistrationInfo left = RegistrationStore.loadRegistration(bills);
        assertTrue(left == null || left.getUserId().isEmpty());
    }

    @Test
    public void commonPageLoginGoesStraightToTheLoginScreen() {
        CommonWebActivity page = tariffPage(WebFlow.loggedIn(WebFlow.PHONE));
        WebFlow.bridge(page).login();
        AppDriver.settle(50);
        assertTrue(page.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void initialPasswordAndVersionPrompts() {
        NewMainActivity main = WebFlow.loggedIn(WebFlow.PHONE);
        WebFlow.tile(main, "实时话费").performClick();
        MyFeeWebActivity fee = WebFlow.open(main, MyFeeWebActivity.class);
        JSInterface js = WebFlow.bridge(fee);
        Application app = AppDriver.app();

        // an account still on its initial password gets 906, which the page hands to showMsg
        assertTrue(AppDriver.fetch("http://server.example:8080/eas/c/page/charge?token=4711000002").contains("\"code\":906"));
        js.showMsg(906, "您正使用初始密码进行操作，请重置密码！");
        AppDriver.settle(50);
        // The newest alarm is read, because other broadcasts may have been sent after it. A type
        // of 520 is what showMsg(906) sends.
        Intent alarm = last(shadowOf(app).getBroadcastIntents());
        assertEquals(520, alarm.getIntExtra("type", 0));
        // The OK button of the initial-password dialog is what opens ResetInitPasswdActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(ResetInitPasswdActivity.class.getName(), shadowOf(fee).getNextStartedActivity().getComponent().getClassName());

        // versionExpired reads the JSON and sends an alarm with type 514 and a PackageModel under
        // "model". No settle comes before the read, yet the type has to change from 520 to 514, so
        // this alarm is recorded during the call itself.
        js.versionExpired("{\"code\":2000,\"msg\":\"当前版本已不可用\",\"packageInfo\":{\"validTag\":0,\"showVersion\":\"9.9\"}}");
        alarm = last(shadowOf(app).getBroadcastIntents());
        assertEquals(514, alarm.getIntExtra("type", 0));
        assertEquals("9.9", ((PackageModel) alarm.getSerializableExtra("model")).showVersion);
        assertTrue(AppDriver.fetch(WebFlow.lastUrl(fee)).contains("Android.versionExpired(h.responseText)"));
    }

    /**
     * Scans from the end so that the latest matching alarm wins. If there is none it throws an
     * AssertionError instead of returning null, so a missing broadcast fails with a clear message.
     */
    private static Intent last(List<Intent> sent) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (ALARM.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no alarm broadcast");
    }
}
