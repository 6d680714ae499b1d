package com.draranex.pocketoffice.web;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.domain.User;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.draranex.pocketoffice.web.js.JSInterface;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** Shared steps of the web-page tests: start, log in from the main screen, open tiles, read pages and the bridge. */
final class WebFlow {
    static final String PHONE = AppDriver.PHONE;

    private WebFlow() {
    }

    /** The main screen from the launcher, logged in as phone (password 123456) through the login screen. */
    static NewMainActivity loggedIn(String phone) {
        ActivityController<NewMainActivity> c = AppDriver.launchMain();
        NewMainActivity main = c.get();
        tile(main, "实时话费").performClick();
        AppDriver.logInAs(open(main, LoginActivity.class), phone);
        c.pause().resume();
        AppDriver.idleUntil("user info", () -> !TextUtils.isEmpty(user(phone).getCustomerTypeName()));
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** The local user row of phone. */
    static User user(String phone) {
        return DataManager.getInstance(AppDriver.app()).getUserByPhone(phone);
    }

    /** The clickable tile of the main grid that shows label. */
    static View tile(Activity main, String label) {
        View v = AppDriver.viewWithText(main.getWindow().getDecorView(), label);
        assertNotNull("tile " + label, v);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Builds the activity `from` started last, which must be of class cls. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        AppDriver.idleUntil(cls.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        T t = AppDriver.startedActivity(from, cls).get();
        AppDriver.settle(100);
        return t;
    }

    static WebView webView(Activity a) {
        return (WebView) a.findViewById(R.id.webView1);
    }

    static String lastUrl(Activity a) {
        return shadowOf(webView(a)).getLastLoadedUrl();
    }

    /** The bridge object the activity gave its WebView as "Android". */
    static JSInterface bridge(Activity a) {
        return (JSInterface) shadowOf(webView(a)).getJavascriptInterface("Android");
    }

    /** Taps a month tab of a bill screen. */
    static void tab(Activity a, int id) {
        a.findViewById(id).performClick();
        AppDriver.settle(50);
    }

    /** The text of the app's latest message dialog. */
    static String dialogText() {
        AppDriver.settle(50);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return ((TextView) d.findViewById(R.id.tv_content_info)).getText().toString();
    }

    /** Presses OK on the app's latest message dialog. */
    static void pressOk() {
        AppDriver.settle(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        AppDriver.settle(50);
    }

    /** POST a form to /eas/c/page/<name>, as the page's script does; the answer as text. */
    static String post(String name, String form) {
        return AppDriver.post("http://server.example:8080/eas/c/page/" + name, "application/x-www-form-urlencoded", form);
    }

    /** The data a page fetches: /eas/c/page/<name> with the query its script builds from the bridge. */
    static String pageData(String page, JSInterface js, String extra) {
        return AppDriver.fetch("http://server.example:8080/eas/c/page/" + page + "?token=" + js.getToken() + "&qryType=" + js.getQryType()
                + "&start=" + orEmpty(js.getStartTime()) + "&end=" + orEmpty(js.getEndTime()) + extra);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
