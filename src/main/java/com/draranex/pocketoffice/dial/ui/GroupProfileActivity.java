/*
 * Shows one meeting group's members in a grid with checkboxes and lets the user pick up to
 * maxSelect of them. initData reads the group from the meeting_list extra and seeds
 * selectedMembers from the numbers in check_contacts_list. The grid then checks a cell when its
 * number matches a selected member by substring in either direction. Depending on the fromActivity
 * extra, the bottom bar either returns the picks under select_group_members or only closes.
 * Results for request code 2 add new members to the store and to the shown list, redrawn through
 * refreshHandler.
 */
package com.draranex.pocketoffice.dial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivity;
import com.draranex.pocketoffice.dial.domain.ContactInfo;
import com.draranex.pocketoffice.dial.domain.MeetingGroupDomain;
import com.draranex.pocketoffice.tools.contacts.ContactUtils;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.contacts.AvatarLoader;
import com.draranex.pocketoffice.tools.contacts.ViewHolders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupProfileActivity extends BaseActivity {
    private TitleBarHolder titleBarHelper;
    //已经选择了组成员的总数
    private int selectedCount;

    private GridView memberGrid = null;
    private TextView countText = null;
    private LinearLayout callLayout = null;
    private LinearLayout confirmLayout = null;
    private ContactGridAdapter memberAdapter;

    private MeetingGroupDomain group;

    //用于显示群组的成员
    private List<ContactInfo> members = new ArrayList<>();

    //用于存放选择拨打的群组成员的集合
    private List<ContactInfo> selectedMembers = new ArrayList<>();

    //传入的已选中联系人的号码
    private List<String> checkedContactIds = new ArrayList<>();

    //默认最大为9
    private int maxSelect = 9;

    //界面刷新
    private final int refreshWhat = 1;


    Boolean isAddingContacts = false;

    /**
     * True when the fromActivity extra is set; it switches the bottom bar to confirm and makes
     * back return RESULT_OK.
     */
    Boolean fromActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.group_profile_activity);
        setDefualtHeadContentView();
        initData();
        initViews();
        initTitleBar();
    }

    private void initTitleBar() {
        titleBarHelper
                .setTitle(group.name)
                .setContactNameClick(0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back returns RESULT_OK, with no data, only in the fromActivity mode.
                        if (fromActivity) {
                            setResult(RESULT_OK);
                        }
                        finish();
                    }
                });

    }

    private void initData() {
        titleBarHelper = new TitleBarHolder(this);

        // Cleared before seeding from the extras.
        selectedMembers.clear();
        Intent intent = getIntent();
        group = (MeetingGroupDomain) intent.getSerializableExtra("meeting_list");
        checkedContactIds = (List<String>) getIntent().getSerializableExtra("check_contacts_list");
        if (checkedContactIds != null && checkedContactIds.size() > 0) {
            // selectedCount is the size of the incoming list, while selectedMembers only receives
            // numbers that getContactByNumber resolves to a contact.
            selectedCount = checkedContactIds.size();
            for (String checkedContactId : checkedContactIds) {
                ContactInfo contactInfo = mCommDBDAO.getContactByNumber(checkedContactId);
                if (contactInfo != null) {
                    selectedMembers.add(contactInfo);
                }
            }
        }
        fromActivity = intent.getBooleanExtra("fromActivity", false);

        // members is the group's own list, so additions in onActivityResult also change
        // group.list_contacts.
        members = group.list_contacts;
        memberAdapter = new ContactGridAdapter(members);

        isAddingContacts = intent.getBooleanExtra("is_add_new_contacts", false);
    }

    private void initViews() {
        memberGrid = (GridView) findViewById(R.id.gv_group_members);
        memberGrid.setAdapter(memberAdapter);

        countText = (TextView) findViewById(R.id.tv_members_count);
        // Example: three incoming numbers show 3/9.
        countText.setText(selectedCount + "/" + maxSelect);

        //两种状态下的底部样式不同(1.可以选择拨打  2.只是查看)
        callLayout = (LinearLayout) findViewById(R.id.ll_call);
        confirmLayout = (LinearLayout) findViewById(R.id.ll_confirm);
        if (fromActivity) {
            callLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
        } else {
            callLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
        }

        bindListeners();
    }

    private void bindListeners() {
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the picked members as a Serializable list; with nothing picked it only
                // shows a toast and stays open.
                if (selectedMembers.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("select_group_members", (Serializable) selectedMembers);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(mContext, "请选择联系人", Toast.LENGTH_SHORT).show();
                }
            }
        });
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //使选中或取消选中checkBox
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_contacts_select);
                // The tapped cell's checkbox decides whether this tap selects or deselects, not
                // selectedMembers.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    String number = members.get(position).getPhoneNumber();
                    int removed = 0;

                    // 取消选中联系人：移除匹配的号码并发送广播
                    Iterator iterator = selectedMembers.iterator();
                    while (iterator.hasNext()) {
                        ContactInfo selectedMember = (ContactInfo) iterator.next();
                        // Numbers match when either contains the other, so 13800001111 and
                        // +8613800001111 count as the same; every match is removed, not just the
                        // first, and each match sends one broadcast carrying its number.
                        boolean isFlag = selectedMember.getPhoneNumber().contains(number);
                        isFlag |= number.contains(selectedMember.getPhoneNumber());
                        if (isFlag) {
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.putExtra("number", selectedMember.getPhoneNumber());
                            sendBroadcast(intent);
                            iterator.remove();
                            removed++;
                        }
                    }
                    // Example: two matches at 5/9 drop the count to 3/9.
                    selectedCount -= removed;
                    countText.setText(selectedCount + "/" + maxSelect);

                } else {
                    // At 9 of 9 the tap only shows a toast and the box stays unchecked.
                    if (selectedCount >= maxSelect) {
                        Toast.makeText(mContext, "选择人数已达到上限", Toast.LENGTH_LONG).show();
                    } else {
                        selectedMembers.add(members.get(position));
                        selectedCount++;
                        countText.setText(selectedCount + "/" + maxSelect);
                        checkBox.setChecked(true);
                    }
                }
            }
        });
    }

    /**
     * Grid adapter that shows avatar, name and number for each member and sets each checkbox from
     * selectedMembers on every bind.
     */
    class ContactGridAdapter extends BaseAdapter {
        List<ContactInfo> contacts = new ArrayList<>();

        public ContactGridAdapter(List<ContactInfo> ms) {
            contacts = ms;
        }

        private void bindHolder(final ViewHolders.ItemHolder holder, final int position, View convertView) {
            holder.rowLayout.setVisibility(View.VISIBLE);
            holder.detailText.setVisibility(View.VISIBLE);
            holder.nameText.setText(contacts.get(position).getDisplayName());
            holder.detailText.setText(contacts.get(position).getPhoneNumber());
            // The avatar is looked up by staff number and cropped to a circle.
            holder.avatarImage.setImageBitmap(ContactUtils.makeCircleAvatar(
                    AvatarLoader.getInstance(mContext).getAvatar(contacts.get(position).getStaffNo()), null));
        }

        private void setContacts(List<ContactInfo> contacts) {
            this.contacts = contacts;
        }


        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null instead of throwing.
            return position < getCount() ? contacts.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolders.ItemHolder holder;
            if (convertView == null) {
                holder = new ViewHolders.ItemHolder();
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.group_profile_gridview_item, null);
                holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.detailText = (TextView) convertView.findViewById(R.id.tv_phone_num);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_contacts_select);
                holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.ll_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolders.ItemHolder) convertView.getTag();
            }
            bindHolder(holder, position, convertView);
            // The checked state is set on every bind because recycled cells keep their old state.
            if (isSelected(contacts.get(position).getPhoneNumber())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            return convertView;
        }


        private boolean isSelected(String number) {
            // Only the grid number has its spaces removed; selected numbers are compared as
            // stored.
            number = number.replaceAll(" ", "");

            for (ContactInfo si : selectedMembers) {
                boolean isFlag = number.contains(si.getPhoneNumber());
                isFlag |= si.getPhoneNumber().contains(number);

                if (isFlag) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Created on the main thread while the activity is constructed; message refreshWhat rebinds
     * members and redraws the grid.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case refreshWhat:
                    memberAdapter.setContacts(members);
                    memberAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<ContactInfo> contacts;
        switch (requestCode) {
            // Request code 2 adds the picked contacts that are not members yet to the group. Each
            // is saved under the group's mid and appended to members, and then the grid refreshes.
            case 2:
                if (resultCode != RESULT_OK || data == null) {

                } else {
                    contacts = (ArrayList<ContactInfo>) data.getSerializableExtra("selected_contacts");
                    String id = group.mid;
                    if (contacts.size() > 0) {
                        for (ContactInfo ci : contacts) {
                            // isMember accumulates over every current member using two-way
                            // containment on fixed numbers; because members grows inside this
                            // loop, a contact repeated within one pick is skipped the second time.
                            boolean isMember = false;
                            for (ContactInfo member : members) {
                                isMember |= member.getFixPhoneNumber().contains(ci.getFixPhoneNumber()) || ci.getFixPhoneNumber().contains(member.getFixPhoneNumber());
                            }
                            if (isMember) continue;
                            mCommDBDAO.saveContact(id, ci);
                            members.add(ci);
                        }
                        // Sent whenever the pick was not empty, even if every contact was already
                        // a member.
                        refreshHandler.sendEmptyMessage(refreshWhat);

                    }

                }
                break;

        }
    }

}
