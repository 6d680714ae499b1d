package com.draranex.pocketoffice;

import android.app.Activity;
import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the server replacement, then the app under Robolectric from the manifest's
 * launcher, and prints what the main screen shows. Not part of the test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.startServer();
        Application app = ApplicationProvider.getApplicationContext();
        Class<? extends Activity> launcher = Class.forName(AppDriver.launcherIntent(app).getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, AppDriver.launcherIntent(app)).setup().get();
        AppDriver.settle(1000);
        System.out.println("==== " + app.getClass().getSimpleName() + " started " + launcher.getSimpleName() + "; the screen shows:");
        System.out.print(AppDriver.screenText(activity));
        System.out.println("====");
    }
}
