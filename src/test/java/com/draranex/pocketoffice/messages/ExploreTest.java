package com.draranex.pocketoffice.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.ui.NewMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    @Test
    public void explore() throws Exception {
        ActivityController<NewMainActivity> main = Flow.launch();
        Flow.clearStartedServices();
        Flow.login(main, Flow.PHONE);
        List<Service> s = Flow.runStartedServices();
        System.out.println("after login services: " + s);
        AppDriver.settle(1500);
        main.pause().resume();
        s = Flow.runStartedServices();
        System.out.println("after resume services: " + s);
        AppDriver.settle(1500);
        System.out.println("sys msgs: " + DataManager.getInstance(Flow.app()).getChargeDetails("100"));
        NotificationManager nm = (NotificationManager) Flow.app().getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("notifications: " + shadowOf(nm).getAllNotifications());
        System.out.println("binding: " + DataManager.getInstance(Flow.app()).getServerRegion(Flow.PHONE) + " login " + DataManager.getInstance(Flow.app()).getServerCity(Flow.PHONE));
    }
}
