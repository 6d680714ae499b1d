package com.draranex.pocketoffice.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.ui.NewMainActivity;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps the account tests share: the launcher, the login screen as a user fills it, dialogs, the server's test hooks. */
final class Account {
    /** Seeded in stubs/server/data.json: an ordinary account, one still on its initial password, one without a profile. */
    static final String PHONE = "13800138000", INITIAL = "13800138001", NO_PROFILE = "13800138002", PASSWORD = "123456";

    private Account() {
    }

    static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    static void freshServer() {
        AppDriver.startServer();
        get("/stub/reset");
    }

    /** Each test starts on the seeded server state. */
    static TestRule seededServer() {
        return new ExternalResource() {
            @Override
            protected void before() {
                freshServer();
            }
        };
    }

    /** Nothing answers at the server's address until freshServer. */
    static void stopServer() throws Exception {
        stubserver.Server.ensureStarted().stop();
    }

    /**
     * A new app process: forgets these classes' singletons, which keep the context of the first app made in this
     * JVM (Robolectric makes a new app for each test but keeps static fields).
     */
    static void newProcess(Class<?>... singletons) throws Exception {
        for (Class<?> c : singletons) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static ActivityController<NewMainActivity> launch() {
        ActivityController<NewMainActivity> main =
                Robolectric.buildActivity(NewMainActivity.class, AppDriver.launcherIntent(app())).setup();
        AppDriver.settle(200);
        return main;
    }

    /** Back on the main screen after login: waits for the balance refresh it starts to finish. */
    static void backToMain(ActivityController<NewMainActivity> main) {
        ShadowToast.reset();
        main.pause().resume();
        idle("the balance refresh", () -> toast().equals("刷新成功!"));
    }

    static void idle(String what, BooleanSupplier condition) {
        AppDriver.idleUntil(what, condition);
    }

    /** Builds the activity the given one asked the system to start last. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    static ActivityController<LoginActivity> openLogin(NewMainActivity main) {
        main.findViewById(R.id.tv_main_rv_header_desc_login).performClick();
        return next(main, LoginActivity.class);
    }

    /** Password tab: types phone and password, taps login, waits for the answer. */
    static void passwordLogin(LoginActivity login, String phone, String password) {
        type(login, R.id.et_password_username, phone);
        type(login, R.id.et_passwd, password);
        click(login, R.id.btn_login);
        awaitAnswer(login);
    }

    /** Logs in from the main screen with the seeded password; returns with the login screen closed. */
    static void login(NewMainActivity main, String phone) {
        LoginActivity login = openLogin(main).get();
        passwordLogin(login, phone, PASSWORD);
        assertTrue(toast(), login.isFinishing());
    }

    /** Waits until the progress dialog of a request has gone. */
    static void awaitAnswer(Activity activity) {
        idle("the server's answer", () -> activity.isFinishing() || ShadowDialog.getShownDialogs().stream()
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

    /** Taps the view showing this text, or its nearest clickable ancestor (a tile, a row). */
    static void tap(View root, String text) {
        View v = withText(root, text);
        assertNotNull("no \"" + text + "\" on screen", v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    /** The dialog on screen (the last shown of those still showing), or null. */
    static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    static String dialogText() {
        Dialog d = shownDialog();
        return d == null ? "" : AppDriver.screenText(d.getWindow().getDecorView());
    }

    static void dialogClick(int id) {
        Dialog d = shownDialog();
        assertNotNull("no dialog", d);
        d.findViewById(id).performClick();
        AppDriver.settle(50);
    }

    /** The SMS code the server last "sent" to phone (its test hook). */
    static String lastCode(String phone) {
        String body = get("/stub/lastCode?phone=" + phone);
        int i = body.indexOf("\"authCode\":\"");
        assertTrue(body, i >= 0);
        return body.substring(i + 12, i + 18);
    }

    /** A six-digit code other than the one sent. */
    static String wrongCode(String phone) {
        return lastCode(phone).equals("000000") ? "000001" : "000000";
    }

    static String get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
