/*
 * Checks the push SDK side: the client id it reports, its pass-through notices, and binding the
 * client id to the logged-in user through BingdingUCIDService. Setup grants permissions, launches,
 * drops the launch's service starts and logs in, leaving the login's binding start queued. bind()
 * runs that start and waits until the service stops itself. resumeMoreAndTakeBinding() opens More
 * and looks for another binding. notice() imitates the SDK broadcast that the app's receiver
 * handles.
 */
package com.draranex.pocketoffice.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.service.BingdingUCIDService;
import com.draranex.pocketoffice.service.PullMessageService;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.ui.MoreActivity;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

/** J23 / J24 / S1: the push SDK's client id and pass-through notices, and binding the client id to the user. */
@RunWith(RobolectricTestRunner.class)
public class PushBindingTest {
    /**
     * The broadcast action under which the push SDK delivers the client id and notices to this
     * app.
     */
    private static final String PUSH_ACTION = "com.igexin.sdk.action.pocketoffice";
    private ActivityController<NewMainActivity> main;

    @Before
    public void loggedIn() throws Exception {
        Flow.fresh();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        main = AppDriver.launchMain();
        // Cleared before login, so the starts left queued are the login's, including its binding.
        Flow.clearStartedServices();
        Flow.login(main, Flow.PHONE);
    }

    /** Runs the binding the app started and waits until the service has stopped itself. */
    private static BingdingUCIDService bind() {
        BingdingUCIDService bind = Flow.find(Flow.runStartedServices(), BingdingUCIDService.class);
        assertNotNull("no binding started", bind);
        AppDriver.idleUntil("binding", () -> shadowOf(bind).isStoppedBySelf());
        return bind;
    }

    /**
     * Opens More and returns the first BINDING start it finds, dropping any other starts on the
     * way; it returns null when More starts no binding.
     */
    private static Intent resumeMoreAndTakeBinding(ActivityController<NewMainActivity> main) {
        AppDriver.clickableWithText(main.get().getWindow().getDecorView(), "我的").performClick();
        Robolectric.buildActivity(MoreActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        Intent i;
        while ((i = shadowOf(AppDriver.app()).getNextStartedService()) != null) {
            if ("com.draranex.pocketoffice.action.BINDING".equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void clientIdReportedAfterLoginIsBoundThenNotBoundAgain() throws Exception {
        DataManager store = DataManager.getInstance(AppDriver.app());
        bind(); // the login's binding: no client id yet, the server refuses it
        // With no client id, the refused binding leaves the server region stored as "0".
        assertEquals("0", store.getServerRegion(Flow.PHONE));
        assertNull("nothing to bind without a client id", resumeMoreAndTakeBinding(main));

        String cid = "cid-" + System.nanoTime();
        PushManager.getInstance().deliverClientId(PUSH_ACTION, cid);
        Flow.later(50);
        // Peeked, not taken, so bind() can still run this start.
        Intent started = shadowOf(AppDriver.app()).peekNextStartedService();
        assertEquals(cid, started.getStringExtra("cid"));
        assertEquals(Flow.PHONE, started.getStringExtra("uid"));
        bind();
        // The stub server now holds the client id for the phone, and the region and city are
        // stored as "1".
        Flow.assertContains(AppDriver.serverGet("/stub/cid?phone=" + Flow.PHONE), "\"cid\":\"" + cid + "\"");
        assertEquals("1", store.getServerRegion(Flow.PHONE));
        assertEquals("1", store.getServerCity(Flow.PHONE));
        assertNull("bound already", resumeMoreAndTakeBinding(main));
    }

    private static void notice(String payload) {
        Bundle b = new Bundle();
        // Action 10001 with a UTF-8 JSON payload is the shape of a pass-through notice; the
        // package is set so that only this app receives it.
        b.putInt("action", 10001);
        b.putByteArray("payload", payload.getBytes(StandardCharsets.UTF_8));
        AppDriver.app().sendBroadcast(new Intent(PUSH_ACTION).setPackage(AppDriver.app().getPackageName()).putExtras(b));
        Flow.later(50);
    }

    @Test
    public void passThroughNoticePullsOnlyForThisUsersNewMessages() throws Exception {
        Flow.pullOnResume(main);
        AppDriver.clickableWithText(main.get().getWindow().getDecorView(), "我的").performClick();
        ActivityController<MoreActivity> more =
                Robolectric.buildActivity(MoreActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        // Pausing the main screen and clearing the queue means only starts caused by the notices
        // below are seen.
        main.pause();
        Flow.clearStartedServices();
        int unread = DataManager.getInstance(AppDriver.app()).getUserCount();

        // A notice for another uid, one with type "2", and one that is not JSON must each start
        // nothing.
        notice("{\"type\":\"1\",\"uid\":\"13800138001\",\"id\":\"5\"}");
        notice("{\"type\":\"2\",\"uid\":\"" + Flow.PHONE + "\",\"id\":\"5\"}");
        notice("not json");
        assertNull(shadowOf(AppDriver.app()).getNextStartedService());

        Flow.queue(Flow.PHONE, "200", "210", "8", "远程卡充值到账", "");
        // A type "1" notice for this user starts a pull that carries the notice's id and type as
        // extras.
        notice("{\"type\":\"1\",\"uid\":\"" + Flow.PHONE + "\",\"id\":\"42\"}");
        Intent pull = shadowOf(AppDriver.app()).peekNextStartedService();
        assertEquals("42", pull.getStringExtra("MSG_ID"));
        assertEquals("1", pull.getStringExtra("MSG_TYPE"));
        PullMessageService service = Flow.find(Flow.runStartedServices(), PullMessageService.class);
        assertNotNull(service);
        TextView badge = more.get().findViewById(R.id.tv_count);
        // More's badge shows one more unread message than before, once the background pull has
        // stored it.
        AppDriver.idleUntil("badge", () -> String.valueOf(unread + 1).equals(badge.getText().toString()));
    }
}
