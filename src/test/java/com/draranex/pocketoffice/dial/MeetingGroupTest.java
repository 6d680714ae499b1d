/*
 * Exercises meeting groups through the conference picker, the group list, the group profile and
 * the conference call screen, checking both the screen and what DataManager has stored. Setup
 * signs in and adds three contacts; pick builds a picker from a recorded for-result intent,
 * switches it to local contacts, picks rows and hands its result back to the caller, as Android
 * would. The first test takes one group from creation and naming, through editing, calling and
 * deletion by long press, and then checks the default names of unnamed groups. The second test
 * stores a group directly, opens and destroys its profile, and then checks that removing a chip in
 * a later conference picker leaves the stored group whole.
 */
package com.draranex.pocketoffice.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.draranex.pocketoffice.AppDriver;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.dial.domain.MeetingGroupDomain;
import com.draranex.pocketoffice.dial.ui.ContactsGroupActivity;
import com.draranex.pocketoffice.dial.ui.DialControlActivity;
import com.draranex.pocketoffice.dial.ui.DialMeetingSelectFragmentActivity;
import com.draranex.pocketoffice.dial.ui.GroupProfileActivity2;
import com.draranex.pocketoffice.storage.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 2: meeting groups made, listed, edited, called and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MeetingGroupTest {
    private DialSupport d;

    @Before
    public void setUp() {
        d = new DialSupport();
        d.signIn();
        d.addContact("1", "张三", "13900000001");
        d.addContact("2", "李四", "13900000002");
        d.addContact("3", "王五", "13900000011");
    }

    @After
    public void tearDown() throws Exception {
        DialSupport.resetProcess();
    }

    /**
     * Reading from storage means the asserts check what was saved, not only what the list happens
     * to show.
     */
    private List<MeetingGroupDomain> saved() {
        return DataManager.getInstance(d.app).getMeetingGroups();
    }

    /** The picker opened for a result: picks the local contacts at these rows and confirms. */
    private void pick(Activity caller, ShadowActivity.IntentForResult request, int... rows) {
        // Robolectric starts nothing by itself, so the picker is built from the caller's request;
        // the 最近联系人 tab opens a popup whose ll_call_save entry brings up the list that the row
        // positions index.
        DialMeetingSelectFragmentActivity picker = Robolectric.buildActivity(DialMeetingSelectFragmentActivity.class, request.intent).setup().get();
        DialSupport.tap(picker.getWindow().getDecorView(), "最近联系人");
        shadowOf(picker.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_call_save).performClick();
        DialSupport.frame();
        ListView local = picker.findViewById(R.id.lv_content);
        for (int row : rows) {
            // A frame after each click lets the chip for that pick be laid out before the next
            // one.
            shadowOf(local).performItemClick(row);
            DialSupport.frame();
        }
        picker.findViewById(R.id.rl_ok).performClick();
        // Without this hand-over the caller never sees the picks; the picker's result code and
        // intent are whatever rl_ok set.
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        DialSupport.frame();
    }

    @Test
    public void groupIsMadeEditedCalledAndDeleted() {
        Activity main = d.main();
        DialMeetingSelectFragmentActivity picker = d.openTile(main, main.getString(R.string.home_conference_call), DialMeetingSelectFragmentActivity.class);
        DialSupport.tap(picker.getWindow().getDecorView(), "会议组");
        ContactsGroupActivity groups = d.next(picker, ContactsGroupActivity.class);
        assertTrue(AppDriver.screenText(groups).contains("您还没有会议组，赶紧新建吧！"));

        // "+": pick 李四 and 王五, then name the group
        groups.findViewById(R.id.img_btn_title_info).performClick();
        // As the asserted row shows, rows 0 and 1 are 李四 and 王五.
        pick(groups, shadowOf(groups).getNextStartedActivityForResult(), 0, 1);
        // The naming dialog is the latest one shown once the result has reached the list.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_text_info)).setText("项目组");
        name.findViewById(R.id.btn_done).performClick();
        DialSupport.frame();
        ListView list = groups.findViewById(R.id.lv_local_group);
        // rows joins each visible non-empty TextView with a space and trims, which gives this
        // exact name, count and members line.
        assertEquals("项目组 (2人) 李四,王五", DialSupport.rows(list).trim());

        // edit: add 张三 through "+", drop 李四 by taking his chip out in the picker
        shadowOf(list).performItemClick(0);
        // Row 0 opens the profile for a result; the same request is answered later so the list
        // comes back.
        ShadowActivity.IntentForResult edit = shadowOf(groups).getNextStartedActivityForResult();
        ActivityController<GroupProfileActivity2> profileController = Robolectric.buildActivity(GroupProfileActivity2.class, edit.intent).setup();
        GroupProfileActivity2 profile = profileController.get();
        GridView grid = profile.findViewById(R.id.gv_group_members);
        // The last grid cell is the add cell; it opens the picker for this group's members.
        shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
        ShadowActivity.IntentForResult add = shadowOf(profile).getNextStartedActivityForResult();
        DialMeetingSelectFragmentActivity editor = Robolectric.buildActivity(DialMeetingSelectFragmentActivity.class, add.intent).setup().get();
        // Tapping a member's name in the chip strip takes that member out; row 2 of the local list
        // then adds the third contact.
        DialSupport.tap(editor.findViewById(R.id.ll_contacts_list), "李四");
        DialSupport.tap(editor.getWindow().getDecorView(), "最近联系人");
        shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_call_save).performClick();
        DialSupport.frame();
        shadowOf((ListView) editor.findViewById(R.id.lv_content)).performItemClick(2);
        DialSupport.frame();
        editor.findViewById(R.id.rl_ok).performClick();
        shadowOf(profile).receiveResult(add.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        DialSupport.frame();
        // Storage must hold two members after one is added and one is removed, and the grid must
        // show the same set.
        assertEquals(2, saved().get(0).list_contacts.size());
        String members = DialSupport.rows(grid);
        assertTrue(members, members.contains("王五") && members.contains("张三") && !members.contains("李四"));

        // call the group: tick both and call
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(1);
        profile.findViewById(R.id.ll_call).performClick();
        DialControlActivity call = d.next(profile, DialControlActivity.class);
        ListView callMembers = call.findViewById(R.id.lv_meetings_poeple);
        // runUntil advances the app 500 ms at a time, runs the dial services and gives up after 60
        // s of real time; splitting on 通话中 with limit -1 gives 3 pieces only when the label shows
        // twice, e.g. "A 通话中\nB 通话中\n" gives "A ", "\nB " and "\n".
        d.runUntil("both talking", () -> DialSupport.rows(callMembers).split("通话中", -1).length == 3);
        // The profile was built here rather than by next, so it is destroyed by hand.
        profileController.pause().stop().destroy();

        // back on the list: long-press deletes the group
        shadowOf(groups).receiveResult(edit.intent, Activity.RESULT_OK, null);
        DialSupport.frame();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        DialSupport.frame();
        assertEquals(0, saved().size());
        assertTrue(AppDriver.screenText(groups), AppDriver.screenText(groups).contains("您还没有会议组"));

        // groups left unnamed are named after their own members
        groups.findViewById(R.id.img_btn_title_info).performClick();
        // With no name typed, btn_done must name a group after its members in pick order: rows 0
        // and 1 give 李四王五, and row 0 alone gives 李四; the reversed order must not appear.
        pick(groups, shadowOf(groups).getNextStartedActivityForResult(), 0, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        groups.findViewById(R.id.img_btn_title_info).performClick();
        pick(groups, shadowOf(groups).getNextStartedActivityForResult(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        DialSupport.frame();
        String rows = DialSupport.rows(list);
        assertTrue(rows, rows.contains("李四王五 (2人)") && rows.contains("李四 (1人)") && !rows.contains("王五李四"));
    }

    @Test
    public void closedGroupScreenNoLongerDropsMembersForOtherPickers() {
        // The group is written straight into storage under g1, and its profile is opened and fully
        // destroyed, so no profile screen is alive when the picker runs.
        DataManager groups = DataManager.getInstance(d.app);
        groups.saveContact("g1", new com.draranex.pocketoffice.dial.domain.ContactInfo("1", "1", "张三", "13900000001", "", 1));
        groups.saveContact("g1", new com.draranex.pocketoffice.dial.domain.ContactInfo("2", "2", "李四", "13900000002", "", 1));
        groups.updateDuration("g1", "项目组");
        android.content.Intent open = new android.content.Intent(d.app, GroupProfileActivity2.class);
        open.putExtra("meeting_list", saved().get(0));
        open.putExtra("fromActivity", true);
        Robolectric.buildActivity(GroupProfileActivity2.class, open).setup().pause().stop().destroy();

        // a new conference: the user picks 张三 and takes him out again
        Activity main = d.main();
        DialMeetingSelectFragmentActivity picker = d.openTile(main, main.getString(R.string.home_conference_call), DialMeetingSelectFragmentActivity.class);
        DialSupport.tap(picker.getWindow().getDecorView(), "最近联系人");
        shadowOf(picker.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_call_save).performClick();
        DialSupport.frame();
        // Row 2 is picked and then taken out again through its chip; the stored group must still
        // hold both of its members afterwards.
        shadowOf((ListView) picker.findViewById(R.id.lv_content)).performItemClick(2);
        DialSupport.frame();
        DialSupport.tap(picker.findViewById(R.id.ll_contacts_list), "张三");
        assertEquals(2, saved().get(0).list_contacts.size());
    }
}
