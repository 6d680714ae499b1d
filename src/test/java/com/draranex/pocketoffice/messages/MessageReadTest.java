/*
 * Checks reading messages in MsgActivity, which has a system tab (msgType "100") and a business
 * tab (msgType "200"). Each test starts logged in with the resume pull already done. It queues
 * messages on the stub server and pulls them, or stores them directly through DataManager. It then
 * builds MsgActivity from an intent the app started (from More or from the notification's content
 * intent) or from one made here, and lets the list load with Flow.later(300). The asserts read
 * screen text, unread badge visibility and DataManager's unread counts.
 */
package com.draranex.pocketoffice.messages;

import static com.draranex.pocketoffice.messages.Flow.assertContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.domain.http.MsgChargeSuccessOrFailDetailDomain;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.ui.MoreActivity;
import com.draranex.pocketoffice.ui.MsgActivity;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.draranex.pocketoffice.web.CommonWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J21: reading system and business messages, from More and from the message notification. */
@RunWith(RobolectricTestRunner.class)
public class MessageReadTest {
    private ActivityController<NewMainActivity> main;

    @Before
    public void loggedIn() throws Exception {
        main = Flow.loggedInAndPulled();
    }

    @Test
    public void fromMoreBothTabsShowAndTheTabShownIsMarkedRead() throws Exception {
        // msgType "200" makes this a business message; nanoTime makes its text unique, so a
        // leftover message cannot match.
        String bus = Flow.queue(Flow.PHONE, "200", "210", "5", "业务消息" + System.nanoTime(), "");
        Flow.pullOnResume(main);

        // The main screen's tile opens More, and its info button opens MsgActivity; each next
        // screen is built from the intent the previous one started.
        AppDriver.clickableWithText(main.get().getWindow().getDecorView(), "我的").performClick();
        ActivityController<MoreActivity> more =
                Robolectric.buildActivity(MoreActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        more.get().findViewById(R.id.ivb_info).performClick();
        Intent open = shadowOf(more.get()).getNextStartedActivity();
        ActivityController<MsgActivity> msg = Robolectric.buildActivity(MsgActivity.class, open).setup();
        Flow.later(300);
        String screen = AppDriver.screenText(msg.get());
        assertContains(screen, "欢迎使用掌上营业厅。");
        // Opened from More, the system tab shows first: the welcome text is there, while the
        // business message only raises the business badge.
        assertFalse(screen, screen.contains(bus));
        TextView busBadge = msg.get().findViewById(R.id.tv_bus_msg_unread);
        assertEquals(View.VISIBLE, busBadge.getVisibility());

        msg.get().findViewById(R.id.btn_bus_msg).performClick();
        Flow.later(300);
        assertContains(AppDriver.screenText(msg.get()), bus);

        // Finishing returns msgType "200" as the tab last shown. More gets that result, and
        // afterwards both tabs have no unread messages left.
        msg.get().finish();
        Intent result = shadowOf(msg.get()).getResultIntent();
        assertEquals("200", result.getStringExtra("msgType"));
        shadowOf(more.get()).receiveResult(open, Activity.RESULT_OK, result);
        DataManager store = DataManager.getInstance(AppDriver.app());
        assertEquals(0, store.getContactCount("200"));
        assertEquals(0, store.getContactCount("100"));
    }

    @Test
    public void notificationOpensTheBusinessTabAndRecycledRowsShowTheirOwnMessage() throws Exception {
        int count = 25;
        for (int i = 0; i < count; i++) {
            // 25 business messages alternate between channels "5" and "13"; the short sleep gives
            // each a later create time, so the list order is defined.
            Flow.queue(Flow.PHONE, "200", "210", i % 2 == 0 ? "5" : "13", "充值通知 第" + i + "条", "");
            Thread.sleep(3);
        }
        Flow.pullOnResume(main);
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MsgActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<MsgActivity> msg = Robolectric.buildActivity(MsgActivity.class, open).setup();
        Flow.later(300);
        // Opening from the notification selects the business tab rather than the default system
        // tab.
        assertTrue(msg.get().findViewById(R.id.btn_bus_msg).isSelected());
        // the business messages shown are marked read; the unread system one keeps its badge
        assertEquals(0, DataManager.getInstance(AppDriver.app()).getContactCount("200"));
        assertEquals(View.VISIBLE, msg.get().findViewById(R.id.tv_sys_msg_unread).getVisibility());
        // The newest message, number 24, is on the first screen.
        assertContains(AppDriver.screenText(msg.get()), "充值通知 第" + (count - 1) + "条");

        // scrolled to the end, the reused rows must show the oldest messages, not the first rows' text
        ListView list = msg.get().findViewById(R.id.lv_sys_msg);
        // Scrolling halfway and then to the end makes the list reuse rows, which must be rebound
        // to their own messages.
        list.setSelection(count / 2);
        Flow.later(100);
        list.setSelection(count - 1);
        Flow.later(100);
        String screen = AppDriver.screenText(msg.get());
        assertContains(screen, "充值通知 第0条");
        assertFalse(screen, screen.contains("充值通知 第" + (count - 1) + "条"));
    }

    @Test
    public void messagesSharingACreateTimeListNewestFirst() throws Exception {
        // Each of the 32 characters picks a create time: '0' gives the base time and '1' gives one
        // millisecond later. So the messages share only two times, in a mixed order.
        String times = "00010011100101101000010101101110";
        List<MsgChargeSuccessOrFailDetailDomain> stored = new ArrayList<>();
        for (int i = 0; i < times.length(); i++) {
            MsgChargeSuccessOrFailDetailDomain m = new MsgChargeSuccessOrFailDetailDomain();
            m.setMsgId("same-time-" + i);
            m.setMsgType("100");
            // The char arithmetic adds the digit's value: for '1', 1700000000000 + '1' - '0' =
            // 1700000000001.
            m.setCreateTime(String.valueOf(1700000000000L + times.charAt(i) - '0'));
            m.content.setContent((times.charAt(i) == '1' ? "较新通知" : "较早通知") + i);
            stored.add(m);
        }
        DataManager.getInstance(AppDriver.app()).saveChargeDetails(stored);
        ActivityController<MsgActivity> msg = Robolectric.buildActivity(MsgActivity.class,
                new Intent(AppDriver.app(), MsgActivity.class).putExtra("msgType", "100")).setup();
        Flow.later(300);
        ListView list = msg.get().findViewById(R.id.lv_sys_msg);
        // The last row is built straight from the adapter, so it is checked without scrolling; it
        // must carry one of the older labels.
        View lastRow = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertContains(AppDriver.screenText(lastRow), "较早通知");
    }

    @Test
    public void systemRowOpensItsLinkAndLongPressDeletesIt() throws Exception {
        // A system message with a link path; the type "text" and empty channel are what system
        // messages are queued with here.
        String text = Flow.queue(Flow.PHONE, "100", "text", "", "系统通知" + System.nanoTime(), "/eas/meetingBill.html");
        Flow.pullOnResume(main);
        ActivityController<MsgActivity> msg = Robolectric.buildActivity(MsgActivity.class,
                new Intent(AppDriver.app(), MsgActivity.class).putExtra("msgType", "100")).setup();
        Flow.later(300);

        // Tapping the row must open CommonWebActivity with the link passed unchanged as the "url"
        // extra.
        AppDriver.clickableWithText(msg.get().getWindow().getDecorView(), text).performClick();
        Intent web = shadowOf(msg.get()).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("/eas/meetingBill.html", web.getStringExtra("url"));

        // A long press opens the delete dialog, and its delete view removes the message from the
        // screen and from DataManager.
        AppDriver.viewWithText(msg.get().getWindow().getDecorView(), text).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_msg_del).performClick();
        Flow.later(100);
        assertFalse(AppDriver.screenText(msg.get()).contains(text));
        for (Object m : DataManager.getInstance(AppDriver.app()).getChargeDetails("100")) {
            assertFalse(text.equals(((com.draranex.pocketoffice.domain.http.MsgChargeSuccessOrFailDetailDomain) m)
                    .getContent().getContent()));
        }
    }
}
