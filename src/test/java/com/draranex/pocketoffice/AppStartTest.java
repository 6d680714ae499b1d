/*
 * Checks a cold start: the application object is the app's own class, the launcher intent resolves
 * to NewMainActivity, and once that screen is built and given half a second of queued work, its
 * visible texts include the header's login link. The server replacement starts once before the
 * class, so the screen's requests get answers.
 */
package com.draranex.pocketoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.ui.NewMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    @Test
    public void launcherOpensTheMainScreen() {
        Application app = ApplicationProvider.getApplicationContext();
        assertTrue(app instanceof PofficeApp);
        Intent launch = AppDriver.launcherIntent(app);
        assertEquals(NewMainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class, launch).setup();
        // Half a second lets the main looper and background loads run before the screen's texts
        // are read.
        AppDriver.settle(500);
        String screen = AppDriver.screenText(controller.get());
        System.out.println(screen);
        assertTrue(screen, screen.contains("登录"));
    }
}
