package com.draranex.pocketoffice;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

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

/** Drives the app under Robolectric the way a user does: starts the server replacement, waits for the app's work. */
public final class AppDriver {
    /** The seeded ordinary account of stubs/server/data.json and the password every seeded account has. */
    public static final String PHONE = "13800138000", PASSWORD = "123456";

    private AppDriver() {
    }

    /** The server replacement in stubs/server, shared by all tests, on 127.0.0.1:8080. */
    public static void startServer() {
        try {
            stubserver.Server.ensureStarted();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent the launcher sends: the manifest's MAIN/LAUNCHER activity. */
    public static Intent launcherIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Runs the main looper (and lets background tasks finish) until the condition holds, or fails after 60 s. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets queued and background work run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees on the activity's screen, one line each, in layout order. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The texts a user sees in a view (a dialog's window, a list row), one line each, in layout order. */
    public static String screenText(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                sb.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    public static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** The main screen as the launcher opens it. */
    public static ActivityController<NewMainActivity> launchMain() {
        ActivityController<NewMainActivity> main =
                Robolectric.buildActivity(NewMainActivity.class, launcherIntent(app())).setup();
        settle(200);
        return main;
    }

    /** Starts the server replacement and puts it back to its seeded state, once an earlier test's app work is done. */
    public static void resetServer() {
        awaitAppThreads();
        startServer();
        serverGet("/stub/reset");
    }

    /** Each test starts on the seeded server state, and its app's background work ends with it. */
    public static TestRule seededServer() {
        return new ExternalResource() {
            @Override
            protected void before() {
                resetServer();
            }

            @Override
            protected void after() {
                awaitAppThreads();
            }
        };
    }

    /**
     * Waits (up to 60 s) until no other thread runs the app's code (a call-log load, a request; a thread idle in its
     * own Looper runs none) or is about to (started, no code run yet). Clearing a singleton or ending the test under
     * such a thread makes it throw, and the app's CrashHandler then ends the JVM.
     */
    public static void awaitAppThreads() {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().entrySet().stream()
                .anyMatch(t -> t.getKey() != Thread.currentThread() && runsAppCode(t.getKey(), t.getValue()))) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Whether the thread has just started (no frame yet, outside the JVM's own "system" group) or the innermost of its
     * frames that is the app's or a Looper's is the app's.
     */
    private static boolean runsAppCode(Thread thread, StackTraceElement[] stack) {
        if (stack.length == 0) {
            ThreadGroup group = thread.getThreadGroup();
            return group != null && group.getParent() != null;
        }
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().startsWith("com.draranex.")) {
                return true;
            }
            if (frame.getClassName().equals("android.os.Looper")) {
                return false;
            }
        }
        return false;
    }

    /** A GET to the server replacement at 127.0.0.1:8080 (its test hooks and pages); the body as text. */
    public static String serverGet(String path) {
        return fetch("http://127.0.0.1:8080" + path);
    }

    /** GET url; the body as text. */
    public static String fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** POST body of this content type to url, as another client sends it; the answer as text. */
    public static String post(String url, String contentType, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new app process: forgets these classes' singletons (static field "instance"), which keep the context of the
     * first app made in this JVM (Robolectric makes a new app for each test but keeps static fields).
     */
    public static void forgetSingletons(Class<?>... singletons) {
        for (Class<?> c : singletons) {
            clearStatics(c.getName(), "instance");
        }
    }

    /** Sets these static fields of the named class back to null, once no app thread still uses them. */
    public static void clearStatics(String className, String... fields) {
        awaitAppThreads();
        try {
            Class<?> c = Class.forName(className);
            for (String name : fields) {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds and shows the activity the given one asked the system to start last, which must be of class expected. */
    public static <T extends Activity> ActivityController<T> startedActivity(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The login screen the main screen's header link opens. */
    public static ActivityController<LoginActivity> openLogin(NewMainActivity main) {
        main.findViewById(R.id.tv_main_rv_header_desc_login).performClick();
        return startedActivity(main, LoginActivity.class);
    }

    /** Password tab of the login screen: types phone and password and taps login. */
    public static void submitLogin(LoginActivity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.et_password_username)).setText(phone);
        ((TextView) login.findViewById(R.id.et_passwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in as phone with the seeded password and waits until the login screen has closed. */
    public static void logInAs(LoginActivity login, String phone) {
        submitLogin(login, phone, PASSWORD);
        idleUntil("login", login::isFinishing);
    }

    /** The view showing exactly this text, or null. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The view showing this text or its nearest ancestor that has a click listener (a tile, a row), or null. */
    public static View clickableWithText(View root, String text) {
        View v = viewWithText(root, text);
        while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the view showing this text, or its nearest clickable ancestor (a tile, a row). */
    public static void tap(View root, String text) {
        View v = clickableWithText(root, text);
        assertNotNull("no \"" + text + "\" on screen", v);
        v.performClick();
    }

    /** The text of the latest toast, or "". */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a toast with this text has been shown. */
    public static void awaitToast(String text) {
        idleUntil("toast " + text, () -> text.equals(toast()));
    }

    /** The dialog on screen (the last shown of those still showing), or null. */
    public static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The texts of the dialog on screen, one line each, or "". */
    public static String dialogText() {
        Dialog d = shownDialog();
        return d == null ? "" : screenText(d.getWindow().getDecorView());
    }
}
