/*
 * A variant of the group detail screen, which keeps the group id in mid and shows the call panel
 * only when fromActivity is true. The member count label is built from memberCount and maxCount,
 * where maxCount is derived from the adapter. A RefreshReceiver for the
 * "android.intent.action.MAIN2" action stays registered from onCreate until onDestroy. When the
 * member picker (request 2) returns, the non-duplicate picks are stored under mid, collected in
 * addedContacts and appended to members together, and message 1 is then sent to the handler.
 */
package com.draranex.activity.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draranex.domain.dial.ContactInfo;
import com.draranex.domain.dial.MeetingGroupDomain;
import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity;
import com.draranex.poffice.dbdao.CallLogDao;
import com.draranex.poffice.tools.TitleBar;

import java.util.ArrayList;
import java.util.List;

/********************************************
 * 会议组详情ACtivity
 */
public class GroupProfileActivity2 extends BaseActivity {

	Context context;
	private TitleBar titleBar;
	private GridView memberGrid = null;
	TextView membersCountText = null;
	private LinearLayout callLayout = null;
	CallLogDao dbHelper;

	GroupMemberAdapter memberAdapter;
	List<ContactInfo> members = new ArrayList<ContactInfo>();
	private List<ContactInfo> selectedMembers = new ArrayList<ContactInfo>();
	/**
	 * Cleared at the start of each picker result, so addedContacts holds only the contacts stored
	 * in the latest round.
	 */
	List<ContactInfo> newContacts = new ArrayList<ContactInfo>();
	List<ContactInfo> addedContacts = new ArrayList<ContactInfo>();// 去除重复选中联系人
	private List<String> checkedContacts = new ArrayList<String>();
	/**
	 * Set once in onCreate to the adapter's count minus one; an adapter that reports 6 items gives
	 * 5.
	 */
	private int maxCount;
	/**
	 * Shown as the numerator of the label, for example "(0/5)" while it is 0 and maxCount is 5.
	 */
	int memberCount;
	Boolean isAddNew = false;// 是否为添加联系人
	Boolean fromActivity = false;

	private String groupName;// 会议组名称
	private MeetingGroupDomain group;// 会议组信息
	String mid;// 会议组ID

	private final int requestCode = 1;
	private BroadcastReceiver refreshReceiver;
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.group_profile_activity2);
		setDefualtHeadContentView();
		
		/************* 初始化ActionBar ***********/
		context = this.getApplicationContext();
		titleBar = new TitleBar(this);
		/************* 获取传值 **************/
		dbHelper = CallLogDao.getInstance(context);
		Intent intent = this.getIntent();
		this.groupName = intent.getStringExtra("group_name");
		this.group = (MeetingGroupDomain) intent.getSerializableExtra("meeting_list");
		this.fromActivity = intent.getBooleanExtra("fromActivity", false);

		/***********成员列表信息***************/
		this.members = this.group.list_contacts;
		this.mid = this.group.mid;
		memberAdapter = new GroupMemberAdapter(this, members);
		
		this.isAddNew = intent.getBooleanExtra("is_add_new_contacts", false);
		// Has to follow the adapter's construction, because the value is read from the adapter's
		// count.
		this.maxCount = this.memberAdapter.getCount() - 1;
		// The registration made here is undone in onDestroy, which must stay paired with it.
		IntentFilter filter = new IntentFilter("android.intent.action.MAIN2");  
		refreshReceiver = new RefreshReceiver(this);
		registerReceiver(refreshReceiver, filter);
		
		this.memberGrid = (GridView) this.findViewById(R.id.gv_group_members);
		this.memberGrid.setAdapter(memberAdapter);
		this.membersCountText = (TextView) this.findViewById(R.id.tv_members_count);
		membersCountText.setText("(" + memberCount + "/" + this.maxCount + ")");
		
		/************会议组操作布局***************/
		this.callLayout = (LinearLayout) this.findViewById(R.id.ll_call);
		if(this.fromActivity){
			this.callLayout.setVisibility(View.VISIBLE);
		}else{
			this.callLayout.setVisibility(View.GONE);
		}
		
		this.callLayout.setOnClickListener(new CallClickListener2(this));
		this.memberGrid.setOnItemClickListener(new MemberItemClickListener2(this));

		//设置TitleBar的属性
		titleBar
		.setTitle(this.group.name)
		.setRightButton(0, new RightButtonListener2(this))
		.setLeftButton(R.drawable.cceim_ic_return_title, null, new BackButtonListener2(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:// 群组添加成员
			if(resultCode == RESULT_OK && data != null){
				ArrayList<ContactInfo> selectedContacts = (ArrayList<ContactInfo>)data.getSerializableExtra("selected_contacts");
				addedContacts.clear();
				if(selectedContacts.size() > 0){// 存储至数据库
					for(ContactInfo selectedContact : selectedContacts){
						boolean add = true;
						for(ContactInfo member : this.members){// 剔除重复信息
							// Picks are compared only with the members present before this result,
							// because new ones are appended after the loop, so two picks sharing a
							// number are both stored.
							if(member.getFixPhoneNumber().contains(selectedContact.getFixPhoneNumber()) || 
									selectedContact.getFixPhoneNumber().contains(member.getFixPhoneNumber())){
								add = false;
							}
						}
						if(add){
							dbHelper.addGroupMember(this.mid, selectedContact);
							addedContacts.add(selectedContact);// 添加此次新增的联系人
						}
					}
					// New contacts are appended in one step after every pick has been checked.
					this.members.addAll(addedContacts);
					handler.sendEmptyMessage(1);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(refreshReceiver);
	}

	private Handler handler = new GroupProfileHandler2(this);
}
