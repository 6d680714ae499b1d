/*
 * Shows one meeting group's members in a grid, using the group object, an optional list of phone
 * numbers and two flags from the launching intent. Phone numbers are resolved through CallLogDao
 * into selectedMembers, and numbers with no stored contact are skipped. The fromActivity flag
 * picks whether the call panel or the confirm panel is visible. When the member picker (request 2)
 * returns, new contacts are written under the group id and appended to members, and message 1 is
 * then sent to the handler.
 */
package com.draranex.activity.ui.call;

import android.content.Context;
import android.content.Intent;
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
public class GroupProfileActivity extends BaseActivity {

	Context context;
	private TitleBar titleBar;
	private GridView memberGrid = null;
	TextView membersCountText = null;
	private LinearLayout callLayout = null;
	private LinearLayout confirmLayout = null;
	private CallLogDao dbHelper;

	MemberGridAdapter memberAdapter;
	List<ContactInfo> members = new ArrayList<ContactInfo>();
	List<ContactInfo> selectedMembers = new ArrayList<ContactInfo>();// 页面拖拽选中联系人
	/**
	 * Phone numbers passed in by the launching screen; they may be absent.
	 */
	private List<String> checkedContacts = new ArrayList<String>();
	/**
	 * Counts every passed number, including ones with no stored contact: three numbers with one
	 * unknown give memberCount 3 but only two selected members. It stays 0 when no numbers are
	 * passed.
	 */
	int memberCount;
	/**
	 * The denominator of the count label, for example "3/9".
	 */
	int maxMembers = 9;
	Boolean isAddNew = false;// 是否为添加联系人
	Boolean fromActivity = false;

	private String groupName;// 会议组名称
	private MeetingGroupDomain group;// 会议组信息

	private final int requestCode = 1;
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.group_profile_activity);
		setDefualtHeadContentView();
		
		/************* 初始化ActionBar ***********/
		context = this.getApplicationContext();
		titleBar = new TitleBar(this);
		/************* 获取传值 **************/
		dbHelper = CallLogDao.getInstance(context);
		// Cleared before it is filled, so it holds only contacts resolved from the current intent.
		selectedMembers.clear();
		Intent intent = this.getIntent();
		this.groupName = intent.getStringExtra("group_name");
		this.group = (MeetingGroupDomain) intent.getSerializableExtra("meeting_list");
		checkedContacts = (List<String>)getIntent().getSerializableExtra("check_contacts_list");
		if(checkedContacts != null && checkedContacts.size() > 0){// 获取页面拖拽数据
			memberCount = checkedContacts.size();
			for(String phoneNumber : checkedContacts){
				ContactInfo member = dbHelper.getContact(phoneNumber);
				if(member == null){continue;}
				selectedMembers.add(member);
			}
		}
		this.fromActivity = intent.getBooleanExtra("fromActivity", false);

		/***********成员列表信息***************/
		this.members = this.group.list_contacts;
		// members was just set to the group's own list object, so contacts appended to it later
		// also change group.list_contacts.
		memberAdapter = new MemberGridAdapter(this, members);

		this.isAddNew = intent.getBooleanExtra("is_add_new_contacts", false);
		this.memberGrid = (GridView) this.findViewById(R.id.gv_group_members);
		this.memberGrid.setAdapter(memberAdapter);
		this.membersCountText = (TextView) this.findViewById(R.id.tv_members_count);
		membersCountText.setText(memberCount + "/" + maxMembers);
		
		/************会议组操作布局***************/
		this.callLayout = (LinearLayout) this.findViewById(R.id.ll_call);
		this.confirmLayout = (LinearLayout) this.findViewById(R.id.ll_confirm);
		// Exactly one of the two panels is visible, but both get click listeners whatever the flag
		// is.
		if(this.fromActivity){
			this.callLayout.setVisibility(View.GONE);
			this.confirmLayout.setVisibility(View.VISIBLE);
		}else{
			this.callLayout.setVisibility(View.VISIBLE);
			this.confirmLayout.setVisibility(View.GONE);
		}
		
		this.callLayout.setOnClickListener(new CallClickListener(this));
		this.confirmLayout.setOnClickListener(new ConfirmClickListener(this));
		this.memberGrid.setOnItemClickListener(new MemberItemClickListener(this));

		//设置TitleBar的属性
		titleBar
		.setTitle(this.group.name)
		.setRightButton(0, new RightButtonListener(this))
		.setLeftButton(R.drawable.cceim_ic_return_title, null, new BackButtonListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:// 群组添加成员
			if(resultCode == RESULT_OK && data != null){
				ArrayList<ContactInfo> selectedContacts = (ArrayList<ContactInfo>)data.getSerializableExtra("selected_contacts");
				String groupId = group.mid;
				// Every picked contact that is not a member yet is written under the group id and
				// appended. An empty pick changes nothing.
				if(selectedContacts.size() > 0){// 存储至数据库
					// Each stored pick is appended to members at once, so a later pick in the same
					// result that shares its number is skipped too.
					for(ContactInfo contact : selectedContacts){
						boolean isMember = false;
						for(ContactInfo member : this.members){// 剔除重复信息
							// Numbers match if either one contains the other, so "13800001111" and
							// "8613800001111" count as the same member; every member is checked,
							// with no early exit.
							isMember |= member.getFixPhoneNumber().contains(contact.getFixPhoneNumber()) || contact.getFixPhoneNumber().contains(member.getFixPhoneNumber());
						}
						if(isMember){continue;}
						dbHelper.addGroupMember(groupId, contact);
						this.members.add(contact);
					}
					// Sent whenever the pick is non-empty, even if every contact was already a
					// member.
					handler.sendEmptyMessage(1);
				}
			}
			break;
		default:
			break;
		}
	}

	private Handler handler = new GroupProfileHandler(this);
}
