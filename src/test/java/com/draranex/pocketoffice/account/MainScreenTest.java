package com.draranex.pocketoffice.account;

import static com.draranex.pocketoffice.AppDriver.*;
import static com.draranex.pocketoffice.account.Account.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.app.CrashHandler;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.service.PushService;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.ContactCallLogManager;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.draranex.pocketoffice.web.CommonWebActivity;
import com.igexin.sdk.PushManager;

import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 1, 8, 9 and 10: the main screen as the app opens, the account header, the banners and the tiles. (The unread
 * mark on the "我的" tile is tested in messages.PullMessageTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String[] TILES = {"充值卡充值", "电话会议", "国际电话会议", "话费充值", "实时话费", "我的套餐", "套餐余量",
            "业务办理", "历史账单", "缴费记录", "详单查询", "实名查询", "实名登记", "我的"};
    private static final String[] TARGETS = {"FillRechargeNumberActivity", "DialMeetingSelectFragmentActivity",
            "InterDialConfSelectActivity", "RechargeFeeActivity", "MyFeeWebActivity", "MyPackageWebActivity",
            "PackageInfoWebActivity", "PackageListWebActivity", "HistoryBillWebActivity", "PayHistoryWebActivity",
            "FeeDetailsWebActivity", "ReregistrationWebActivity", "ReregistrationWebActivity", "MoreActivity"};

    @Rule public final TestRule server = seededServer();

    @Test
    public void appOpensOnTheMainScreenWithItsServicesReady() {
        ActivityController<NewMainActivity> main = launchMain();
        String screen = AppDriver.screenText(main.get());
        assertTrue(screen, screen.startsWith("登录 / 注册\n" + String.join("\n", TILES)));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals(PushService.class, PushManager.getInstance().getServiceClass());
        assertEquals("深圳", DataManager.getInstance(app()).getAreaName("0755"));
        idleUntil("the contact cache", () -> ContactCallLogManager.getInstance(app()).getDestinationCodes() != null);
    }

    @Test
    public void headerShowsPhoneBalanceAndStarAndRefreshesOnPull() {
        ActivityController<NewMainActivity> main = launchMain();
        login(main.get(), PHONE);
        backToMain(main);
        assertEquals("123.45", text(main.get(), R.id.tv_main_rv_header_desc_balance));
        assertEquals("138 0013 8000", text(main.get(), R.id.tv_main_rv_header_desc_phone));
        idleUntil("the star", () -> main.get().findViewById(R.id.iv_main_rv_header_desc_star).getVisibility() == View.VISIBLE);

        // a 30 yuan card is charged to the account elsewhere; pulling the list down shows the new balance
        PocketOfficeApi.rechargeYuantel(RegistrationStore.loadRegistration(app()).getToken(),
                "8000000000000000002", "800000000000000002", "8", PHONE);
        pull(main.get().findViewById(R.id.rv_main));
        idleUntil("the refresh", () -> toast().equals("刷新成功!"));
        assertEquals("153.45", text(main.get(), R.id.tv_main_rv_header_desc_balance));
    }

    @Test
    public void bannersShowTheDownloadedPicturesAndOpenTheirPage() {
        // a new process has a new Glide: the JVM's one may hold an earlier test's load whose answer was dropped with
        // that test's main looper (a load of the same picture would wait for it for ever), or that picture in memory
        clearStatics("com.bumptech.glide.Glide", "glide");
        ActivityController<NewMainActivity> main = launchMain();
        ViewGroup pager = main.get().findViewById(R.id.vp_main_rv_header_banner);
        // the banner list comes with the update check; the pages show it from the next time the screen is shown
        idleUntil("the banner list", () -> app().getSharedPreferences("ADBanner", 0).contains("ad0"));
        main.pause().resume();
        idleUntil("the downloaded banner", () -> showsDownloadedPicture(current(pager)));
        touch(pager);
        startedActivity(main.get(), com.draranex.pocketoffice.ui.LoginActivity.class);

        login(main.get(), PHONE);
        touch(pager);
        Intent page = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://server.example:8080/eas/meetingBill.html", page.getStringExtra("url"));
        assertEquals("会议电话", page.getStringExtra("titleContent"));
    }

    @Test
    public void tilesAskForLoginThenOpenTheirScreens() {
        ActivityController<NewMainActivity> main = launchMain();
        View root = main.get().getWindow().getDecorView();
        for (int i = 0; i < TILES.length; i++) {
            tap(root, TILES[i]);
            assertEquals(TILES[i], i == 13 ? "MoreActivity" : "LoginActivity", startedName(main.get()));
        }
        login(main.get(), PHONE);
        for (int i = 0; i < TILES.length; i++) {
            tap(root, TILES[i]);
            if (i == 7) {
                idleUntil("the package list address", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
            }
            assertEquals(TILES[i], TARGETS[i], startedName(main.get()));
        }
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    private static String startedName(NewMainActivity main) {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        String name = started.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** A picture Glide loaded anew fades in over the placeholder (the top layer); one from its memory shows at once. */
    private static boolean showsDownloadedPicture(ImageView banner) {
        Drawable shown = banner.getDrawable();
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        return shown instanceof GlideBitmapDrawable;
    }

    /** The banner page on screen. */
    private static ImageView current(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no banner on screen");
    }

    /** Event times of separate taps, far enough apart not to make a double tap. */
    private static long tapClock;

    private static void touch(View view) {
        long t = SystemClock.uptimeMillis() + (tapClock += 1000);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        AppDriver.settle(100);
    }

}
