/*
 * Lists the saved meeting groups from DataManager, shows an empty-state panel when there are none,
 * and lets the user open, create or long-press a group. onCreate runs initData, initViews and
 * initTitleBar in that order, because initData builds the adapter and title-bar holder that the
 * other two use. The activity's groups list and the adapter's list are set to the same list at
 * start and after every reload. The handler's message 0 does that reload after the long-press
 * confirm, after a new group is named, and on return from the profile screen. Creating a group
 * goes from the title-bar image through a contact picker (request 1) to a name dialog that saves
 * the picked contacts under a fresh UUID.
 */
package com.draranex.pocketoffice.dial.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.dial.domain.ContactInfo;
import com.draranex.pocketoffice.dial.domain.MeetingGroupDomain;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.contacts.ViewHolders;
import com.draranex.pocketoffice.tools.registration.EditTextBinder;
import com.draranex.pocketoffice.widget.ScrapableEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ContactsGroupActivity extends BaseActivityNoWhiteEdge {

    /**
     * Built in initData and configured in initTitleBar, so initTitleBar must run after initData.
     */
    private TitleBarHolder toolbarHelper;
    /**
     * 什么时候展示空白信息提示文本
     */

    TextView noContentText;
    ImageView noContentIcon;
    /**
     * Shown instead of groupList when the loaded group list is empty; both the handler and
     * onResume switch it on.
     */
    LinearLayout noContentLayout;

    private Context appContext;

    private LinearLayout searchLayout;

    private ListView groupList;

    private MeetingGroupAdapter groupAdapter;

    private HorizontalScrollView scrollView;

    private ScrapableEditText searchEditText;

    private View contentView;

    private RelativeLayout numberInputLayout;

    /**
     * Holds whichever dialog was created last, the long-press confirmation or the name dialog; set
     * back to null if show throws.
     */
    private AlertDialog dialog = null;

    /**
     * Shared DataManager instance from getInstance, used both to load the groups and to save
     * contacts into a group.
     */
    private DataManager meetingGroupDao = null;
    //存储组合对象的集合
    private List<MeetingGroupDomain> groups = new ArrayList<>();

    /**
     * Scratch text rebuilt on each name-dialog bind call from the display names of the contacts
     * being saved.
     */
    private String groupNames = "";

    /**
     * Created while the activity is constructed on the main thread, so its messages run there.
     * Message 0 reloads groups from the store, hands that same list to the adapter and switches
     * between the list and the empty panel; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    groups = meetingGroupDao.getMeetingGroups();
                    groupAdapter.setGroups(groups);
                    groupAdapter.notifyDataSetChanged();
                    // A null result skips the empty panel and falls through to showing the list.
                    if (groups != null && groups.size() == 0) {
                        noContentLayout.setVisibility(View.VISIBLE);
                        groupList.setVisibility(View.GONE);
                        noContentText.setText("您还没有会议组，赶紧新建吧！");
                    } else {
                        noContentLayout.setVisibility(View.GONE);
                        groupList.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.contacts_group_activity);
        setDefualtHeadContentView();
        initData();
        // Needs groupAdapter from initData to exist before setAdapter is called.
        initViews();
        initTitleBar();
    }

    private void initViews() {
        groupList = (ListView) findViewById(R.id.lv_local_group);
        groupList.setAdapter(groupAdapter);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        numberInputLayout = (RelativeLayout) findViewById(R.id.rl_num_input);
        contentView = findViewById(R.id.rl_content);
        searchEditText = (ScrapableEditText) findViewById(R.id.et_seach);
        scrollView = (HorizontalScrollView) findViewById(R.id.hs_scroll_view);
        scrollView.setVisibility(View.GONE);
        noContentText = (TextView) findViewById(R.id.tv_no_content);

        noContentIcon = (ImageView) findViewById(R.id.tv_no_content_icon);

        bindListeners();
    }

    private void bindListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s; the search layout hides while any non-blank text
                // is typed and comes back when the text is empty or only spaces.
                String word = searchEditText.getText().toString().trim();

                if (word.length() > 0) {
                    searchLayout.setVisibility(View.GONE);
                } else {
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so normal focus and cursor handling
                // still happen.
                return false;
            }
        });
        groupList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    default:
                        break;
                }
                // Returning false lets scrolling, item clicks and long clicks still reach the
                // list.
                return false;
            }
        });

        groupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Long press opens a two-button dialog where only the confirm button has a
                // listener; position is final so the listener reads the group at that index when
                // the button is tapped.
                dialog = DialogUtils.createTwoButtonDialog(ContactsGroupActivity.this, "提示", "您确定要删除这个会议组？",
                        "确定", " 取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //需要删除的ID
                                String mid = groups.get(position).mid;
                                // Calls getRecordCount with the tapped group's mid, then posts
                                // message 0 so the list reloads from the store.
                                meetingGroupDao.getRecordCount(mid);
                                handler.sendEmptyMessage(0);
                            }
                        }, null);
                // If show throws, the dialog reference is dropped; returning true still consumes
                // the long press so no item click follows it.
                try {
                    dialog.show();
                } catch (Exception e) {
                    dialog = null;
                }
                return true;
            }
        });
        // The adapter also serves as the item click listener.
        groupList.setOnItemClickListener(groupAdapter);
    }


    private void initTitleBar() {
        toolbarHelper.setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("会议组")
                .setContactNameClick(0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setTitleInfoImage(0, R.drawable.draranex_ic_new_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the contact picker labelled for group creation with a
                        // selected_size of 9; its result comes back in onActivityResult under
                        // request code 1.
                        Intent intent = new Intent(appContext, DialMeetingSelectFragmentActivity.class);
                        intent.putExtra("fromActivity", "contactsGroupActivity");
                        intent.putExtra("buttonName", "创建会议组");
                        intent.putExtra("selected_size", 9);
                        startActivityForResult(intent, 1);
                    }
                });

    }

    private void initData() {
        appContext = this.getApplicationContext();
        toolbarHelper = new TitleBarHolder(this);
        meetingGroupDao = DataManager.getInstance(appContext);
        // The same list object goes to the adapter below, so both refer to it until the next
        // reload.
        groups = meetingGroupDao.getMeetingGroups();
        groupAdapter = new MeetingGroupAdapter(groups);
    }


    /**
     * Adapter over a list of MeetingGroupDomain that also opens the tapped group's profile screen
     * with request code 3.
     */
    class MeetingGroupAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        // this list contains the VO
        List<MeetingGroupDomain> groups;

        /**
         * Only swaps the reference; callers must call notifyDataSetChanged afterwards, as the
         * handler does.
         */
        public void setGroups(List<MeetingGroupDomain> groups) {
            this.groups = groups;
        }

        public MeetingGroupAdapter(List<MeetingGroupDomain> groups) {
            this.groups = groups;
        }


        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolders.CardHolder viewHolder;
            // Rows are inflated once and their views cached in a CardHolder tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                viewHolder = new ViewHolders.CardHolder();
                convertView = LayoutInflater.from(appContext)
                        .inflate(R.layout.local_group_item, null);

                viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_group_nickname);
                viewHolder.subtitleText = (TextView) convertView.findViewById(R.id.tv_group_members);
                viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.iv_goto);
                viewHolder.valueText = (TextView) convertView.findViewById(R.id.tv_group_member_num);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolders.CardHolder) convertView.getTag();
            }

            //Icon is omitted
            viewHolder.iconImage.setVisibility(View.GONE);

            bindItem(position, convertView, viewHolder);
            return convertView;
        }


        /**
         * Shows the group name, member count and comma-separated member names.
         */
        private void bindItem(int position, View convertView, ViewHolders.CardHolder holder) {
            // Example: members Zhang and Li build "Zhang,Li," with i = 2, giving "(2人)" and the
            // subtitle "Zhang,Li" once the trailing comma is cut; a group with no contacts shows
            // "(0人)" and an empty subtitle.
            MeetingGroupDomain group = groups.get(position);
            Iterator iterator = group.list_contacts.iterator();
            String contactsName = "";
            int i = 0;
            while (iterator.hasNext()) {
                ContactInfo contactInfo = (ContactInfo) iterator.next();
                contactsName += contactInfo.getDisplayName() + ",";
                i++;
            }

            // Appending "" turns a null name into the text "null" instead of passing null to
            // setText.
            holder.titleText.setText(group.name + "");
            holder.valueText.setText("(" + i + "人)");
            holder.subtitleText.setText(contactsName.length() > 0
                    ? contactsName.substring(0, contactsName.length() - 1) : contactsName);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent(ContactsGroupActivity.this, GroupProfileActivity2.class);
            // Reads the activity's groups, which is the same list the adapter holds after each
            // reload, so the position maps to the tapped row; the group goes along as a
            // Serializable extra.
            intent.putExtra("meeting_list", ContactsGroupActivity.this.groups.get(position));
            intent.putExtra("fromActivity", true);
            startActivityForResult(intent, 3);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<ContactInfo> contacts;
        switch (requestCode) {
            case 1:
                //选择创建会议组的contacts
                if (resultCode != RESULT_OK || data == null) {

                } else {
                    contacts = (ArrayList<ContactInfo>) data.getSerializableExtra("selected_contacts");
                    // Each accepted pick gets a fresh random id for the new group; an empty
                    // selection creates no group and opens no name dialog.
                    String id = UUID.randomUUID().toString();
                    if (contacts.size() > 0) {
                        addContactsToGroup(id, (ArrayList<ContactInfo>) contacts);
                    }

                }
                break;
            case 3:
                //更新
                handler.sendEmptyMessage(0);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only ever shows the empty panel here; hiding it again is left to the handler's reload.
        if (groups != null && groups.size() == 0) {
            noContentLayout.setVisibility(View.VISIBLE);
            groupList.setVisibility(View.GONE);
            noContentText.setText("您还没有会议组，赶紧新建吧！");

        }
    }

    /**
     * Asks for a group name, then saves the contacts into the new group.
     */
    protected void addContactsToGroup(final String groupId, final ArrayList<ContactInfo> contactList) {
        // The binder receives the dialog's EditText; when bind runs, every contact is saved under
        // groupId before the name is settled.
        dialog = DialogUtils.createEditTextDialog(ContactsGroupActivity.this, new EditTextBinder() {
            @Override
            public void bind(EditText editText) {
                String gName = editText.getText().toString();

                groupNames = "";
                Iterator iterator = contactList.iterator();
                while (iterator.hasNext()) {
                    ContactInfo contactInfo = (ContactInfo) iterator.next();
                    meetingGroupDao.saveContact(groupId, contactInfo);
                    // Names are joined with no separator, so Zhang and Li give ZhangLi.
                    groupNames += contactInfo.getDisplayName();
                }
                // A null, empty or whitespace-only name falls back to the joined contact names.
                if (gName == null || gName.trim().length() == 0) {
                    gName = groupNames;
                }
                // Passes the id and chosen name to updateDuration, then posts a reload and closes
                // the dialog.
                meetingGroupDao.updateDuration(groupId, gName);
                handler.sendEmptyMessage(0);
                dialog.dismiss();
            }
        });

        // If show throws, dialog is set to null.
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                dialog = null;
            }
        }
    }

}
