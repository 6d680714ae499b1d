/*
 * Checks pulling messages when the main screen resumes: storing them, the notification and its
 * settings, the tile badge, and the logged-in-elsewhere dialog. Each test starts from
 * Flow.loggedInAndPulled with all notifications cancelled. It then queues messages on the stub
 * server and runs Flow.pullOnResume, which waits for the pull's wake lock to be released. The
 * asserts read DataManager's stored messages, the notification manager's shadow, the main screen's
 * tile icon and the latest dialog.
 */
package com.draranex.pocketoffice.messages;

import static com.draranex.pocketoffice.messages.Flow.assertContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.domain.http.MsgChargeSuccessOrFailDetailDomain;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.MoreActivity;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.draranex.pocketoffice.ui.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** J22 / S8: pulling new messages on the main screen's resume, storing them, the badge and the notification. */
@RunWith(RobolectricTestRunner.class)
public class PullMessageTest {
    private ActivityController<NewMainActivity> main;
    private NotificationManager notifications;

    @Before
    public void loggedIn() throws Exception {
        main = Flow.loggedInAndPulled();
        notifications = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling here keeps notifications from the setup's pull out of the counts.
        notifications.cancelAll();
    }

    @Test
    public void resumePullStoresNotifiesAndBadgesNothingNewNotifiesNothing() throws Exception {
        String text = Flow.queue(Flow.PHONE, "200", "210", "1", "您已充值50.00元" + System.nanoTime(), "");
        Flow.pullOnResume(main);

        List<MsgChargeSuccessOrFailDetailDomain> stored = DataManager.getInstance(AppDriver.app()).getChargeDetails("200");
        // The new message is the last one stored; the test expects its unread field to be "0".
        MsgChargeSuccessOrFailDetailDomain last = stored.get(stored.size() - 1);
        assertEquals(text, last.getContent().getContent());
        assertEquals("0", last.unread);
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(text, shadowOf(n).getContentText().toString());
        // The notification's intent carries the message type, which MsgActivity uses to pick the
        // tab.
        assertEquals("200", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("msgType"));
        // the "mine" tile shows that unread messages wait
        android.widget.ImageView icon = (android.widget.ImageView) AppDriver.clickableWithText(
                main.get().getWindow().getDecorView(), "我的").findViewById(R.id.iv_main_rv_item_ic);
        assertEquals(R.drawable.home_ic_my_information_s, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A second pull with nothing new queued must post no notification.
        notifications.cancelAll();
        Flow.pullOnResume(main);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void notificationFollowsSoundAndVibrationSettingsAndStaysQuietRightAfterAnother() throws Exception {
        // The test goes through More into Settings and sets sound on and vibration off, whatever
        // state they were in.
        AppDriver.clickableWithText(main.get().getWindow().getDecorView(), "我的").performClick();
        ActivityController<MoreActivity> more =
                Robolectric.buildActivity(MoreActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        more.get().findViewById(R.id.rl_shezhi).performClick();
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(more.get()).getNextStartedActivity()).setup();
        CheckBox sound = settings.get().findViewById(R.id.cb_msg_sound);
        CheckBox vibrate = settings.get().findViewById(R.id.cb_msg_vibrate);
        if (!sound.isChecked()) {
            sound.performClick();
        }
        if (vibrate.isChecked()) {
            vibrate.performClick();
        }
        try {
            Thread.sleep(5100); // sound and vibration are held back within 5 s of the last notification
            Flow.queue(Flow.PHONE, "100", "text", "", "系统维护通知", "");
            Flow.pullOnResume(main);
            Notification n = shadowOf(notifications).getAllNotifications().get(0);
            // The first notice, sent more than 5 s after the last one, has the sound bit set and
            // no vibration pattern.
            assertEquals(Notification.DEFAULT_SOUND, n.defaults & Notification.DEFAULT_SOUND);
            assertNull(n.vibrate);

            // Vibration is turned on, but this second notice comes right after the first, so both
            // sound and vibration must stay off.
            vibrate.performClick();
            Flow.queue(Flow.PHONE, "100", "text", "", "第二条通知", "");
            Flow.pullOnResume(main);
            n = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("第二条通知", shadowOf(n).getContentText().toString());
            assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
            assertNull(n.vibrate);
        } finally {
            // Vibration is switched back on whatever the asserts above did.
            if (!vibrate.isChecked()) {
                vibrate.performClick();
            }
        }
    }

    @Test
    public void loggedInElsewhereAsksToLogInAgain() throws Exception {
        // the operator's notice, type 671
        Flow.queue(Flow.PHONE, "671", "text", "", "您的帐号已在其他设备登录", "");
        // Pulling the type-671 notice must show the re-login dialog.
        Flow.pullOnResume(main);
        assertContains(Flow.dialogText(), "您的帐号在别处登录，请重新登录！");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // the server's answer once the account logged in on another phone
        Flow.post("/eas/c/user/login", "userId=" + Flow.PHONE + "&password="
                + RegistrationStore.md5("123456PASSWORD_SALT_PLACEHOLDER").toLowerCase());
        // The dialog was dismissed, so dialogText() gives an empty string here. The next pull must
        // then show a new dialog with the same message.
        String before = Flow.dialogText();
        Flow.pullOnResume(main);
        assertNotEquals(before, Flow.dialogText());
        assertContains(Flow.dialogText(), "您的帐号在别处登录，请重新登录！");
    }
}
