package com.draranex.pocketoffice.money;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.draranex.pocketoffice.ui.RechargeFeeActivity;
import com.draranex.pocketoffice.ui.RechargePayActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared steps of the money tests: the main screen, logging in through the login screen, tiles, server hooks. */
final class MoneyDriver {
    static final String PHONE = AppDriver.PHONE;

    private MoneyDriver() {
    }

    /** Resets the server state and opens the main screen from the launcher. */
    static ActivityController<NewMainActivity> launch() {
        AppDriver.resetServer();
        return AppDriver.launchMain();
    }

    /** The setup every money test starts from: the main screen, logged in as PHONE. */
    static ActivityController<NewMainActivity> loggedIn() {
        ActivityController<NewMainActivity> main = launch();
        login(main, PHONE);
        return main;
    }

    /** Logs in with the password tab of the login screen the recharge tile opens while logged out. */
    static void login(ActivityController<NewMainActivity> main, String phone) {
        clickText(main.get(), main.get().getString(R.string.home_rechage_title_text));
        AppDriver.logInAs(start(main.get(), LoginActivity.class).get(), phone);
        assertNotNull(RegistrationStore.loadRegistration(AppDriver.app()));
        main.pause().resume();
        AppDriver.awaitToast("刷新成功!");
    }

    /** Builds the activity the given one started last, as the system would. */
    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        return AppDriver.startedActivity(from, cls);
    }

    /** Clicks the clickable view that holds the visible text, as a tap on it does. */
    static void clickText(Activity activity, String text) {
        View v = AppDriver.viewWithText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppDriver.settle(50);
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
        AppDriver.awaitToast("刷新成功!");
        return ((TextView) main.get().findViewById(R.id.tv_main_rv_header_desc_balance)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Calls a test hook of the server replacement and returns its JSON answer. */
    static String hook(String pathAndQuery) {
        AppDriver.startServer();
        return AppDriver.serverGet(pathAndQuery);
    }

    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
