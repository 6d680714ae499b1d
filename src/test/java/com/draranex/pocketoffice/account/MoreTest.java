/*
 * Drives the app through Robolectric against the seeded stub server to check sharing, forced
 * sign-out, About and the call links. Each test starts from launchMain and reaches MoreActivity
 * through PasswordChangeTest.openMore. The sign-out test logs in, changes server state with a
 * second login or a stub reset, and then pulls the main list so that the next request gets the
 * refusal. signedOut and assertCall hold checks that are repeated on two paths, so the dialog, the
 * login screen and the dialed number are checked the same way each time.
 */
package com.draranex.pocketoffice.account;

import static com.draranex.pocketoffice.AppDriver.*;
import static com.draranex.pocketoffice.account.Account.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.domain.User;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.*;

import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** Jobs 12 and 14: sharing the app, the forced logout (671, 674), About with its hotline, feedback, and the login screen's call link. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * Expected share text, compared verbatim against both the SMS body and the clipboard, so any
     * wording change in the app must be made here too.
     */
    private static final String SHARED = "示例站-示例公司掌上营业厅，多方通话会议，实时手机充值，方便查询套餐，掌上办理业务，历史话单查询，更多资讯，更多惊喜。"
            + "http://www.app.example/support/download/download.htm";

    /**
     * As an instance field, the rule is built anew for each test method.
     */
    @Rule public final TestRule server = seededServer();

    @Test
    public void shareOffersSmsAndCopyLink() {
        MoreActivity more = PasswordChangeTest.openMore(launchMain().get());
        click(more, R.id.rl_share);
        // getLastShown returns the panel that the share tap just opened. clickCustomerLogo is
        // asserted true, so a renamed or missing custom entry fails here rather than later on a
        // null intent.
        OnekeyShare share = OnekeyShare.getLastShown();
        assertTrue(share.clickCustomerLogo("短信"));
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // An empty smsto: address leaves the recipient for the user to choose; only the body is
        // prefilled.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(SHARED, sms.getStringExtra("sms_body"));

        assertTrue(share.clickCustomerLogo("复制链接"));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads back the first clip item, so the copy is proven by the clipboard content and not
        // only by the toast.
        assertEquals(SHARED, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toast());
    }

    @Test
    public void signingInElsewhereOrAnExpiredSessionSignsOut() {
        ActivityController<NewMainActivity> main = launchMain();
        login(main.get(), PHONE);
        backToMain(main);

        // the same account signs in on another phone: this phone's next request is answered 671
        User other = new User();
        other.setUserId(PHONE);
        // The API login takes the lowercased MD5 of the password with the suffix appended, not the
        // plain password.
        other.setPassword(RegistrationStore.md5(PASSWORD + "PASSWORD_SALT_PLACEHOLDER").toLowerCase());
        // Requires the takeover login to succeed, so a later failure to sign out cannot come from
        // it.
        assertEquals(200, PocketOfficeApi.loginUser(other).code);
        // Pulling the main list makes the app send a request with its now outdated session.
        pull(main.get().findViewById(R.id.rv_main));
        signedOut(main, "您的帐号在别处登录，请重新登录！");

        // signed in again, the server forgets its sessions (restart): the next request is answered 674
        login(main.get(), PHONE);
        backToMain(main);
        serverGet("/stub/reset");
        pull(main.get().findViewById(R.id.rv_main));
        signedOut(main, "登录信息已失效，请重新登录！");
    }

    @Test
    public void aboutShowsTheVersionCallsTheHotlineAndOpensFeedback() {
        ActivityController<NewMainActivity> main = launchMain();
        MoreActivity more = PasswordChangeTest.openMore(main.get());
        click(more, R.id.rl_guanyu);
        AboutActivity about = startedActivity(more, AboutActivity.class).get();
        assertEquals("远易站 V1.0", text(about, R.id.tv_version));
        // screenText is the failure message, so a miss shows the whole screen. The newlines
        // require the label and the version to sit on their own lines.
        assertTrue(screenText(about), screenText(about).contains("版本号：\n远易站 V1.0\n"));

        click(about, R.id.rl_hujiao);
        assertCall(shadowOf(about).getNextStartedActivity());

        click(about, R.id.rl_yijian);
        FeedbackActivity feedback = startedActivity(about, FeedbackActivity.class).get();
        WebView page = feedback.findViewById(R.id.feedback_web);
        // Feedback is a web page; the last URL loaded into the WebView must be the server's advice
        // page.
        assertEquals("http://server.example:8080/eas/advice.html", shadowOf(page).getLastLoadedUrl());

        // customer service is also one tap away on the login screen
        LoginActivity login = openLogin(main.get()).get();
        click(login, R.id.iv_call_link);
        assertCall(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Both the About hotline and the login screen link must start a direct ACTION_CALL to the same
     * number.
     */
    private static void assertCall(Intent call) {
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
    }

    /** The sign-out dialog with msg; its OK opens the login screen, and back on the main screen the header offers login. */
    private static void signedOut(ActivityController<NewMainActivity> main, String msg) {
        // The refusal arrives asynchronously, so the test idles until the dialog holds the message
        // instead of checking once.
        idleUntil("the sign-out dialog", () -> dialogText().contains(msg));
        dialogClick(R.id.btn_ok);
        startedActivity(main.get(), LoginActivity.class);
        // An empty stored phone shows that the registration itself was cleared, not just that the
        // screen changed.
        assertEquals("", RegistrationStore.loadRegistration(app()).getPhone());
        // Pausing and resuming lets the main screen rebuild its header from the cleared state;
        // without it, the header could still show the old user.
        main.pause().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_main_rv_header_desc_login).getVisibility());
    }
}
