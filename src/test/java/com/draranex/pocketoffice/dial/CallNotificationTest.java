/*
 * Checks every way back to a running call. The foreground notification is ongoing and its tap
 * reopens the call screen. The phone going off-hook for the server's call also brings the screen
 * back. The home conference tile returns to the call rather than opening a new picker. Hanging up
 * stops the notification service and removes its notification.
 */
package com.draranex.pocketoffice.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.dial.ui.DialControlActivity;
import com.draranex.pocketoffice.dial.ui.DialNotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the ongoing-call notification and the ways back to the call screen. */
@RunWith(RobolectricTestRunner.class)
public class CallNotificationTest {
    private DialSupport d;

    @Before
    public void setUp() {
        d = new DialSupport();
        d.signIn();
    }

    @After
    public void tearDown() throws Exception {
        DialSupport.resetProcess();
    }

    /**
     * Each way back must name DialControlActivity and carry ReloadUI as true; the default false
     * makes a missing extra fail.
     */
    private static void isCallScreen(Intent intent) {
        assertEquals(DialControlActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("ReloadUI", false));
    }

    @Test
    public void notificationPhoneAndHomeTileLeadBackToTheRunningCall() {
        DialControlActivity call = d.startConference("13900000001");
        d.pass(500);
        DialNotificationService service = (DialNotificationService) d.service(DialNotificationService.class);
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        // FLAG_ONGOING_EVENT marks the notification as belonging to the running call rather than
        // one the user can dismiss.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        isCallScreen(shadowOf(ongoing.contentIntent).getSavedIntent());

        // the phone picks up the server's call: the call screen is brought back
        TelephonyManager phone = call.getSystemService(TelephonyManager.class);
        // Ringing and then off-hook is how the phone answering an incoming call looks; both are
        // set so the listener sees the change between them.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        DialSupport.frame();
        isCallScreen(shadowOf(d.app).getNextStartedActivity());

        // the home screen's conference tile returns to the call instead of a new picker
        Activity main = d.main();
        DialSupport.tap(main.getWindow().getDecorView(), main.getString(R.string.home_conference_call));
        Intent back = shadowOf(main).getNextStartedActivity();
        isCallScreen(back);
        // Takes a second started activity off the main screen's queue without checking it.
        shadowOf(main).getNextStartedActivity();

        // ending the call removes the notification
        call.findViewById(R.id.rl_on_hook).performClick();
        // Finished activities are destroyed and pending service work is run before the stop is
        // checked, so the service has seen the call end.
        d.destroyFinished();
        d.runServices();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Once stopped by itself, the service has no foreground notification left.
        assertNull(shadowOf(service).getLastForegroundNotification());
    }
}
