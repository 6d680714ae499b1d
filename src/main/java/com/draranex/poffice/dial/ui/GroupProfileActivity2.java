/*
 * Shows a meeting group's members in a grid and lets the user add more from a contact picker. The
 * group comes from the meeting_list extra, and its id and contact list feed
 * GroupMemberGridAdapter, whose item count minus one sets the member cap. A picker result (request
 * 2) writes each contact whose number does not overlap an existing member to the database. It then
 * appends that batch to the shared list and sends message 1 to GroupProfileHandler2. The call bar
 * appears only when fromActivity is set.
 */
package com.draranex.poffice.dial.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity;
import com.draranex.poffice.dial.domain.ContactInfo;
import com.draranex.poffice.dial.domain.MeetingGroupDomain;
import com.draranex.poffice.tools.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class GroupProfileActivity2 extends BaseActivity {
    private MeetingGroupDomain group;
    private TitleBar titleBar;
    private GridView memberGrid = null;
    GroupMemberGridAdapter memberAdapter;
    TextView membersCountText = null;
    private LinearLayout callLayout = null;
    List<ContactInfo> groupContacts = new ArrayList<ContactInfo>();
    List<ContactInfo> checkedContacts = new ArrayList<ContactInfo>();

    List<ContactInfo> newContacts = new ArrayList<ContactInfo>();
    int checked;
    private int maxMembers;
    Boolean isAddNewContacts = false;// 是否添加新的联系人
    Boolean fromActivity = false;
    private final int requestCode = 1;
    private BroadcastReceiver mainReceiver;
    private Handler handler = new GroupProfileHandler2(this);
    String group_id;

    private void setupTitleBar() {
        titleBar.setTitle(group.name)
                .setRightButton(0, new TitleAddClickListener2(this))
                .setLeftButton(R.drawable.cceim_ic_return_title, null,
                        new TitleBackClickListener2(this));
    }

    private void initViews() {
        memberGrid = (GridView) findViewById(R.id.gv_group_members);
        memberGrid.setAdapter(memberAdapter);
        membersCountText = (TextView) findViewById(R.id.tv_members_count);
        // With checked at its default 0 and maxMembers 3, this reads "(0/3)".
        membersCountText.setText("(" + checked + "/" + maxMembers + ")");
        callLayout = (LinearLayout) findViewById(R.id.ll_call);
        if (fromActivity) {
            callLayout.setVisibility(View.VISIBLE);
        } else {
            callLayout.setVisibility(View.GONE);
        }
        initListeners();
    }

    private void initListeners() {
        callLayout.setOnClickListener(new CallLayoutClickListener2(this));
        memberGrid.setOnItemClickListener(new MemberItemClickListener2(this));
    }

    private void initData() {
        titleBar = new TitleBar(this);
        Intent intent = getIntent();
        group = (MeetingGroupDomain) intent.getSerializableExtra("meeting_list");
        fromActivity = intent.getBooleanExtra("fromActivity", false);
        // Shared with group.list_contacts and the adapter, so appending to it changes what the
        // grid shows.
        groupContacts = group.list_contacts;
        group_id = group.mid;
        memberAdapter = new GroupMemberGridAdapter(this, groupContacts);
        isAddNewContacts = intent.getBooleanExtra("is_add_new_contacts", false);
        // Derived from the adapter, so the adapter must be built first; an adapter reporting 4
        // items gives a cap of 3.
        maxMembers = memberAdapter.getCount() - 1;
        // A receiver for "android.intent.action.MAIN2" is registered here and unregistered in onDestroy.
        mainReceiver = new MainReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MAIN2");
        registerReceiver(mainReceiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ArrayList<ContactInfo> contacts = (ArrayList<ContactInfo>) data.getSerializableExtra("selected_contacts");
                        // Reset for each result so that only contacts added by this pick are
                        // appended below.
                        newContacts.clear();
                        boolean flag = false;
                        if (contacts.size() > 0) {
                            for (ContactInfo contact : contacts) {
                                for (ContactInfo contact2 : groupContacts) {
                                    // Overlap in either direction counts as a match; continue only
                                    // moves on to the next member, so scanning goes on after a
                                    // hit.
                                    if (contact2.getFixPhoneNumber().contains(contact.getFixPhoneNumber()) || contact.getFixPhoneNumber().contains(contact2.getFixPhoneNumber())) {
                                        flag = true;
                                        continue;
                                    }
                                }
                                // flag goes back to false after a skipped contact, so each picked
                                // contact is judged on its own.
                                if (!flag) {
                                    mCommDBDAO.addContact(group_id, contact);
                                    newContacts.add(contact);
                                } else flag = false;

                            }
                            // New contacts are appended only after the loop, so two picks with the
                            // same number in one batch are both compared against the old members
                            // only, and both are added.
                            groupContacts.addAll(newContacts);
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.group_profile_activity2);
        setDefualtHeadContentView();
        initData();
        initViews();
        setupTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mainReceiver);
    }

}
