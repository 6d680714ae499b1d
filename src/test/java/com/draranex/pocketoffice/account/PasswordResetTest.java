/*
 * Covers the forced reset of an initial password and the forgotten-password flow. An initial
 * password leads to ResetInitPasswdActivity either right after login or when the server answers a
 * request for a stored session with 906. The forgotten flow goes from LoginActivity to
 * ResetPasswordActivity, which starts ResetPasswordActivity2 for a result with request code 1111.
 * openStep1 and step2 build that chain, and step2 only peeks at the started intent, so a test can
 * still hand step 2's result back to step 1 later. Each success is confirmed by a new login that
 * refuses the old password and accepts the new one.
 */
package com.draranex.pocketoffice.account;

import static com.draranex.pocketoffice.AppDriver.*;
import static com.draranex.pocketoffice.account.Account.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.*;

import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 4 and 5: the forced reset of an initial password (after login and on the server's 906), and the two-step reset of a forgotten one. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Rule public final TestRule server = seededServer();

    @Test
    public void firstLoginWithTheInitialPasswordForcesAReset() {
        ActivityController<NewMainActivity> main = launchMain();
        LoginActivity login = openLogin(main.get()).get();
        // INITIAL is an account still on its initial password; the login does not finish but opens
        // the reset screen for that number.
        passwordLogin(login, INITIAL, PASSWORD);
        ResetInitPasswdActivity reset = startedActivity(login, ResetInitPasswdActivity.class).get();
        assertEquals(INITIAL, text(reset, R.id.tv_reset_init_passwd_phone));

        click(reset, R.id.tv_reset_init_passwd_random_code_get);
        idleUntil("the code", () -> toast().startsWith("验证码已发送"));
        type(reset, R.id.et_reset_init_passwd_new_passwd_input, "654321");
        type(reset, R.id.et_reset_init_passwd_confirm_new_passwd_input, "654320");
        type(reset, R.id.et_reset_init_passwd_random_code_input, lastCode(INITIAL));
        // Here a mismatch disables the submit button instead of raising a toast, so the test
        // checks the button state before correcting the field.
        assertFalse("passwords differ", reset.findViewById(R.id.btn_reset_init_passwd_do).isEnabled());
        type(reset, R.id.et_reset_init_passwd_confirm_new_passwd_input, "654321");
        click(reset, R.id.btn_reset_init_passwd_do);
        awaitAnswer(reset);
        assertEquals("重置密码成功，请重新登录!", toast());

        LoginActivity again = startedActivity(reset, LoginActivity.class).get();
        passwordLogin(again, INITIAL, "654321");
        assertTrue(toast(), again.isFinishing());
        // After the new login, the stored registration belongs to INITIAL.
        assertEquals(INITIAL, RegistrationStore.loadRegistration(app()).getPhone());
    }

    @Test
    public void serverCode906AsksForTheResetOfTheSignedInAccount() {
        // the phone kept the session of an account whose password the operator has since reset to an initial one
        RegistrationStore.saveRegistration(app(), new RegistrationInfo(INITIAL, 4711000002L, 2, "1", "15", "x"));
        ActivityController<NewMainActivity> main = launchMain();
        // Opening that tab sends a request under the stored session, which the server answers with
        // 906.
        tap(main.get().getWindow().getDecorView(), "业务办理");
        idleUntil("the 906 dialog", () -> dialogText().contains("您正使用初始密码进行操作，请重置密码！"));
        dialogClick(R.id.btn_ok);
        ResetInitPasswdActivity reset = startedActivity(main.get(), ResetInitPasswdActivity.class).get();
        assertEquals(INITIAL, text(reset, R.id.tv_reset_init_passwd_phone));
    }

    @Test
    public void forgottenPasswordIsResetInTwoSteps() {
        ResetPasswordActivity step1 = openStep1();
        type(step1, R.id.et_my_phone, PHONE);
        click(step1, R.id.btn_next);
        awaitAnswer(step1);
        ActivityController<ResetPasswordActivity2> step2 = step2(step1);
        // Step 2 opens with the resend button disabled by its countdown.
        assertFalse("the countdown holds the resend button", step2.get().findViewById(R.id.btn_reset_get).isEnabled());
        // Advances the main looper by 91 seconds, past the countdown according to the assertion
        // below.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(91));
        // The pause and resume check that the end of the countdown survives leaving the screen and
        // coming back.
        step2.pause().resume();
        assertTrue("after the countdown, also after leaving the screen", step2.get().findViewById(R.id.btn_reset_get).isEnabled());
        type(step2.get(), R.id.et_Verification_code, lastCode(PHONE));
        type(step2.get(), R.id.et_my_new_passwd1, "654321");
        type(step2.get(), R.id.et_my_new_passwd2, "654321");
        click(step2.get(), R.id.btn_next2);
        awaitAnswer(step2.get());
        assertEquals("重置密码成功！", toast());
        // peekNextStartedActivity still holds step 2's intent because step2 only peeked at it;
        // receiving step 2's result makes step 1 finish.
        shadowOf(step1).receiveResult(shadowOf(step1).peekNextStartedActivity(), shadowOf(step2.get()).getResultCode(), null);
        assertTrue(step1.isFinishing());

        LoginActivity login = openLogin(launchMain().get()).get();
        passwordLogin(login, PHONE, PASSWORD);
        // The old password is refused before the new one is tried.
        assertEquals("密码错误", toast());
        passwordLogin(login, PHONE, "654321");
        assertTrue(toast(), login.isFinishing());
    }

    @Test
    public void resetRefusesUnknownNumbersMissingProfilesWrongCodesAndMismatches() {
        ResetPasswordActivity step1 = openStep1();
        type(step1, R.id.et_my_phone, "13900000000");
        click(step1, R.id.btn_next);
        awaitAnswer(step1);
        // The server refuses unknown numbers with a toast that names the number.
        idleUntil("the refusal", () -> toast().equals("用户13900000000不存在"));

        type(step1, R.id.et_my_phone, NO_PROFILE);
        click(step1, R.id.btn_next);
        awaitAnswer(step1);
        // A number without an uploaded profile goes to the profile screen, with the number
        // prefilled, instead of to step 2.
        assertEquals(NO_PROFILE, text(startedActivity(step1, userProfileActivity.class).get(), R.id.et_usernumber));

        type(step1, R.id.et_my_phone, PHONE);
        click(step1, R.id.btn_next);
        awaitAnswer(step1);
        ResetPasswordActivity2 step2 = step2(step1).get();
        type(step2, R.id.et_Verification_code, lastCode(PHONE));
        type(step2, R.id.et_my_new_passwd1, "654321");
        type(step2, R.id.et_my_new_passwd2, "654322");
        click(step2, R.id.btn_next2);
        // The mismatch is caught on the device and shown at once.
        assertEquals("输入的两次新密码不一致，请检查重新输入！", toast());
        // The second password is set back to match, so only the code is wrong on this submit.
        type(step2, R.id.et_Verification_code, wrongCode(PHONE));
        type(step2, R.id.et_my_new_passwd2, "654321");
        click(step2, R.id.btn_next2);
        awaitAnswer(step2);
        idleUntil("the refusal", () -> toast().equals("验证码错误或已过期"));
        // A refused code keeps step 2 open so that the user can retry.
        assertFalse(step2.isFinishing());
    }

    private static ResetPasswordActivity openStep1() {
        LoginActivity login = openLogin(launchMain().get()).get();
        click(login, R.id.forgot_password);
        return startedActivity(login, ResetPasswordActivity.class).get();
    }

    private static ActivityController<ResetPasswordActivity2> step2(Activity step1) {
        ShadowActivity.IntentForResult started = shadowOf(step1).peekNextStartedActivityForResult();
        // Pins the request code that step 1 uses to start step 2.
        assertEquals(1111, started.requestCode);
        // setup runs the full create, start and resume cycle, and the controller is returned so
        // that tests can pause and resume step 2.
        return Robolectric.buildActivity(ResetPasswordActivity2.class, started.intent).setup();
    }
}
