package com.draranex.pocketoffice.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.ui.NewMainActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share (with AppDriver's): the login screen as a user fills it, dialogs, the server's test hooks. */
final class Account {
    /** Seeded in stubs/server/data.json: one still on its initial password, one without a profile (AppDriver.PHONE: an ordinary one). */
    static final String INITIAL = "13800138001", NO_PROFILE = "13800138002";

    private Account() {
    }

    /** Nothing answers at the server's address until AppDriver.resetServer. */
    static void stopServer() throws Exception {
        stubserver.Server.ensureStarted().stop();
    }

    /** Back on the main screen after login: waits for the balance refresh it starts to finish. */
    static void backToMain(ActivityController<NewMainActivity> main) {
        ShadowToast.reset();
        main.pause().resume();
        AppDriver.awaitToast("刷新成功!");
    }

    /** Password tab: types phone and password, taps login, waits for the answer. */
    static void passwordLogin(LoginActivity login, String phone, String password) {
        AppDriver.submitLogin(login, phone, password);
        awaitAnswer(login);
    }

    /** Logs in from the main screen with the seeded password; returns with the login screen closed. */
    static void login(NewMainActivity main, String phone) {
        LoginActivity login = AppDriver.openLogin(main).get();
        passwordLogin(login, phone, AppDriver.PASSWORD);
        assertTrue(AppDriver.toast(), login.isFinishing());
    }

    /** Waits until the progress dialog of a request has gone. */
    static void awaitAnswer(Activity activity) {
        AppDriver.idleUntil("the server's answer", () -> activity.isFinishing() || ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        AppDriver.settle(50);
    }

    /** A finger drawn down the main screen's list from its top (pull to refresh). */
    static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 1100; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 100, 1100, 0));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void dialogClick(int id) {
        Dialog d = AppDriver.shownDialog();
        assertNotNull("no dialog", d);
        d.findViewById(id).performClick();
        AppDriver.settle(50);
    }

    /** The SMS code the server last "sent" to phone (its test hook). */
    static String lastCode(String phone) {
        String body = AppDriver.serverGet("/stub/lastCode?phone=" + phone);
        int i = body.indexOf("\"authCode\":\"");
        assertTrue(body, i >= 0);
        return body.substring(i + 12, i + 18);
    }

    /** A six-digit code other than the one sent. */
    static String wrongCode(String phone) {
        return lastCode(phone).equals("000000") ? "000001" : "000000";
    }
}
