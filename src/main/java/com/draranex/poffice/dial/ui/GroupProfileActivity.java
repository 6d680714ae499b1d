/*
 * Shows one meeting group's members in a grid, with a checked/maximum counter and either a call
 * bar or a confirm bar. The group and an optional list of already checked contact ids come from
 * the launching intent, and each id is resolved through mCommDBDAO into checkedContacts. The grid
 * adapter is built on the group's own contact list. Contacts added after a pick (request 2)
 * therefore land both in the database and in that list, and message 1 to GroupProfileHandler
 * refreshes the screen. Clicks on the title bar, the grid and the bars go to listener classes that
 * each hold this activity.
 */
package com.draranex.poffice.dial.ui;

import android.content.Intent;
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

public class GroupProfileActivity extends BaseActivity {
    private MeetingGroupDomain group;
    private TitleBar titleBar;
    private GridView memberGrid = null;
    MemberGridAdapter adapter;
    TextView membersCountText = null;
    private LinearLayout callLayout = null;
    private LinearLayout confirmLayout = null;
    List<ContactInfo> groupContacts = new ArrayList<ContactInfo>();
    List<ContactInfo> checkedContacts = new ArrayList<ContactInfo>();
    private List<String> checkContactIds = new ArrayList<String>();
    int checked;
    /**
     * A fixed cap, shown as the right side of the counter.
     */
    int maxMembers = 9;
    Boolean isAddNewContacts = false;
    Boolean fromActivity = false;
    private final int requestCode = 1;
    private Handler handler = new GroupProfileHandler(this);

    private void setupTitleBar() {
        titleBar.setTitle(group.name)
                .setRightButton(0, new TitleAddClickListener(this))
                .setLeftButton(R.drawable.cceim_ic_return_title, null,
                        new TitleBackClickListener(this));
    }

    private void initViews() {
        memberGrid = (GridView) findViewById(R.id.gv_group_members);
        memberGrid.setAdapter(adapter);
        membersCountText = (TextView) findViewById(R.id.tv_members_count);
        // Shown as checked/max; for example, 3 preselected ids give "3/9".
        membersCountText.setText(checked + "/" + maxMembers);
        callLayout = (LinearLayout) findViewById(R.id.ll_call);
        confirmLayout = (LinearLayout) findViewById(R.id.ll_confirm);
        // Without fromActivity the call bar shows; with it, the confirm bar shows instead.
        if (!fromActivity) {
            callLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
        } else {
            callLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
        }
        initListeners();
    }

    private void initListeners() {
        callLayout.setOnClickListener(new CallLayoutClickListener(this));
        confirmLayout.setOnClickListener(new ConfirmClickListener(this));
        memberGrid.setOnItemClickListener(new MemberItemClickListener(this));
    }

    private void initData() {
        titleBar = new TitleBar(this);
        // Cleared so that only the contacts for this launch's ids end up in it.
        checkedContacts.clear();
        Intent intent = getIntent();
        group = (MeetingGroupDomain) intent.getSerializableExtra("meeting_list");
        checkContactIds = (List<String>) getIntent()
                .getSerializableExtra("check_contacts_list");
        if (checkContactIds != null && checkContactIds.size() > 0) {
            // checked counts the ids, not the contacts found: 3 ids with one unknown give checked
            // 3 but only 2 checkedContacts.
            checked = checkContactIds.size();
            for (String checkContactId : checkContactIds) {
                ContactInfo contact = mCommDBDAO.getContact(checkContactId);
                if (contact != null) {
                    checkedContacts.add(contact);
                }
            }
        }
        fromActivity = intent.getBooleanExtra("fromActivity", false);
        // Same list object as the group's, so later additions also change group.list_contacts and
        // show up in the adapter.
        groupContacts = group.list_contacts;
        // Must be built before initViews, which sets it on the grid; onCreate keeps that order.
        adapter = new MemberGridAdapter(this, groupContacts);
        isAddNewContacts = intent.getBooleanExtra("is_add_new_contacts", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Every selected contact that is not a member yet is written to the group and
            // appended. Message 1 asks the handler to refresh.
            case 2:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ArrayList<ContactInfo> contacts = (ArrayList<ContactInfo>) data
                                .getSerializableExtra("selected_contacts");
                        String gid = group.mid;

                        if (contacts.size() > 0) {
                            for (ContactInfo contact : contacts) {
                                boolean isMember = false;
                                for (ContactInfo member : groupContacts) {
                                    // Numbers match when either contains the other, e.g. 88001234
                                    // and 02188001234. Each new contact is appended to
                                    // groupContacts, so a repeat within the same selection is
                                    // skipped too.
                                    isMember |= member.getFixPhoneNumber().contains(contact.getFixPhoneNumber()) || contact.getFixPhoneNumber().contains(member.getFixPhoneNumber());
                                }
                                if (isMember) continue;
                                mCommDBDAO.addContact(gid, contact);
                                groupContacts.add(contact);
                            }
                            // Sent once per non-empty result, after all additions.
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
        setChildContentView(R.layout.group_profile_activity);
        setDefualtHeadContentView();
        initData();
        initViews();
        setupTitleBar();
    }

}
