/*
 * Exercises the conference picker. Members are chosen from its recent-calls, local-contacts,
 * dial-pad search and saved-group tabs, numbers are typed and added as they are, and the choice
 * goes on to the call screen. setUp stores three contacts and one earlier call so each tab has
 * rows. Tabs are switched through a popup opened from the title text, and group picks go through
 * GroupProfileActivity, whose result is fed back by hand. The counter reads picked/limit with a
 * limit of nine. The tests also check refusals, a group member replacing a prefixed typed number,
 * and nameless contacts.
 */
package com.draranex.pocketoffice.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.dial.domain.ContactInfo;
import com.draranex.pocketoffice.dial.ui.DialControlActivity;
import com.draranex.pocketoffice.dial.ui.DialMeetingSelectFragmentActivity;
import com.draranex.pocketoffice.dial.ui.GroupProfileActivity;
import com.draranex.pocketoffice.storage.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 1: pick members on every tab of the picker and start a conference. */
@RunWith(RobolectricTestRunner.class)
public class ConferencePickTest {
    private DialSupport d;

    @Before
    public void setUp() {
        d = new DialSupport();
        d.signIn();
        d.addContact("1", "张三", "13900000001");
        d.addContact("2", "李四", "13900000002");
        d.addContact("3", "王五", "13900000011");
        // One earlier call, a minute old, gives the recent-calls tab the single group that the
        // first test waits for.
        d.addCall("13900000001", 2, System.currentTimeMillis() - 60000);
    }

    @After
    public void tearDown() throws Exception {
        DialSupport.resetProcess();
    }

    private DialMeetingSelectFragmentActivity openPicker() {
        Activity main = d.main();
        // Opens the picker from the home conference tile, the same way a user reaches it.
        return d.openTile(main, main.getString(R.string.home_conference_call), DialMeetingSelectFragmentActivity.class);
    }

    /**
     * now must be the title text as it reads before the switch, since tapping it opens the popup;
     * item is the popup entry that selects the new tab.
     */
    private static void tab(DialMeetingSelectFragmentActivity picker, String now, int item) {
        DialSupport.tap(picker.getWindow().getDecorView(), now);
        shadowOf(picker.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        AppDriver.settle(100);
    }

    /** Opens the first saved group from the picker's group tab, ticks its first member and hands the answer back. */
    private static void bringBackFirstGroupMember(DialMeetingSelectFragmentActivity picker, int times) {
        shadowOf((ListView) picker.findViewById(R.id.lv_local_group)).performItemClick(0);
        // The group row starts GroupProfileActivity for a result; that request's intent is reused
        // to build the group screen on its own.
        ShadowActivity.IntentForResult forResult = shadowOf(picker).getNextStartedActivityForResult();
        GroupProfileActivity group = Robolectric.buildActivity(GroupProfileActivity.class, forResult.intent).setup().get();
        shadowOf((GridView) group.findViewById(R.id.gv_group_members)).performItemClick(0);
        group.findViewById(R.id.ll_call).performClick();
        // Delivering the same result several times lets a test check that a repeated result does
        // not add the member twice.
        for (int i = 0; i < times; i++) {
            shadowOf(picker).receiveResult(forResult.intent, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        }
    }

    @Test
    public void picksFromEveryTabAndStartsTheConference() {
        d.addContact("4", "赵六", "13900000012");
        DataManager groups = DataManager.getInstance(d.app);
        // Group g1 gets 赵六 as its first member, so ticking the first member of the first group
        // picks him.
        groups.saveContact("g1", new ContactInfo("4", "4", "赵六", "13900000012", "", 1));
        groups.updateDuration("g1", "项目组");
        DialMeetingSelectFragmentActivity picker = openPicker();
        // the first-run tip says what it is and that its button shows the conference tariffs
        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("会议资费"));

        // recent calls: the one number called before
        ExpandableListView recent = picker.findViewById(R.id.elv_last_contacts);
        // The recent list fills in later, so the test waits until the one earlier call shows as a
        // group.
        AppDriver.idleUntil("recent calls", () -> recent.getExpandableListAdapter().getGroupCount() == 1);
        shadowOf(recent).performItemClick(0);
        DialSupport.frame();
        // local contacts A to Z: 李四 (L) comes before 王五 (W) and 张三 (Z)
        tab(picker, "最近联系人", R.id.ll_call_save);
        ListView local = picker.findViewById(R.id.lv_content);
        shadowOf(local).performItemClick(0);
        DialSupport.frame();
        // dial pad: 9 9 are the T9 initials of 王五 (Wang Wu); row 0 is the typed text itself
        DialSupport.type(picker, "99");
        ListView found = picker.findViewById(R.id.lv_search);
        // A count of 2 means 99 matches only 王五, so row 1 is his.
        assertEquals(2, found.getAdapter().getCount());
        shadowOf(found).performItemClick(1);
        DialSupport.frame();
        // a saved meeting group: tick its member and bring it back
        tab(picker, "本机联系人", R.id.ll_call_un_recived);
        bringBackFirstGroupMember(picker, 1);
        // a number typed on the dial pad and added as it is
        DialSupport.type(picker, "13900000013");
        // rb_del adds the typed number as it stands, which makes 5/9: 张三, 李四, 王五, 赵六 and this
        // number.
        picker.findViewById(R.id.rb_del).performClick();
        AppDriver.settle(50);
        assertEquals("5/9", ((android.widget.TextView) picker.findViewById(R.id.tv_meetting_amount)).getText().toString());

        picker.findViewById(R.id.rl_ok).performClick();
        DialControlActivity call = d.next(picker, DialControlActivity.class);
        ListView members = call.findViewById(R.id.lv_meetings_poeple);
        // Splitting on 通话中 with limit -1 gives one more piece than matches, so 6 pieces means all
        // five member rows show that status.
        d.runUntil("every member talking", () -> DialSupport.rows(members).split("通话中", -1).length == 6);
        String rows = DialSupport.rows(members);
        for (String name : new String[]{"张三", "李四", "王五", "赵六", "13900000013"}) {
            assertTrue(name + " in\n" + rows, rows.contains(name));
        }
    }

    @Test
    public void pickerOpenedWithoutCallerTakesGroupResultsAndLeavesNoReceiverBehind() {
        DataManager.getInstance(d.app).saveContact("g1", new ContactInfo("1", "1", "张三", "13900000001", "", 1));
        // Built from a bare intent, so there is no calling screen waiting for the picker's result.
        ActivityController<DialMeetingSelectFragmentActivity> controller = Robolectric.buildActivity(
                DialMeetingSelectFragmentActivity.class, new Intent(d.app, DialMeetingSelectFragmentActivity.class)).setup();
        DialMeetingSelectFragmentActivity picker = controller.get();
        tab(picker, "最近联系人", R.id.ll_call_un_recived);
        // The group result arrives twice but the count stays 1/9, so the repeated member is not
        // added again.
        bringBackFirstGroupMember(picker, 2);
        assertEquals("1/9", ((android.widget.TextView) picker.findViewById(R.id.tv_meetting_amount)).getText().toString());
        // After a full teardown, no receiver for android.intent.action.MAIN may remain registered
        // with the application.
        controller.pause().stop().destroy();
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(d.app).getRegisteredReceivers()) {
            assertFalse(w.getIntentFilter().hasAction("android.intent.action.MAIN"));
        }
    }

    @Test
    public void groupMemberTakesThePlaceOfTheSameNumberTypedWithAPrefix() {
        DataManager.getInstance(d.app).saveContact("g1", new ContactInfo("1", "1", "张三", "13900000001", "", 1));
        DialMeetingSelectFragmentActivity picker = openPicker();
        // The typed number is 张三's number with 86 in front of it.
        DialSupport.type(picker, "8613900000001");
        picker.findViewById(R.id.rb_del).performClick();
        tab(picker, "最近联系人", R.id.ll_call_un_recived);
        bringBackFirstGroupMember(picker, 1);
        picker.findViewById(R.id.rl_ok).performClick();
        // Only one member reaches the call screen, and it carries the group's unprefixed number,
        // so the group entry replaced the typed one instead of being added beside it.
        java.util.List<?> members = (java.util.List<?>) shadowOf(picker).getNextStartedActivity().getSerializableExtra("selected_contacts");
        assertEquals(1, members.size());
        assertEquals("13900000001", ((ContactInfo) members.get(0)).getPhoneNumber());
    }

    @Test
    public void emptyFullAndRepeatedSelectionsAreRefused() {
        DialMeetingSelectFragmentActivity picker = openPicker();
        // With nothing picked, OK shows a toast and starts no activity.
        picker.findViewById(R.id.rl_ok).performClick();
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        DialSupport.type(picker, "13900000001");
        picker.findViewById(R.id.rb_del).performClick();
        // Adding the same number a second time is refused with a toast.
        DialSupport.type(picker, "13900000001");
        picker.findViewById(R.id.rb_del).performClick();
        assertEquals("你已经添加了此号码", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.iv_del_contact).performLongClick();
        // Eight numbers ending 22 to 29 join 13900000001 to fill the picker to 9/9.
        for (int i = 2; i <= 9; i++) {
            DialSupport.type(picker, "1390000002" + i);
            picker.findViewById(R.id.rb_del).performClick();
        }
        // A tenth number is refused and the count stays 9/9.
        DialSupport.type(picker, "13900000031");
        picker.findViewById(R.id.rb_del).performClick();
        assertEquals("超出上限", ShadowToast.getTextOfLatestToast());
        assertEquals("9/9", ((android.widget.TextView) picker.findViewById(R.id.tv_meetting_amount)).getText().toString());

        // tapping a chip takes it out again
        DialSupport.tap(picker.findViewById(R.id.ll_contacts_list), "13900000001");
        assertEquals("8/9", ((android.widget.TextView) picker.findViewById(R.id.tv_meetting_amount)).getText().toString());
    }

    @Test
    public void contactsWithoutNameCanBeListedSearchedAndPicked() {
        // One contact has a null name and one an empty name; both must still be listed, found by
        // number and picked.
        d.addContact("5", null, "13900000021");
        d.addContact("6", "", "13900000022");
        DialMeetingSelectFragmentActivity picker = openPicker();
        tab(picker, "最近联系人", R.id.ll_call_save);
        ListView local = picker.findViewById(R.id.lv_content);
        // Five rows: the three contacts from setUp plus the two nameless ones.
        assertEquals(5, local.getAdapter().getCount());
        // The prefix 1390000002 matches only 13900000021 and 13900000022; with the typed-text row
        // that gives three.
        DialSupport.type(picker, "1390000002");
        ListView found = picker.findViewById(R.id.lv_search);
        assertEquals(3, found.getAdapter().getCount());
        shadowOf(found).performItemClick(1);
        assertEquals("1/9", ((android.widget.TextView) picker.findViewById(R.id.tv_meetting_amount)).getText().toString());
    }
}
