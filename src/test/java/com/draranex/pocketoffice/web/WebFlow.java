package com.draranex.pocketoffice.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.domain.User;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.draranex.pocketoffice.web.js.JSInterface;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Shared steps of the web-page tests: start, log in from the main screen, open tiles, read pages and the bridge. */
final class WebFlow {
    static final String PHONE = "13800138000";

    private WebFlow() {
    }

    /** The main screen from the launcher, logged in as phone (password 123456) through the login screen. */
    static NewMainActivity loggedIn(String phone) {
        Application app = ApplicationProvider.getApplicationContext();
        ActivityController<NewMainActivity> c = Robolectric.buildActivity(NewMainActivity.class, AppDriver.launcherIntent(app)).setup();
        NewMainActivity main = c.get();
        AppDriver.settle(200);
        tile(main, "实时话费").performClick();
        LoginActivity login = open(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_password_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_passwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        AppDriver.idleUntil("login", login::isFinishing);
        c.pause().resume();
        AppDriver.idleUntil("user info", () -> !TextUtils.isEmpty(user(phone).getCustomerTypeName()));
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** The local user row of phone. */
    static User user(String phone) {
        return DataManager.getInstance(ApplicationProvider.getApplicationContext()).getUserByPhone(phone);
    }

    /** The clickable tile of the main grid that shows label. */
    static View tile(Activity main, String label) {
        View v = find(main.getWindow().getDecorView(), label);
        assertNotNull("tile " + label, v);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = find(((ViewGroup) view).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Builds the activity `from` started last, which must be of class cls. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        AppDriver.idleUntil(cls.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T t = Robolectric.buildActivity(cls, next).setup().get();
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

    /** Puts the server replacement back to its seeded state. */
    static void reset() {
        fetch("http://server.example:8080/stub/reset");
    }

    /** GET url from the server replacement, body as text. */
    static String fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** POST a form to /eas/c/page/<name>, as the page's script does; the answer as text. */
    static String post(String name, String form) {
        return fetchPost("http://server.example:8080/eas/c/page/" + name, "application/x-www-form-urlencoded", form);
    }

    /** POST body to url; the answer as text. */
    static String fetchPost(String url, String type, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data a page fetches: /eas/c/page/<name> with the query its script builds from the bridge. */
    static String pageData(String page, JSInterface js, String extra) {
        return fetch("http://server.example:8080/eas/c/page/" + page + "?token=" + js.getToken() + "&qryType=" + js.getQryType()
                + "&start=" + orEmpty(js.getStartTime()) + "&end=" + orEmpty(js.getEndTime()) + extra);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
