/*
 * Checks the update flow against a stub server whose version settings each test changes through
 * /stub/update. release publishes version 2 with a package file to download, mounts external
 * storage, drops the ApkDownloader singleton and gives the installed app a known signature. A
 * found update is downloaded, and About installs it only when archive makes the downloaded file
 * report this package with the same signature. A minVersion above the running one, met at start,
 * from About or as a 2000 answer during use, brings a dialog that assertForced shows cannot be
 * dismissed.
 */
package com.draranex.pocketoffice.account;

import static com.draranex.pocketoffice.AppDriver.*;
import static com.draranex.pocketoffice.account.Account.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.tools.ApkDownloader;
import com.draranex.pocketoffice.tools.StorageUtils;
import com.draranex.pocketoffice.tools.UpdateChecker;
import com.draranex.pocketoffice.ui.*;

import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** Job 11: the update check (on start and by hand in About), the download and install, and the forced update of a disabled version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Used both for the installed app and for the name that archive reports for downloaded files,
     * so the signature is the only difference between accepted and refused packages.
     */
    private static final String PACKAGE = "com.draranex.pocketoffice";

    @Rule public final TestRule server = seededServer();

    @Before
    public void release() throws Exception {
        // version 2 is published; the server serves its package
        serverGet("/stub/update?name=targetVersion&value=2");
        serverGet("/stub/update?name=showVersion&value=2.0");
        // Writes the package where the stub server serves downloads; its content is read back
        // after the download to prove it came from here.
        Path dir = stubserver.Server.ensureStarted().uploadDir().resolve("download");
        Files.createDirectories(dir);
        Files.write(dir.resolve(PACKAGE + "-2.apk"), "version 2 package".getBytes());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Drops the downloader from any earlier test so that its download state starts fresh.
        forgetSingletons(ApkDownloader.class);
        // The installed app's signature, compared with the one that archive gives the downloaded
        // file.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures =
                new Signature[]{new Signature("0a0b0c")};
    }

    @Test
    public void updateFoundAtStartIsDownloadedAndOnlyAPackageOfThisPublisherIsInstalled() throws Exception {
        ActivityController<NewMainActivity> main = launchMain();
        // The dialog text must start with the update title and the shown version 2.0 set above.
        idleUntil("the update dialog", () -> dialogText().startsWith("版本更新\n发现新版本V2.0"));
        dialogClick(R.id.btn_ok);
        // The download status turns true once the file is stored.
        idleUntil("the download", () -> UpdateChecker.getApkDownloadStatus(app()));
        // The stored file name differs from the served one; only the content must match.
        File apk = new File(StorageUtils.getAppDirectory(), "acme_suite_2.0.apk");
        assertEquals("version 2 package", new String(Files.readAllBytes(apk.toPath())));

        // "update now" in About: a package signed by someone else is refused, and offered for download again
        archive(apk, "0d0e0f");
        AboutActivity about = openAbout(main.get());
        checkByHand(about);
        dialogClick(R.id.btn_ok);
        assertEquals("无法找到安装包,请重新下载!", toast());
        assertFalse(UpdateChecker.getApkDownloadStatus(app()));
        assertNull(shadowOf(about).getNextStartedActivity());
        // A second check offers the download again, which sets the status again.
        checkByHand(about);
        dialogClick(R.id.btn_ok);
        idleUntil("the download", () -> UpdateChecker.getApkDownloadStatus(app()));

        // the package is this app from the same publisher: "update now" installs it
        archive(apk, "0a0b0c");
        checkByHand(about);
        dialogClick(R.id.btn_ok);
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at the stored file with the package archive MIME type.
        assertEquals("file://" + apk.getPath(), install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void disabledVersionGetsAForcedUpdateThatCannotBeDismissed() {
        // minVersion 2 is above the running V1.0, so this version is disabled.
        serverGet("/stub/update?name=minVersion&value=2");
        ActivityController<NewMainActivity> main = launchMain();
        idleUntil("the forced update", () -> dialogText().contains("当前版本(V1.0)已不可用，请更新到最新版本(V2.0)"));
        assertForced(main.get());
        // valid_tag is stored as false, so the disabled state is kept.
        assertFalse(app().getSharedPreferences("check_update", 0).getBoolean("valid_tag", true));
        assertEquals("checked again on the next start", 0, UpdateChecker.getLastCheckTime(app()));

        AboutActivity about = openAbout(main.get());
        // Counts the dialogs first, so the wait needs a new dialog and not the one from the start.
        int shown = ShadowDialog.getShownDialogs().size();
        click(about, R.id.rl_gengxin);
        idleUntil("the forced update in About",
                () -> ShadowDialog.getShownDialogs().size() > shown && dialogText().contains("已不可用"));
        assertForced(about);
    }

    @Test
    public void serverCode2000DuringUseForcesTheUpdate() {
        // With target 1, the start finds no update, so the user can log in.
        serverGet("/stub/update?name=targetVersion&value=1");
        ActivityController<NewMainActivity> main = launchMain();
        login(main.get(), PHONE);
        backToMain(main);
        // version 2 comes out and disables version 1 while it is signed in: its next request is answered 2000
        serverGet("/stub/update?name=targetVersion&value=2");
        // Raising minVersion now disables the signed-in version.
        serverGet("/stub/update?name=minVersion&value=2");
        // Pulling the list sends the next request, which the server answers with 2000.
        pull(main.get().findViewById(R.id.rv_main));
        idleUntil("the forced update", () -> dialogText().contains("已不可用"));
        assertForced(main.get());
    }

    /** Taps "check for update" in About and waits for the dialog it brings. */
    private static void checkByHand(AboutActivity about) {
        // Counting the shown dialogs first keeps an earlier update dialog from satisfying the
        // wait.
        int shown = ShadowDialog.getShownDialogs().size();
        click(about, R.id.rl_gengxin);
        idleUntil("the update dialog", () -> ShadowDialog.getShownDialogs().size() > shown && dialogText().startsWith("版本更新"));
    }

    /** Non-cancelable; "later" and "update now" both leave the app in the background. */
    private static void assertForced(Activity activity) {
        Dialog dialog = shownDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // Back is ignored and the dialog stays.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // Close moves the task to the back but leaves the dialog up, so it is still there when the
        // app returns.
        dialog.findViewById(R.id.btn_close).performClick();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(dialog.isShowing());
    }

    /** What the package parser reads from the file: this app's package name and the publisher's signature. */
    private static void archive(File apk, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature(signature)};
        // Registers the info for the file's path, so a package archive lookup on that file returns
        // it.
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
    }

    /**
     * Goes through the main tab and MoreActivity, as a user would.
     */
    private static AboutActivity openAbout(NewMainActivity main) {
        MoreActivity more = PasswordChangeTest.openMore(main);
        click(more, R.id.rl_guanyu);
        return startedActivity(more, AboutActivity.class).get();
    }

}
