/*
 * Checks process-wide services that follow login: the log switches and crash handler in LogHelper,
 * the server list refresh, and DataManager keeping users per account. Before each test, external
 * storage reads as mounted and LogHelper is dropped so that getInstance builds a fresh one. The
 * crash test swaps in a SecurityManager that turns System.exit into an exception, so the end of
 * the process can be observed and the log read afterwards.
 */
package com.draranex.pocketoffice.account;

import static com.draranex.pocketoffice.AppDriver.*;
import static com.draranex.pocketoffice.account.Account.*;
import static org.junit.Assert.*;

import android.os.Environment;

import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.LogHelper;
import com.draranex.pocketoffice.tools.UpdateChecker;
import com.draranex.pocketoffice.ui.*;

import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Job 15: crash log and remote log switches, server list, per-account database. (Push binding and the upload of usage
 * statistics are tested in messages.PushBindingTest and messages.ConnectivityUploadTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {
    /**
     * A second seeded account, used to show that logging it in hides the first account's data.
     */
    private static final String OTHER = "13800138003";

    @Rule public final TestRule server = seededServer();

    @Before
    public void storageAndProcess() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without this, the LogHelper from an earlier test, with its switches, would carry over.
        forgetSingletons(LogHelper.class);
    }

    @Test
    public void loginSwitchesOnCrashAndUploadLogsAndACrashIsLogged() {
        ActivityController<NewMainActivity> main = launchMain();
        login(main.get(), PHONE);
        LogHelper log = LogHelper.getInstance(app());
        assertTrue(log.isUploadEnabled());
        // The switch status string is the failure message.
        assertTrue(log.getLogSwitchStatus(), log.getLogSwitchStatus().contains("Crash Log:\t ON"));

        // a crash on any thread goes to the handler the app installed; it logs, then ends the process
        SecurityManager before = System.getSecurityManager();
        // The replacement throws on exit with the status in the message, and allows every other
        // permission so that the rest of the test runs.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // Calls the default handler directly, as a crash on this thread would.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the process was not ended");
        } catch (SecurityException e) {
            // The handler ends the process with status 10.
            assertEquals("exit 10", e.getMessage());
        } finally {
            // Restored in finally so that a failure cannot leave exit blocked for later tests.
            System.setSecurityManager(before);
        }
        File crashLog = new File(log.getCurrentLogDirectory(), "yuantel_estation_log.log");
        assertTrue(read(crashLog), read(crashLog).contains("<CRASH><AndroidRuntime>class java.lang.IllegalStateException:[boom]"));
    }

    @Test
    public void serverListIsRefreshedAndEachAccountHasItsOwnDatabase() {
        ActivityController<NewMainActivity> main = launchMain();
        // The test waits until the server version stored after start reaches 2.
        idleUntil("the server list", () -> UpdateChecker.getLastServerVersion(app()) == 2);

        login(main.get(), PHONE);
        DataManager store = DataManager.getInstance(app());
        assertNotNull(store.getUserByPhone(PHONE));
        MoreActivity more = PasswordChangeTest.openMore(main.get());
        // Logs out through the entry and its OK dialog before the second login.
        click(more, com.draranex.pocketoffice.R.id.rl_zhuxiao);
        dialogClick(com.draranex.pocketoffice.R.id.btn_ok);
        login(main.get(), OTHER);
        assertNotNull(store.getUserByPhone(OTHER));
        // After OTHER logs in, PHONE's user is no longer found, so each account reads its own
        // database.
        assertNull(store.getUserByPhone(PHONE));
    }

    /**
     * Returns the error text instead of throwing, so a missing log shows up in the assertion
     * message.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (Exception e) {
            return f + ": " + e;
        }
    }
}
