/*
 * Drives password and SMS-code login the way a user does: each test launches the main screen and
 * opens login from its header link. It types into the fields, taps login and waits until the
 * request's progress dialog has gone. Then it checks the toast, the fields and what the app
 * stored. The seededServer rule reseeds the server before each test and waits for app threads
 * after it, so accounts, codes and settings never carry over.
 */
package com.draranex.pocketoffice.account;

import static com.draranex.pocketoffice.AppDriver.*;
import static com.draranex.pocketoffice.account.Account.*;
import static org.junit.Assert.*;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.*;

import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 2 and 3: password login (remembered and pre-filled), SMS-code login, and the answers that refuse them. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule public final TestRule server = seededServer();

    @Test
    public void passwordLoginShowsTheAccountAndTheRememberedPasswordIsFilledIn() {
        ActivityController<NewMainActivity> main = launchMain();
        LoginActivity login = openLogin(main.get()).get();
        // nothing remembered yet: the password tab opens empty, login disabled
        assertEquals("", text(login, R.id.et_password_username));
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        // Ticks the ll_remenber row before logging in; the phone and password the later login
        // screen shows pre-filled depend on this step.
        click(login, R.id.ll_remenber);
        passwordLogin(login, PHONE, PASSWORD);
        assertTrue(toast(), login.isFinishing());

        main.pause().resume();
        // The header shows the number grouped 3-4-4, so 13800138000 becomes "138 0013 8000"; the
        // pause and resume before this lets the screen pick up the new login.
        assertEquals("138 0013 8000", text(main.get(), R.id.tv_main_rv_header_desc_phone));

        // log out from "我的"; the login screen it opens shows the remembered account at once
        MoreActivity more = PasswordChangeTest.openMore(main.get());
        click(more, R.id.rl_zhuxiao);
        // Confirms the logout dialog, after which MoreActivity starts the login screen checked
        // next.
        dialogClick(R.id.btn_ok);
        LoginActivity again = startedActivity(more, LoginActivity.class).get();
        assertEquals("138 0013 8000", text(again, R.id.et_password_username));
        assertEquals(PASSWORD, text(again, R.id.et_passwd));
        assertTrue(again.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void wrongPasswordUnknownNumberAndUnreachableServerAreShown() throws Exception {
        ActivityController<NewMainActivity> main = launchMain();
        LoginActivity login = openLogin(main.get()).get();

        passwordLogin(login, PHONE, "654321");
        assertEquals("密码错误", toast());
        // A refused password also empties the password field.
        assertEquals("", text(login, R.id.et_passwd));

        passwordLogin(login, "13900000000", PASSWORD);
        assertEquals("用户13900000000不存在", toast());

        stopServer();
        // The finally restarts and reseeds the server even if the assertion fails, so the next
        // test's rule does not find it stopped.
        try {
            passwordLogin(login, PHONE, PASSWORD);
            assertEquals("请求失败，请稍后再试！", toast());
        } finally {
            resetServer();
        }
        // None of the three refused attempts left a stored registration.
        assertNull(RegistrationStore.loadRegistration(app()));
    }

    @Test
    public void smsCodeLogin() {
        ActivityController<NewMainActivity> main = launchMain();
        LoginActivity login = openLogin(main.get()).get();
        requestCode(login, PHONE);
        type(login, R.id.et_code, lastCode(PHONE));
        click(login, R.id.btn_login);
        awaitAnswer(login);
        assertTrue(toast(), login.isFinishing());
        assertEquals(PHONE, RegistrationStore.loadRegistration(app()).getPhone());
        // SMS login records loginWay 2 in the "userInfo" preferences; the default 0 would mean it
        // was never written.
        assertEquals(2, app().getSharedPreferences("userInfo", 0).getInt("loginWay", 0));
    }

    @Test
    public void wrongOrExpiredCodeIsRefused() {
        ActivityController<NewMainActivity> main = launchMain();
        LoginActivity login = openLogin(main.get()).get();
        requestCode(login, PHONE);
        // wrongCode picks 000000, or 000001 when the sent code is 000000, so the typed code never
        // matches.
        type(login, R.id.et_code, wrongCode(PHONE));
        click(login, R.id.btn_login);
        awaitAnswer(login);
        assertEquals("验证码错误或已过期", toast());

        // a code the server lets live for no time at all has expired when it is typed
        serverGet("/stub/setting?name=codeTtlSeconds&value=0");
        LoginActivity second = openLogin(main.get()).get();
        requestCode(second, PHONE);
        type(second, R.id.et_code, lastCode(PHONE));
        click(second, R.id.btn_login);
        awaitAnswer(second);
        assertEquals("验证码错误或已过期", toast());
        // The refused login leaves this screen open.
        assertFalse(second.isFinishing());
    }

    /** SMS tab: types the number, taps "get code" and waits for the "sent" toast. */
    private static void requestCode(LoginActivity login, String phone) {
        click(login, R.id.btn_login_sms);
        type(login, R.id.et_sms_username, phone);
        assertTrue(login.findViewById(R.id.btn_getcode).isEnabled());
        click(login, R.id.btn_getcode);
        // Waiting for the toast makes sure that lastCode, called next, reads the code this request
        // produced.
        idleUntil("the code", () -> toast().startsWith("验证码已发送"));
    }
}
