/*
 * Lists the stored meeting groups, loaded once from CallLogDao in onCreate and shown through
 * GroupListAdapter, which also serves as the item click listener. Each search, touch, long-click
 * and title-bar listener is built with a reference to this activity. When the create request (code
 * 1) returns OK with picked contacts, a fresh UUID is generated and a group dialog is shown whose
 * callback carries both the contacts and that id. A result for request 3 posts message 0 to the
 * activity's handler. onResume swaps the list for an empty-state panel when the loaded list has no
 * groups.
 */
package com.draranex.activity.ui.call;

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

import com.draranex.domain.dial.ContactInfo;
import com.draranex.domain.dial.MeetingGroupDomain;
import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity;
import com.draranex.poffice.comm.DialogHelper;
import com.draranex.poffice.comm.view.ScrapableEditText;
import com.draranex.poffice.dbdao.CallLogDao;
import com.draranex.poffice.tools.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**********************************************
 * 会议组列表Activity
 */
public class ContactsGroupActivity extends BaseActivity {

	private TitleBar titleBar;
	Context context;
	GroupListAdapter groupAdapter;
	ListView groupListView;// 会议组列表
	LinearLayout searchLayout;// 搜索布局
	ScrapableEditText searchEdit;// 搜索编辑框
	LinearLayout noContentLayout;// 无信息布局
	TextView noContentText;// 无信息提示文本
	ImageView noContentIcon;// 无信息Icon
	private RelativeLayout numInputLayout;
	private View contentView;
	private HorizontalScrollView scrollView;
	
	AlertDialog createDialog = null;
	
	CallLogDao dbHelper = null;
	/**
	 * Starts empty but is replaced in onCreate by the list the DAO returns, and that same list
	 * object is handed to the adapter.
	 */
	List<MeetingGroupDomain> groups = new ArrayList<MeetingGroupDomain>();
	String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setChildContentView(R.layout.contacts_group_activity);
		setDefualtHeadContentView();

		context = this.getApplicationContext();
		titleBar = new TitleBar(this);
		
		// The DAO instance is looked up with the application context rather than with the activity
		// itself.
		dbHelper = CallLogDao.getInstance(context);
		groups = dbHelper.getMeetingGroups();

		groupAdapter = new GroupListAdapter(this, groups);
		groupListView = (ListView) findViewById(R.id.lv_local_group);
		groupListView.setAdapter(groupAdapter);

		searchLayout = (LinearLayout) findViewById(R.id.ll_search);
		noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
		this.numInputLayout = (RelativeLayout) this.findViewById(R.id.rl_num_input);
		this.contentView = this.findViewById(R.id.rl_content);
		searchEdit = (ScrapableEditText) findViewById(R.id.et_seach);
		this.scrollView = (HorizontalScrollView) this.findViewById(R.id.hs_scroll_view);
		// The horizontal scroll strip starts hidden and is not made visible anywhere in this
		// class.
		scrollView.setVisibility(View.GONE);
		
		noContentText = (TextView) findViewById(R.id.tv_no_content);
		noContentIcon = (ImageView) findViewById(R.id.tv_no_content_icon);
		
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		searchEdit.setOnTouchListener(new SearchTouchListener(this));
		groupListView.setOnTouchListener(new ListTouchListener(this));
		groupListView.setOnItemLongClickListener(new ListLongClickListener(this));
		// The adapter doubles as the click handler, so row clicks are resolved against the
		// adapter's own data.
		groupListView.setOnItemClickListener(groupAdapter);
		// Each TitleBar setter returns the bar, which lets the left button, title, right button
		// and right icon be configured in one chain.
		titleBar
		.setLeftButton(R.drawable.cceim_ic_return_title, null, new TitleBackListener(this))
		.setTitle("会议组")
		.setRightButton(0, new TitleRightListener(this))
		.setRightIcon(R.drawable.draranex_ic_new_title, new TitleAddListener(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the empty case is handled, and a null list skips it entirely; with one or more
		// groups the visibilities defined by the layout are left as they are.
		if(this.groups != null && this.groups.size() == 0){	
			noContentLayout.setVisibility(View.VISIBLE);
			groupListView.setVisibility(View.GONE);
			noContentText.setText("您还没有会议组，赶紧新建吧！");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:// 创建
			// A cancelled picker ends the case here, so no dialog and no group id are produced.
			if(resultCode != RESULT_OK){return;}
			if(data != null){
				ArrayList<ContactInfo> selectedContacts = (ArrayList<ContactInfo>)data.getSerializableExtra("selected_contacts");
				// The id is created before the dialog so the callback can store the new group
				// under it; each successful return makes a different id.
				String groupId = UUID.randomUUID().toString();
				if(selectedContacts.size() > 0){
					createDialog = DialogHelper.createGroupDialog(this, new GroupCreateCallback(this, selectedContacts, groupId));
					// The dialog is shown only if it is not already on screen.
					if(!createDialog.isShowing()){
						createDialog.show();
					}
				}
			}
			break;
		case 3:
			handler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Created when the activity object is constructed, so it already exists before onCreate and
	 * onActivityResult run.
	 */
	Handler handler = new GroupListHandler(this);
}
