/*
 * Checks what the app starts when the network changes, under Robolectric. Each test fakes the
 * connectivity state with network() and sends CONNECTIVITY_ACTION. It then advances the main
 * looper with Flow.later and drains the requested service starts through startedActions(), which
 * also runs them. Setup logs in with external storage mounted and drops the login's own service
 * starts, so only starts caused by the broadcast are seen. The Wi-Fi test also reads the stub
 * server's upload folders through uploaded(), to compare the uploaded crash log and statistics
 * archive with the local files, which must disappear.
 */
package com.draranex.pocketoffice.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.tools.LogHelper;
import com.draranex.pocketoffice.ui.NewMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

/** J25-J27 / S2: connectivity changes pull messages, rebind, and upload the diagnostic and behaviour logs. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityUploadTest {
    private ActivityController<NewMainActivity> main;

    @Before
    public void loggedIn() throws Exception {
        Flow.fresh();
        // Storage is reported mounted before the app launches, so the app sees it that way from
        // its first start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = AppDriver.launchMain();
        Flow.login(main, Flow.PHONE);
        // Login queues service starts of its own; dropping them here keeps them out of the lists
        // the tests compare.
        Flow.clearStartedServices();
    }

    /**
     * Sets the Wi-Fi entry and the active network separately: Wi-Fi is connected or disconnected
     * as wifiUp says, while the active network of the given type is always connected. For example,
     * network(TYPE_MOBILE, false) gives an active mobile network with Wi-Fi down.
     */
    private static void network(int type, boolean wifiUp) {
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiState = wifiUp ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // DetailedState.valueOf(wifiState.name()) only works because CONNECTED and DISCONNECTED
        // exist in both enums.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(wifiState.name()), ConnectivityManager.TYPE_WIFI, 0, true, wifiState));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Peeks before taking, so the loop ends at the first empty slot. Each intent is then started
     * as the system would start it, so any service that starts another adds to the queue this same
     * loop is draining. Actions come back in start order.
     */
    private static List<String> startedActions() {
        List<String> actions = new ArrayList<>();
        for (Intent i; (i = shadowOf(AppDriver.app()).peekNextStartedService()) != null; ) {
            actions.add(i.getAction());
            Flow.start(shadowOf(AppDriver.app()).getNextStartedService());
        }
        return actions;
    }

    /**
     * Lists the stub server's upload subfolder sorted by path; a folder that does not exist yet
     * counts as empty instead of making Files.list throw.
     */
    private static List<Path> uploaded(String folder) throws Exception {
        Path dir = stubserver.Server.ensureStarted().uploadDir().resolve(folder);
        if (!Files.isDirectory(dir)) {
            return new ArrayList<>();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    @Test
    public void wifiPullsBindsAndUploadsBothLogsToTheServer() throws Exception {
        LogHelper logs = LogHelper.getInstance(AppDriver.app());
        logs.logCrash("CrashHandler", "uncaught", new IllegalStateException("stopped"));
        File crashLog = new File(logs.getCurrentLogDirectory(), "yuantel_estation_log.log");
        byte[] crash = Files.readAllBytes(crashLog.toPath());
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        File today = new File(logs.getAppLogPath(), day.format(new Date()) + ".log");
        assertTrue("statistics are written as the user goes", today.isFile());
        // 86400000 ms is 24 hours, so this names the previous day's statistics file; copying
        // today's file there gives an upload candidate, since the test expects today's file to
        // stay.
        File yesterday = new File(logs.getAppLogPath(), day.format(new Date(System.currentTimeMillis() - 86400000L)) + ".log");
        Files.copy(today.toPath(), yesterday.toPath());
        byte[] stats = Files.readAllBytes(yesterday.toPath());
        // Counts are taken first because the server's folders may already hold files, and the
        // asserts below compare only the growth.
        int logsBefore = uploaded("logs").size(), statsBefore = uploaded("stats").size();

        network(ConnectivityManager.TYPE_WIFI, true);
        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Flow.later(50);
        // The four actions are compared as sets, so the order in which the receiver starts them is
        // not checked.
        assertEquals(new TreeSet<>(List.of("com.draranex.pocketoffice.action.PullMessage",
                "com.draranex.pocketoffice.action.USERLOGUPLOAD", "com.draranex.pocketoffice.action.LOGUPLOAD",
                "com.draranex.pocketoffice.action.BINDING")), new TreeSet<>(startedActions()));
        // The uploads run in the background; the two local files being gone is taken as the sign
        // that both uploads are done.
        AppDriver.idleUntil("uploads", () -> !crashLog.exists() && !yesterday.exists());
        assertTrue("today's statistics wait for tomorrow", today.isFile());

        List<Path> logFiles = uploaded("logs");
        // The reduce keeps the last match in sorted order, so an older upload of the same name
        // does not hide this one.
        Path log = logFiles.stream().filter(p -> p.toString().endsWith("yuantel_estation_log.log")).reduce((a, b) -> b).get();
        assertArrayEquals(crash, Files.readAllBytes(log));
        String meta = new String(Files.readAllBytes(Path.of(log + ".meta")), "UTF-8");
        Flow.assertContains(meta, "staffNo=" + Flow.PHONE);
        Flow.assertContains(meta, "project=远易站");
        // The logs folder grows by two: the crash log and its .meta file, which sits beside it and
        // is listed too.
        assertEquals(logsBefore + 2, logFiles.size());

        List<Path> statFiles = uploaded("stats");
        assertEquals(statsBefore + 1, statFiles.size());
        // Yesterday's file arrives zipped as one entry that keeps the day file's name and the
        // copied bytes.
        Path zip = statFiles.stream().filter(p -> p.toString().endsWith(yesterday.getName() + ".zip")).findFirst().get();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            assertEquals(yesterday.getName(), in.getNextEntry().getName());
            assertArrayEquals(stats, in.readAllBytes());
        }
    }

    @Test
    public void mobileDataOnlyRebindsAndLostConnectionDoesNothing() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, false);
        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Flow.later(50);
        // With only mobile data, the binding is the only start: no pull and no log uploads.
        assertEquals(List.of("com.draranex.pocketoffice.action.BINDING"), startedActions());

        // The same broadcast marked as having no connectivity must start nothing at all.
        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        Flow.later(50);
        assertTrue(startedActions().isEmpty());
    }
}
