/*
 * Drives a running conference on the call screen. Member rows follow the status reported for each
 * number, and per-member and conference-wide controls change those rows. The phone's own call leg
 * turns on speaker and mute. Members are added through the picker or swiped out, and refused
 * conferences show a dialog that leads to the package or recharge screen. Rows are read as text
 * through the shared helper, and each check waits for the status at the start of a row, because
 * new states arrive over time.
 */
package com.draranex.pocketoffice.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.dial.ui.DialControlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: a running conference follows the server and answers the user's controls. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceRunTest {
    /**
     * Two member numbers shared by the tests; rows are found by whether their text contains one of
     * them.
     */
    private static final String A = "13900000001", B = "13900000003";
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

    /** The row that shows this member, as the user sees it. */
    private static String row(ListView members, String who) {
        // Rows are checked in list order, and the first one containing who is returned.
        for (String row : DialSupport.rows(members).split("\n")) if (row.contains(who)) return row;
        throw new AssertionError(who + " not listed");
    }

    /** Opens a member's control strip and presses one of its buttons. */
    private static void control(ListView members, String who, int button) {
        // The row's position in the text is used as its child index, which holds while every row
        // is laid out and the list is not scrolled.
        int i = java.util.Arrays.asList(DialSupport.rows(members).split("\n")).indexOf(row(members, who));
        View row = members.getChildAt(i);
        // The row is clicked only when its control strip is hidden, so an open strip is not
        // clicked a second time.
        if (row.findViewById(R.id.ll_control).getVisibility() != View.VISIBLE) shadowOf(members).performItemClick(i);
        row.findViewById(button).performClick();
    }

    @Test
    public void membersFollowTheNetworkAndAnswerTheirControls() {
        // 13900000003 is busy on the first attempt
        DialControlActivity call = d.startConference(A, B);
        ListView members = call.findViewById(R.id.lv_meetings_poeple);
        d.runUntil("first member talking", () -> row(members, A).startsWith("通话中"));
        d.runUntil("busy member reported", () -> row(members, B).startsWith("用户正在通话中"));

        // the server calls this phone: it is answered, speaker and mute become usable
        TelephonyManager phone = call.getSystemService(TelephonyManager.class);
        // This phone answering the server's call is what makes the call timer visible two seconds
        // later.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        d.pass(2000);
        assertEquals(View.VISIBLE, call.findViewById(R.id.tv_call_time).getVisibility());
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        call.findViewById(R.id.rb_hands_free_left).performClick();
        call.findViewById(R.id.rb_mute_right).performClick();
        // Both buttons must take effect on the system AudioManager, not just on the screen.
        assertTrue(audio.isSpeakerphoneOn() && audio.isMicrophoneMute());
        assertFalse("the volume keys are not taken by the call screen",
                call.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // Each control is followed by a wait, since a row changes only when the new status for
        // that member arrives.
        control(members, B, R.id.rl_call);
        d.runUntil("busy member called again", () -> row(members, B).startsWith("通话中"));
        control(members, A, R.id.rl_mute);
        d.runUntil("member muted", () -> row(members, A).startsWith("静音"));
        control(members, A, R.id.rl_speak);
        d.runUntil("member speaks again", () -> row(members, A).startsWith("通话中"));
        control(members, A, R.id.rl_hook);
        d.runUntil("member hung up", () -> row(members, A).startsWith("通话结束"));
    }

    /**
     * Opens the title popup again on each call; the latest popup is the one just opened, so every
     * click below hits a fresh popup.
     */
    private static android.widget.PopupWindow popup(DialControlActivity call) {
        call.findViewById(R.id.img_btn_title_info).performClick();
        return shadowOf(call.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void conferenceWideControlsAddingMembersAndEnding() {
        // 13900000004 does not answer its first call
        DialControlActivity call = d.startConference(A, "13900000004");
        ListView members = call.findViewById(R.id.lv_meetings_poeple);
        d.runUntil("no answer reported", () -> row(members, "13900000004").startsWith("无应答"));

        popup(call).getContentView().findViewById(R.id.ll_call_offline).performClick();
        d.runUntil("offline members called again", () -> row(members, "13900000004").startsWith("通话中"));
        popup(call).getContentView().findViewById(R.id.ll_call_allmute).performClick();
        d.runUntil("everyone muted", () -> row(members, A).startsWith("静音") && row(members, "13900000004").startsWith("静音"));
        TextView allMute = popup(call).getContentView().findViewById(R.id.tv_allmute);
        // After everyone is muted, a newly opened popup labels the toggle 全体发言.
        assertEquals("全体发言", allMute.getText().toString().trim());
        popup(call).getContentView().findViewById(R.id.ll_call_recording).performClick();
        // Recording is started through a service whose intent carries option 2; peeking leaves
        // that intent queued.
        assertEquals("2", shadowOf(d.app).peekNextStartedService().getStringExtra("option"));
        popup(call).getContentView().findViewById(R.id.ll_call_numberbroadcast).performClick();
        d.pass(500);

        // add a member through the picker; the call screen takes it as a new intent
        popup(call).getContentView().findViewById(R.id.ll_call_add).performClick();
        com.draranex.pocketoffice.dial.ui.DialMeetingSelectFragmentActivity picker =
                d.next(call, com.draranex.pocketoffice.dial.ui.DialMeetingSelectFragmentActivity.class);
        DialSupport.add(picker, "13900000014");
        picker.findViewById(R.id.rl_ok).performClick();
        // The picker's result reaches the existing call screen as a new intent, so members is
        // still the same list view.
        d.deliverTo(picker, DialControlActivity.class);
        d.runUntil("new member talking", () -> DialSupport.rows(members).contains("13900000014")
                && row(members, "13900000014").startsWith("通话中"));

        // a member swiped out is removed from the list once the server confirms
        View first = members.getChildAt(0);
        // The swipe runs along the first row's middle from x=5 to 5 pixels short of the right
        // edge, with events 50 ms apart.
        float y = first.getTop() + first.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        members.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, y, 0));
        members.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, members.getWidth() - 5, y, 0));
        members.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, members.getWidth() - 5, y, 0));
        // The three members A, 13900000004 and 13900000014 drop to 2 once the swiped row is
        // removed.
        d.runUntil("swiped member gone", () -> members.getAdapter().getCount() == 2);

        call.findViewById(R.id.rl_on_hook).performClick();
        d.pass(500);
        // Hanging up the whole conference finishes the call screen.
        assertTrue(call.isFinishing());
    }

    @Test
    public void refusedConferencesSayWhyAndLeadToTheFix() {
        // An account refused for the conference package: the dialog's OK opens
        // PackageListWebActivity and finishes the call screen.
        d.signIn("13800138003", "4711000004");
        DialControlActivity call = d.startConference(A, B);
        d.runUntil("package dialog", () -> DialSupport.dialog("您没有办理会议业务,请您办理!") != null);
        DialSupport.dialog("您没有办理会议业务,请您办理!").findViewById(R.id.btn_ok).performClick();
        assertEquals(com.draranex.pocketoffice.web.PackageListWebActivity.class.getName(),
                shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        assertTrue(call.isFinishing());

        // A second account is refused for arrears, and its dialog leads to RechargeFeeActivity
        // instead.
        d.signIn("13800138004", "4711000005");
        DialControlActivity second = d.startConference(A, B);
        d.runUntil("arrears dialog", () -> DialSupport.dialog("您已经欠费，请您充值！") != null);
        DialSupport.dialog("您已经欠费，请您充值！").findViewById(R.id.btn_ok).performClick();
        assertEquals(com.draranex.pocketoffice.ui.RechargeFeeActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
