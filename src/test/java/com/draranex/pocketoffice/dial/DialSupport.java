package com.draranex.pocketoffice.dial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.tools.ContactCallLogManager;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.NewMainActivity;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Shared steps of the dial tests: a signed-in app with contacts, the main screen's tiles, the running services. */
final class DialSupport {
    static final String ME = "13800138000";
    static final String MY_TOKEN = "4711000001";

    final Application app = ApplicationProvider.getApplicationContext();
    private final Map<Class<?>, Service> services = new HashMap<>();
    /** Every dial service intent handed to its service, in order. */
    final java.util.List<Intent> delivered = new java.util.ArrayList<>();
    private final Map<Class<?>, org.robolectric.android.controller.ActivityController<?>> controllers = new HashMap<>();

    DialSupport() {
        AppDriver.startServer();
        server("/stub/reset");
        server("/stub/setting?name=callStepMillis&value=300");
        // The app started before the test could give it contacts: let its first load end, then the
        // providers come up and tell the app's observers, which load the cache again.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(ContactCallLogManager.class.getName())) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        PhoneProviders.install();
        app.getContentResolver().notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
    }

    /** Process-wide singletons the app keeps; a new test is a new process. */
    static void resetProcess() throws Exception {
        String[][] fields = {
                {"com.draranex.pocketoffice.tools.ContactCallLogManager", "instance", "contacts", "contactNames",
                        "contactPhotos", "allCallLogs"},
                {"com.draranex.pocketoffice.storage.DataManager", "instance"},
                {"com.draranex.pocketoffice.storage.CoreDataManager", "instance", "database"},
                {"com.draranex.pocketoffice.storage.CallLogDao", "instance"},
                {"com.draranex.pocketoffice.storage.DataRepository", "instance"},
                {"com.draranex.pocketoffice.tools.contacts.PhotoLoader", "instance"},
                {"com.draranex.pocketoffice.tools.contacts.AvatarLoader", "instance"},
                {"com.draranex.pocketoffice.tools.contacts.CallBackHelper$CallSettings", "instance"},
                {"com.draranex.pocketoffice.dial.ui.DialControlActivity", "phoneStateListener"},
                {"com.draranex.pocketoffice.ui.CallActivity", "callStateListener"},
        };
        for (String[] f : fields) {
            AppDriver.clearStatics(f[0], java.util.Arrays.copyOfRange(f, 1, f.length));
        }
        ContactCallLogManager.updating = false;
        com.draranex.pocketoffice.app.PofficeApp.currentProcessName = "";
    }

    /** A GET to the server replacement (its test hooks). */
    static String server(String path) {
        try (InputStream in = new URL("http://127.0.0.1:8080" + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the login screen does after the seeded account signs in: its database, its token. */
    void signIn() {
        signIn(ME, MY_TOKEN);
    }

    void signIn(String phone, String token) {
        com.draranex.pocketoffice.app.PofficeApp.connect(phone);
        RegistrationStore.saveRegistration(app, new RegistrationInfo(phone, Long.parseLong(token), 1, "1.0", "15", "robolectric"));
    }

    void addContact(String id, String name, String phone) {
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", id);
        v.put("contact_id", id);
        v.put("display_name", name);
        v.put("sort_key", name);
        v.put("data1", phone);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
    }

    void addCall(String phone, int type, long date) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, phone);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DURATION, 30);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** Android destroys the activities that finished. */
    void destroyFinished() {
        for (org.robolectric.android.controller.ActivityController<?> c : controllers.values()) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** The main screen as the launcher opens it. */
    NewMainActivity main() {
        destroyFinished();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, AppDriver.launcherIntent(app)).setup().get();
        AppDriver.settle(300);
        return main;
    }

    /** Taps the main screen's tile with this label and returns the activity it starts, built and shown. */
    <T extends Activity> T openTile(Activity main, String label, Class<T> expected) {
        tap(main.getWindow().getDecorView(), label);
        return next(main, expected);
    }

    /** Taps what shows this text (the nearest view that takes the click). */
    static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners() && !(v instanceof android.widget.CompoundButton)) v = (View) v.getParent();
        v.performClick();
        frame();
    }

    /** Runs what is due and lets one screen frame pass, so views shown just now are laid out. */
    static void frame() {
        AppDriver.settle(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** From the main screen: the conference tile, these numbers typed on the dial pad and added, then "发起会议". */
    com.draranex.pocketoffice.dial.ui.DialControlActivity startConference(String... numbers) {
        Activity main = main();
        Activity picker = openTile(main, main.getString(com.draranex.pocketoffice.R.string.home_conference_call),
                com.draranex.pocketoffice.dial.ui.DialMeetingSelectFragmentActivity.class);
        add(picker, numbers);
        picker.findViewById(com.draranex.pocketoffice.R.id.rl_ok).performClick();
        return next(picker, com.draranex.pocketoffice.dial.ui.DialControlActivity.class);
    }

    /** In a picker: these numbers typed on the dial pad and added. */
    static void add(Activity picker, String... numbers) {
        for (String number : numbers) {
            type(picker, number);
            picker.findViewById(com.draranex.pocketoffice.R.id.rb_del).performClick();
            frame();
        }
    }

    /** Presses these keys of the dial pad on screen (digits, * and #). */
    static void type(Activity screen, String keys) {
        for (char c : keys.toCharArray()) {
            String name = c == '*' ? "btn_star" : c == '#' ? "btn_pound" : "btn_" + c;
            screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName())).performClick();
        }
        frame();
    }

    /** The activity the given one started last, built and shown. */
    <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but started " + intent);
        }
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        controllers.put(expected, controller);
        AppDriver.settle(100);
        return controller.get();
    }

    /**
     * The intent the given activity started last reaches the running instance of a singleTask
     * activity (the manifest must say so) as a new intent.
     */
    void deliverTo(Activity from, Class<? extends Activity> running) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(running.getName())) {
            throw new AssertionError("expected " + running.getSimpleName() + " but started " + intent);
        }
        try {
            int mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            if (mode != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) throw new AssertionError(running.getSimpleName() + " is not singleTask");
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        controllers.get(running).newIntent(intent);
        frame();
    }

    /** The dialog on screen that shows this text, or null. */
    static android.app.Dialog dialog(String text) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && findOrNull(dialog.getWindow().getDecorView(), text) != null) return dialog;
        }
        return null;
    }

    /** Every row of the list as the user sees it when scrolling to it, one line each. */
    static String rows(android.widget.AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(collect(row, new StringBuilder()).toString().trim()).append('\n');
        }
        return sb.toString();
    }

    private static StringBuilder collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return sb;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
        return sb;
    }

    static View find(View root, String text) {
        View v = findOrNull(root, text);
        if (v == null) throw new AssertionError("no view shows \"" + text + "\"");
        return v;
    }

    static View findOrNull(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && text.equals(((TextView) root).getText().toString().trim())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findOrNull(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Hands every dial service intent started so far to its running service (created on first use), as Android does. */
    void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getClassName().contains(".dial.")) continue;
            Class<?> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            Service service = services.get(cls);
            if (service == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> sc = (Class<? extends Service>) cls;
                service = Robolectric.buildService(sc, intent).create().get();
                services.put(cls, service);
            }
            delivered.add(intent);
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** Lets this much time pass on the app's clock, running the services it starts meanwhile. */
    void pass(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices();
        }
    }

    /** Runs the app (its clock in 500 ms steps, its services, the server's replies) until the condition holds. */
    void runUntil(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            pass(500);
            AppDriver.settle(50);
        }
    }

    Service service(Class<?> cls) {
        return services.get(cls);
    }
}
