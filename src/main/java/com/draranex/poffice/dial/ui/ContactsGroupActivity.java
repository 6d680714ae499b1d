/*
 * Shows the stored meeting groups in a list with a search box and a panel for when there are none.
 * onCreate first loads the groups from the BindingStatusStore singleton and wraps them in a
 * GroupListAdapter. It then finds the views and wires their listeners, and finally builds the
 * title bar; the adapter also serves as the list's item click listener. When a contact pick
 * returns (request 1), a dialog opens to create a group under a fresh random id, and request 3
 * posts message 0 to the ContactsGroupHandler.
 */
package com.draranex.poffice.dial.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.data.dao.BindingStatusStore;
import com.draranex.poffice.dial.domain.ContactInfo;
import com.draranex.poffice.dial.domain.MeetingGroupDomain;
import com.draranex.poffice.tools.DialogUtil;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.widget.ScrapableEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ContactsGroupActivity extends BaseActivity2 {

    Context appContext;

    /**
     * Replaced on every showContactsDialog call and set back to null when showing fails.
     */
    AlertDialog dialog = null;
    BindingStatusStore meetingGroupDao = null;
    ListView listView;
    GroupListAdapter adapter;
    List<MeetingGroupDomain> groups = new ArrayList<MeetingGroupDomain>();
    LinearLayout searchLayout;
    LinearLayout noContentLayout;
    ImageView noContentIcon;
    TextView noContentText;
    private RelativeLayout numInputLayout = null;
    private View contentView = null;
    ScrapableEditText searchEditText;
    private HorizontalScrollView scrollView = null;
    String searchKeyword = "";
    Handler handler = new ContactsGroupHandler(this);

    private TitleBar titleBar;

    /**
     * Builds a new dialog on each call; its listener carries the picked contacts and the group id.
     * If show() throws, the dialog field is cleared so no half-shown dialog is kept.
     */
    protected void showContactsDialog(String gid, ArrayList<ContactInfo> selected) {
        dialog = DialogUtil.createDialog(this, new ContactsDialogListener(this, selected, gid));
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                dialog = null;
            }
        }
    }

    private void setupTitleBar() {
        titleBar.setLeftButton(R.drawable.cceim_ic_return_title, null, new BackClickListener(this))
                .setTitle("会议组").setRightButton(0, new RightClickListener(this))
                .addRightImageButton(0, R.drawable.draranex_ic_new_title, new AddClickListener(this));
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_local_group);
        // The adapter must already exist here, which is why onCreate runs initData before
        // initViews; in the other order the list would get a null adapter.
        listView.setAdapter(adapter);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        numInputLayout = (RelativeLayout) findViewById(R.id.rl_num_input);
        contentView = findViewById(R.id.rl_content);
        searchEditText = (ScrapableEditText) findViewById(R.id.et_seach);
        scrollView = (HorizontalScrollView) findViewById(R.id.hs_scroll_view);
        // The horizontal scroller starts hidden.
        scrollView.setVisibility(View.GONE);
        noContentText = (TextView) findViewById(R.id.tv_no_content);
        noContentIcon = (ImageView) findViewById(R.id.tv_no_content_icon);
        initListeners();
    }

    private void initListeners() {
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        searchEditText.setOnTouchListener(new SearchTouchListener(this));
        listView.setOnTouchListener(new ListTouchListener(this));
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        // The same GroupListAdapter that supplies the rows also handles item clicks.
        listView.setOnItemClickListener(adapter);
    }

    private void initData() {
        appContext = getApplicationContext();
        titleBar = new TitleBar(this);
        meetingGroupDao = BindingStatusStore.getInstance(appContext);
        // The adapter below is built on this exact list object, and onResume tests the same
        // reference for emptiness.
        groups = meetingGroupDao.getGroups();//全部群组的信息

        adapter = new GroupListAdapter(this, groups);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ArrayList<ContactInfo> contacts = (ArrayList<ContactInfo>) data
                                .getSerializableExtra("selected_contacts");
                        // Each accepted pick gets a new random UUID, so picking again does not
                        // reuse an id.
                        String gid = UUID.randomUUID().toString();

                        // With an empty selection no dialog opens and the generated id is dropped.
                        if (contacts.size() > 0)
                            showContactsDialog(gid, contacts);
                    }
                }
                break;
            case 3:

                // Request 3 does not look at the result code or data; any return from it just
                // sends message 0 to the handler.
                handler.sendEmptyMessage(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.contacts_group_activity);
        setDefualtHeadContentView();
        initData();
        initViews();
        setupTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the empty case is handled: with one or more groups the visibility from the layout
        // is left as it is, and a null list also skips this.
        if (groups != null && groups.size() == 0) {
            noContentLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            noContentText.setText("您还没有会议组，赶紧新建吧！");
        }
    }

}
