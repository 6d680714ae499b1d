package com.draranex.pocketoffice.money;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.draranex.pocketoffice.ui.RechargeFeeActivity;
import com.draranex.pocketoffice.ui.RechargePayActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared steps of the money tests: the main screen, logging in through the login screen, tiles, server hooks. */
final class MoneyDriver {
    static final String PHONE = "13800138000";

    private MoneyDriver() {
    }

    static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Resets the server state and opens the main screen from the launcher. */
    static ActivityController<NewMainActivity> launch() {
        hook("/stub/reset");
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class, AppDriver.launcherIntent(app())).setup();
        AppDriver.settle(200);
        return main;
    }

    /** Logs in with the password tab of the login screen the recharge tile opens while logged out. */
    static void login(ActivityController<NewMainActivity> main, String phone) {
        clickText(main.get(), main.get().getString(R.string.home_rechage_title_text));
        ActivityController<LoginActivity> login = start(main.get(), LoginActivity.class);
        ((EditText) login.get().findViewById(R.id.et_password_username)).setText(phone);
        ((EditText) login.get().findViewById(R.id.et_passwd)).setText("123456");
        login.get().findViewById(R.id.btn_login).performClick();
        AppDriver.idleUntil("login", () -> login.get().isFinishing());
        assertNotNull(RegistrationStore.loadRegistration(app()));
        main.pause().resume();
        awaitToast("刷新成功!");
    }

    /** Builds the activity the given one started last, as the system would. */
    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app()).getNextStartedActivity();
        }
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        if (!cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", expected " + cls.getName());
        }
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** Clicks the clickable view that holds the visible text, as a tap on it does. */
    static void clickText(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppDriver.settle(50);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** From the main screen's recharge tile: the top-up screen, then its Next button with the given amount. */
    static ActivityController<RechargeFeeActivity> feeScreen(ActivityController<NewMainActivity> main) {
        clickText(main.get(), main.get().getString(R.string.home_rechage_title_text));
        return start(main.get(), RechargeFeeActivity.class);
    }

    static ActivityController<RechargePayActivity> payScreen(ActivityController<NewMainActivity> main, String amount) {
        ActivityController<RechargeFeeActivity> fee = feeScreen(main);
        type(fee.get(), R.id.et_number1, amount);
        fee.get().findViewById(R.id.btn_next_step).performClick();
        return start(fee.get(), RechargePayActivity.class);
    }

    /** Chooses a payment row of the pay screen and presses pay. */
    static void pay(ActivityController<RechargePayActivity> pay, int row) {
        pay.get().findViewById(row).performClick();
        pay.get().findViewById(R.id.btn_fee_pay).performClick();
        AppDriver.settle(50);
    }

    /** Pulls the main screen down past the refresh threshold, as a finger does, and returns the balance it then shows. */
    static String pullToRefresh(ActivityController<NewMainActivity> main) {
        main.pause().resume();
        ShadowToast.reset();
        View list = main.get().findViewById(R.id.rv_main);
        float d = main.get().getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + 20 * d, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 10 + 400 * d, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 10 + 400 * d, 0));
        awaitToast("刷新成功!");
        return ((TextView) main.get().findViewById(R.id.tv_main_rv_header_desc_balance)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a toast with this text has been shown. */
    static void awaitToast(String text) {
        AppDriver.idleUntil("toast " + text, () -> text.equals(toast()));
    }

    /** Calls a test hook of the server replacement and returns its JSON answer. */
    static String hook(String pathAndQuery) {
        AppDriver.startServer();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + pathAndQuery).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
