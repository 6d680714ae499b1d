package com.draranex.pocketoffice.messages;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.config.AppSettings;
import com.draranex.pocketoffice.service.PullMessageService;
import com.draranex.pocketoffice.tools.LogHelper;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;
import com.draranex.pocketoffice.tools.upload.FileUploader;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.ui.NewMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps the message tests share: the launcher, a password login, and the system's part of starting services. */
final class Flow {
    static final String PHONE = "13800138000";

    private Flow() {
    }

    static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    static ActivityController<NewMainActivity> launch() {
        ActivityController<NewMainActivity> main =
                Robolectric.buildActivity(NewMainActivity.class, AppDriver.launcherIntent(app())).setup();
        AppDriver.settle(200);
        return main;
    }

    /**
     * A fresh server state and what a new process starts with: no push client id reported yet, and the log,
     * upload and statistics singletons not yet made (each test has a new application, but the JVM keeps the
     * singletons an earlier test made with its own application).
     */
    static void fresh() throws Exception {
        AppDriver.startServer();
        get("/stub/reset");
        AppSettings.MessageSettings.messageTag = "";
        for (Class<?> c : new Class<?>[]{LogHelper.class, FileUploader.class, StatisticsReporter.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The operator queues a message for the account; returns its text. */
    static String queue(String phone, String msgType, String type, String channel, String content, String link)
            throws Exception {
        get("/stub/message?phone=" + phone + "&msgType=" + msgType + "&type=" + type + "&channel=" + channel
                + "&title=" + enc("通知") + "&content=" + enc(content) + "&redirectUrl=" + enc(link));
        return content;
    }

    static String enc(String s) throws Exception {
        return java.net.URLEncoder.encode(s, "UTF-8");
    }

    /** Resumes the main screen and runs the pull it asks for; waits until the pull is over. */
    static PullMessageService pullOnResume(ActivityController<NewMainActivity> main) {
        clearStartedServices();
        main.pause().resume();
        PullMessageService pull = find(runStartedServices(), PullMessageService.class);
        assertNotNull("no pull started", pull);
        AppDriver.idleUntil("pull", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        return pull;
    }

    /** Logs in from the main screen's header link with the seeded password; returns the stored registration. */
    static RegistrationInfo login(ActivityController<NewMainActivity> main, String phone) {
        main.get().findViewById(R.id.tv_main_rv_header_desc_login).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next).setup();
        ((EditText) login.get().findViewById(R.id.et_password_username)).setText(phone);
        ((EditText) login.get().findViewById(R.id.et_passwd)).setText("123456");
        login.get().findViewById(R.id.btn_login).performClick();
        AppDriver.idleUntil("login", () -> login.get().isFinishing());
        RegistrationInfo info = RegistrationStore.loadRegistration(app());
        assertNotNull(info);
        return info;
    }

    /** Starts what the app asked the system to start with startService, as the system resolves it; returns them. */
    static List<Service> runStartedServices() {
        List<Service> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            started.add(start(intent));
        }
        return started;
    }

    static Service start(Intent intent) {
        String cls;
        if (intent.getComponent() != null) {
            cls = intent.getComponent().getClassName();
        } else {
            ResolveInfo ri = app().getPackageManager().resolveService(intent, 0);
            assertNotNull("no service answers " + intent, ri);
            cls = ri.serviceInfo.name;
        }
        try {
            ServiceController<? extends Service> c =
                    Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), intent);
            return c.create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper's clock run on by ms (delayed work falls due) and background work finish. */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppDriver.settle(100);
    }

    /** Drops the service starts queued so far. */
    static void clearStartedServices() {
        while (shadowOf(app()).getNextStartedService() != null) {
        }
    }

    static <T extends Service> T find(List<Service> services, Class<T> cls) {
        for (Service s : services) {
            if (cls.isInstance(s)) {
                return cls.cast(s);
            }
        }
        return null;
    }

    /** The view showing this text (or the first clickable ancestor of it), or null. */
    static View clickableWithText(View root, String text) {
        View v = withText(root, text);
        while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** A GET to the server replacement; returns the body. */
    static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A form POST to the server replacement, as another client would send it; returns the body. */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The texts of the dialog shown last. */
    static String dialogText() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : collect(d.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    private static StringBuilder collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
        return sb;
    }

    static void assertContains(String text, String part) {
        assertTrue(part + " not in: " + text, text.contains(part));
    }
}
