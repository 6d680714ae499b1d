/*
 * Shows saved meeting groups from DataManager, one row per group with its name, member count and
 * comma-joined member names. onCreate loads the groups into the adapter through initData, and
 * onViewCreated binds the list and picks the list or the empty view by group count. Tapping a
 * group opens GroupProfileActivity with that group and the currently checked contacts.
 */
package com.draranex.pocketoffice.dial.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.dial.domain.ContactInfo;
import com.draranex.pocketoffice.dial.domain.MeetingGroupDomain;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.contacts.ViewHolders;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class LocalGroupFragment extends Fragment {
    private ListView listView;

    public GroupListAdapter groupAdapter;
    private DataManager dao;
    private LinearLayout emptyView;

    List<MeetingGroupDomain> groups = null;
    /**
     * Phones passed to GroupProfileActivity; it is an ArrayList because putStringArrayListExtra
     * needs one.
     */
    private ArrayList<String> checkedContacts = new ArrayList<>();
    private Context context;
    private Handler handler;

    public LocalGroupFragment() {
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_local_group);
        listView.setAdapter(groupAdapter);
        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_no_content);
        // The list-or-empty choice is made once, from the groups loaded in onCreate.
        if (groups.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GroupProfileActivity.class);
                intent.putExtra("meeting_list", groups.get(position));
                intent.putStringArrayListExtra("check_contacts_list", checkedContacts);
                // Request code 4 identifies this launch when a result comes back.
                startActivityForResult(intent, 4);
            }
        });

    }

    private void initData() {
        dao = DataManager.getInstance(context);
        groups = dao.getMeetingGroups();
        groupAdapter = new GroupListAdapter();
        groupAdapter.setGroups(groups);
    }

    class GroupListAdapter extends BaseAdapter {
        List<MeetingGroupDomain> groups = new ArrayList<MeetingGroupDomain>();


        /**
         * Joins member names with trailing commas and counts them. For members Ann and Bo the row
         * shows "(2人)" and "Ann,Bo" after the last comma is cut.
         */
        private void bindGroupView(int i, View view, ViewHolders.HeaderHolder holder) {
            MeetingGroupDomain group = groups.get(i);
            String ownernames = "";
            int c = 0;
            Iterator<ContactInfo> it = group.list_contacts.iterator();
            while (it.hasNext()) {
                ownernames = ownernames + it.next().getDisplayName() + ",";
                c++;
            }
            holder.titleText.setText(group.name);
            holder.countText.setText("(" + c + "人)");
            // A group with no members yields an empty string, so the substring is taken only when
            // at least one name was added.
            holder.subtitleText.setText(ownernames.isEmpty() ? "" : ownernames.substring(0, ownernames.length() - 1));
        }

        /**
         * Copies the entries into the adapter's own list rather than keeping the caller's list.
         */
        private void setGroups(List<MeetingGroupDomain> ownerGroup) {
            groups.clear();
            groups.addAll(ownerGroup);
        }

        public MeetingGroupDomain getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int i) {
            return getGroup(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolders.HeaderHolder holder;
            if (view == null) {
                holder = new ViewHolders.HeaderHolder();
                view = LayoutInflater.from(context).inflate(R.layout.local_group_item,
                        null);
                holder.titleText = (TextView) view.findViewById(R.id.tv_group_nickname);
                holder.subtitleText = (TextView) view.findViewById(R.id.tv_group_members);
                holder.countText = (TextView) view.findViewById(R.id.tv_group_member_num);
                view.setTag(holder);
            } else {
                holder = (ViewHolders.HeaderHolder) view.getTag();
            }
            bindGroupView(i, view, holder);
            return view;
        }
    }

    private View rootView;

    public LocalGroupFragment(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Replaces the contents rather than the list, so each click passes the latest checked phones.
     */
    public void setCheckedContacts(List<String> checkPhones) {
        this.checkedContacts.clear();
        this.checkedContacts.addAll(checkPhones);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is null only after the no-argument constructor; the activity then supplies
        // it before initData needs it for DataManager.
        if (null == context) {
            context = getActivity();
        }
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_local_group_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }
}
