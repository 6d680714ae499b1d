/*
 * Checks both ways a signed-in user reaches password management from the main screen's tab: an
 * account that came in by SMS code sets a first password, and an account that already has a
 * password changes it. Screens started for a result are built by hand from the captured intent,
 * and their result is fed back. After each change, a fresh login shows that the server accepts the
 * new password and refuses the old one. openMore is shared with the other tests in the package.
 */
package com.draranex.pocketoffice.account;

import static com.draranex.pocketoffice.AppDriver.*;
import static com.draranex.pocketoffice.account.Account.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.*;

import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Job 6: an account that came in by SMS code sets a password; an account with one changes it (both from "我的"). */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

    @Rule public final TestRule server = seededServer();

    @Test
    public void smsAccountSetsAPasswordAndMoreOffersToChangeIt() {
        ActivityController<NewMainActivity> main = launchMain();
        LoginActivity login = openLogin(main.get()).get();
        click(login, R.id.btn_login_sms);
        type(login, R.id.et_sms_username, PHONE);
        click(login, R.id.btn_getcode);
        // The code request is asynchronous; only once the sent toast appears is the code typed.
        idleUntil("the code", () -> toast().startsWith("验证码已发送"));
        type(login, R.id.et_code, lastCode(PHONE));
        click(login, R.id.btn_login);
        awaitAnswer(login);

        MoreActivity more = openMore(main.get());
        // An SMS account has no password yet, so only the set entry may show.
        assertEquals(View.GONE, more.findViewById(R.id.rl_mima).getVisibility());
        click(more, R.id.rl_set_mima);
        ShadowActivity.IntentForResult started = shadowOf(more).getNextStartedActivityForResult();
        // Robolectric does not run the started activity; building it from the captured intent
        // gives it the extras that MoreActivity passed.
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, started.intent).setup().get();
        type(set, R.id.et_passwd1, "654321");
        type(set, R.id.et_passwd2, "654320");
        click(set, R.id.btn_done);
        // The mismatch is caught on the device and asserted at once, without waiting for the
        // server.
        assertEquals("输入的两次新密码不一致，请检查重新输入！", toast());
        type(set, R.id.et_passwd2, "654321");
        click(set, R.id.btn_done);
        awaitAnswer(set);
        assertTrue(set.isFinishing());
        // Handing the set screen's result code back to MoreActivity is what makes it swap the set
        // entry for the change entry.
        shadowOf(more).receiveResult(started.intent, shadowOf(set).getResultCode(), null);
        assertEquals(View.VISIBLE, more.findViewById(R.id.rl_mima).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.rl_set_mima).getVisibility());

        // A fresh main screen and login show that the new password is accepted; the toast is the
        // failure message.
        LoginActivity check = openLogin(launchMain().get()).get();
        passwordLogin(check, PHONE, "654321");
        assertTrue(toast(), check.isFinishing());
    }

    @Test
    public void changePasswordChecksTheOldOneThenSignsOut() {
        ActivityController<NewMainActivity> main = launchMain();
        login(main.get(), PHONE);
        MoreActivity more = openMore(main.get());
        assertEquals(View.GONE, more.findViewById(R.id.rl_set_mima).getVisibility());
        click(more, R.id.rl_mima);
        ChangePasswordActivity change = startedActivity(more, ChangePasswordActivity.class).get();

        enter(change, "111111", "654321", "654321");
        // The server refuses the wrong old password, so the test idles for the toast.
        idleUntil("the refusal", () -> toast().equals("原密码错误"));
        enter(change, PASSWORD, "654321", "654320");
        assertEquals("输入的两次新密码不一致，请检查重新输入！", toast());
        enter(change, PASSWORD, "654321", "654321");
        idleUntil("the confirmation", () -> dialogText().contains("您的密码已经修改成功，请重新登录！"));
        dialogClick(R.id.btn_ok);
        LoginActivity login = startedActivity(change, LoginActivity.class).get();
        // The change signs the user out, which leaves the stored phone empty.
        assertEquals("", RegistrationStore.loadRegistration(app()).getPhone());

        passwordLogin(login, PHONE, PASSWORD);
        // The old password is refused before the new one is tried.
        assertEquals("密码错误", toast());
        passwordLogin(login, PHONE, "654321");
        assertTrue(login.isFinishing());
    }

    /**
     * Reaches MoreActivity by tapping the tab labelled 我的 on the main window; MoreTest,
     * SettingsTest, SystemTest and UpdateTest call it too.
     */
    static MoreActivity openMore(NewMainActivity main) {
        tap(main.getWindow().getDecorView(), "我的");
        return startedActivity(main, MoreActivity.class).get();
    }

    /**
     * Fills the old field and both new fields, submits, then waits for the answer so that the next
     * assertion sees its result.
     */
    private static void enter(ChangePasswordActivity change, String old, String new1, String new2) {
        type(change, R.id.et_my_old_passwd, old);
        type(change, R.id.et_my_new_passwd1, new1);
        type(change, R.id.et_my_new_passwd2, new2);
        click(change, R.id.btn_next);
        awaitAnswer(change);
    }
}
