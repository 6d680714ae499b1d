package com.draranex.pocketoffice.messages;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.config.AppSettings;
import com.draranex.pocketoffice.service.PullMessageService;
import com.draranex.pocketoffice.tools.LogHelper;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;
import com.draranex.pocketoffice.tools.upload.FileUploader;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.NewMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps the message tests share: the launcher, a password login, and the system's part of starting services. */
final class Flow {
    static final String PHONE = AppDriver.PHONE;

    private Flow() {
    }

    /** The setup the message-reading tests start from: logged in as PHONE, the pull on return to the main screen run. */
    static ActivityController<NewMainActivity> loggedInAndPulled() throws Exception {
        fresh();
        ActivityController<NewMainActivity> main = AppDriver.launchMain();
        login(main, PHONE);
        pullOnResume(main);
        return main;
    }

    /**
     * A fresh server state and what a new process starts with: no push client id reported yet, and the log,
     * upload and statistics singletons not yet made (each test has a new application, but the JVM keeps the
     * singletons an earlier test made with its own application).
     */
    static void fresh() throws Exception {
        AppDriver.resetServer();
        AppSettings.MessageSettings.messageTag = "";
        AppDriver.forgetSingletons(LogHelper.class, FileUploader.class, StatisticsReporter.class);
    }

    /** The operator queues a message for the account; returns its text. */
    static String queue(String phone, String msgType, String type, String channel, String content, String link)
            throws Exception {
        AppDriver.serverGet("/stub/message?phone=" + phone + "&msgType=" + msgType + "&type=" + type + "&channel=" + channel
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
        AppDriver.logInAs(AppDriver.openLogin(main.get()).get(), phone);
        RegistrationInfo info = RegistrationStore.loadRegistration(AppDriver.app());
        assertNotNull(info);
        return info;
    }

    /** Starts what the app asked the system to start with startService, as the system resolves it; returns them. */
    static List<Service> runStartedServices() {
        List<Service> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(AppDriver.app()).getNextStartedService()) != null) {
            started.add(start(intent));
        }
        return started;
    }

    static Service start(Intent intent) {
        String cls;
        if (intent.getComponent() != null) {
            cls = intent.getComponent().getClassName();
        } else {
            ResolveInfo ri = AppDriver.app().getPackageManager().resolveService(intent, 0);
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
        while (shadowOf(AppDriver.app()).getNextStartedService() != null) {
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

    /** A form POST to the server replacement, as another client would send it; returns the body. */
    static String post(String path, String form) {
        return AppDriver.post("http://127.0.0.1:8080" + path, "application/x-www-form-urlencoded", form);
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
