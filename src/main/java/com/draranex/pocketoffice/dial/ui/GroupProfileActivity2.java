/*
 * Shows the members of a meeting group, received as the "meeting_list" extra, in a grid whose last
 * cell opens a picker for adding more members. Tapping a member cell toggles it in and out of
 * selectedContacts, and a "(selected/total)" label tracks the count. The call layout, shown only
 * when the "fromActivity" extra is true, hands the selection to DialControlActivity. Members come
 * back from the picker through onActivityResult and are saved and appended. A broadcast on
 * "android.intent.action.MAIN2" removes members whose number matches. Both paths refresh the label
 * and the adapter from the shared members and selectedContacts lists.
 */
package com.draranex.pocketoffice.dial.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.draranex.pocketoffice.tools.ContactCallLogManager;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.contacts.AvatarLoader;
import com.draranex.pocketoffice.tools.contacts.ViewHolders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupProfileActivity2 extends BaseActivity{
	private TitleBarHolder titleBar;
	private GridView membersGrid = null;
	private TextView membersCountText = null;
	private LinearLayout callLayout = null;
	/**
	 * Kept equal to selectedContacts.size(); each update re-syncs it from the list.
	 */
	private int selectedCount;
	private GroupMemberAdapter memberAdapter;
	/**
	 * Member count taken once at startup; later label updates use members.size() instead.
	 */
	private int contactCount;
	
	private List<ContactInfo> members = new ArrayList<ContactInfo>();
	private List<ContactInfo> selectedContacts = new ArrayList<ContactInfo>();
	private MeetingGroupDomain meetingGroup;
	/**
	 * New members from the most recent picker result, cleared before each result is merged.
	 */
	List<ContactInfo> addedContacts = new ArrayList<ContactInfo>();
	
	String meetingId;
	private BroadcastReceiver mReceiver;
	Boolean isAddNewContacts = false;
	Boolean isFromActivity = false;
	private final int flag = 1;
	private void initTitleBar(){
		titleBar
		.setTitle(meetingGroup.name)
		.setContactNameClick(0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		})
		.setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only callers that set "fromActivity" get RESULT_OK back; otherwise the result is
				// left at its default.
				if (isFromActivity) {
					setResult(RESULT_OK);
				}

				finish();
			}
		});
	}
	
	private void initViews(){
		membersGrid = (GridView) findViewById(R.id.gv_group_members);
		membersGrid.setAdapter(memberAdapter);
		
		membersCountText = (TextView) findViewById(R.id.tv_members_count);
		membersCountText.setText("(" + selectedCount + "/" + contactCount + ")");
		
		callLayout = (LinearLayout) findViewById(R.id.ll_call);
		
		if (isFromActivity) {
			callLayout.setVisibility(View.VISIBLE);
		} else {
			callLayout.setVisibility(View.GONE);
		}
		
		
		initListeners();
	}
	private void initListeners(){
		callLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
 
					// Nothing is launched with an empty selection; a short toast is shown instead.
					if (selectedContacts.size() > 0) {
						Intent intent = new Intent();
						intent.setClass(mContext, DialControlActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The same list goes under a different extra key depending on the
						// "is_add_new_contacts" flag read in initData.
						if (isAddNewContacts) {
							intent.putExtra("new_add_contacts", (Serializable) selectedContacts);
						} else {
							intent.putExtra("selected_contacts", (Serializable) selectedContacts);
						}
						
						intent.putExtra("is_meetings_statu", true);
						startActivity(intent);
						// This screen closes once the call screen is started, so returning from it
						// does not land here.
						finish();
					} else {
						Toast.makeText(mContext, "请选择联系人", Toast.LENGTH_SHORT).show();
					}
 
			}
		});
		
		membersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_contacts_select);
				// The adapter adds one cell after the members, so position getCount() - 1 is the
				// add cell. With 3 members, positions 0 to 2 toggle selection and position 3 opens
				// the picker.
				if (position < memberAdapter.getCount() - 1){
					if (checkBox.isChecked()) {
						checkBox.setChecked(false);
						selectedCount--;
						selectedContacts.remove(members.get(position));
					} else {
						checkBox.setChecked(true);
						selectedContacts.add(members.get(position));
						selectedCount++;
					}
					
					// Re-syncs the counter with the list in case a toggle left them unequal, e.g.
					// removing a contact that was not in the list lowers the counter but not the
					// size.
					if (selectedCount != selectedContacts.size()) {
						selectedCount = selectedContacts.size();
						membersCountText.setText("(" + selectedContacts.size() + "/" + members.size() + ")");
					} else {
						membersCountText.setText("(" + selectedCount + "/" + members.size() + ")");
					}
				}else{
					// the last cell opens the member picker
					Intent intent = new Intent(GroupProfileActivity2.this, DialMeetingSelectFragmentActivity.class);
					intent.putExtra("fromActivity", "groupProfileActivity");
					intent.putExtra("select_group_members", (Serializable)members);
					System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"+members.size());
					// Request code 2 is the only case onActivityResult handles.
					startActivityForResult(intent, 2);
				}
				


			}
			
		});
	}
	private void initData(){
		titleBar = new TitleBarHolder(this);
		
		Intent intent = getIntent();
		meetingGroup = (MeetingGroupDomain) intent.getSerializableExtra("meeting_list");
		isFromActivity = intent.getBooleanExtra("fromActivity", false);
		// members is the group's own list object, so later additions and removals change
		// meetingGroup.list_contacts as well.
		members = meetingGroup.list_contacts;
		meetingId = meetingGroup.mid;
		
		memberAdapter = new GroupMemberAdapter(members);
		isAddNewContacts = intent.getBooleanExtra("is_add_new_contacts", false);
		
		// Equals members.size() at startup, because getCount() adds one cell for the add button.
		contactCount = memberAdapter.getCount() - 1;
		
		mReceiver=new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// drop every member whose number matches the broadcast number
				String number = intent.getStringExtra("number");
				for(Iterator<ContactInfo> iterator = members.iterator();iterator.hasNext();){
					ContactInfo ci = iterator.next();
					// A match is a substring in either direction, so "13800001111" and
					// "+8613800001111" both match each other.
					if(ci.getPhoneNumber().contains(number)|number.contains(ci.getPhoneNumber())){
						mCommDBDAO.countByMidAndNumber(meetingId, ci.getPhoneNumber());
						selectedContacts.remove(ci);
						// Removal goes through the iterator so the loop over members can continue
						// after the list changes.
						iterator.remove();
					}
				}
				                	
                if (selectedCount != selectedContacts.size()) {
					selectedCount = selectedContacts.size();
					membersCountText.setText("(" + selectedContacts.size() + "/" + members.size() + ")");
				} else {
					membersCountText.setText("(" + selectedCount + "/" + members.size() + ")");
				}
				memberAdapter.setContacts(members);
				memberAdapter.notifyDataSetChanged();
			}
		};
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		this.registerReceiver(mReceiver, new IntentFilter("android.intent.action.MAIN2"));
	}

	class GroupMemberAdapter extends BaseAdapter {
		List<ContactInfo> contacts = new ArrayList<ContactInfo>();
		
		public GroupMemberAdapter(List<ContactInfo> contacts) {
			this.contacts = contacts;
		}
		
		@Override
		public int getCount() {
			// one extra cell for the add button
			return contacts.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no contact behind it and returns null.
			return (position < (getCount() - 1)) ? contacts.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolders.ItemHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolders.ItemHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.group_profile_gridview_item3, null);
				holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_head);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.detailText = (TextView) convertView.findViewById(R.id.tv_phone_num);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_contacts_select);
				
				holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_add);
				
				holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.ll_item);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolders.ItemHolder) convertView.getTag();
			}
			
			bindView(holder, position, convertView);
			return convertView;
		}

		private void bindView(ViewHolders.ItemHolder holder, int position, View view){
			// The add cell hides the member row and checkbox, and shows its add button only when
			// opened with "fromActivity".
			if (position == getCount() - 1) {
				if (isFromActivity) {
					holder.contentLayout.setVisibility(View.VISIBLE);
				} else {
					holder.contentLayout.setVisibility(View.GONE);
				}
				holder.rowLayout.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.GONE);
				
			} else {
				ContactCallLogManager.getContactPhoto(contacts.get(position).getPhoneNumber().replace(" ", ""));
				holder.contentLayout.setVisibility(View.GONE);
				holder.rowLayout.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.VISIBLE);
				// The check state is set on every bind from selectedContacts because cells are
				// reused, so a recycled cell would otherwise keep the previous contact's state.
				// The match is exact string equality on the phone number.
				if(isSelected(contacts.get(position).getPhoneNumber())){
					holder.checkBox.setChecked(true);
				}else{
					holder.checkBox.setChecked(false);
				}
				holder.nameText.setText(contacts.get(position).getDisplayName());
				holder.detailText.setText(contacts.get(position).getPhoneNumber());
				holder.avatarImage.setImageBitmap(ContactUtils.makeCircleAvatar(AvatarLoader.getInstance(mContext).getAvatar(contacts.get(position).getStaffNo()),null));

			}

		}
		
		private boolean isSelected(String number){
			number.replaceAll(" ", "");
			for(ContactInfo ci:selectedContacts){
				if(number.equals(ci.getPhoneNumber())){
					return true;
				}
			}
			return false;
		}
		private void setContacts(List<ContactInfo> contacts){
			this.contacts = contacts;
		}
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			if (resultCode==RESULT_OK && data != null) {
				ArrayList<ContactInfo> selectlist = (ArrayList<ContactInfo>) data.getSerializableExtra("selected_contacts");
				addedContacts.clear();
				// A contact counts as already present when its fixed phone number contains, or is
				// contained in, any member's number. Only the rest are saved under meetingId and
				// appended.
				if (selectlist.size() > 0) {
					boolean exists = false;
					for (ContactInfo c : selectlist) {
						for (ContactInfo contact : members) {
							if (contact.getFixPhoneNumber().contains(c.getFixPhoneNumber()) || c.getFixPhoneNumber().contains(contact.getFixPhoneNumber())) {
								exists = true;
							}
						}
						if (!exists) {
							mCommDBDAO.saveContact(meetingId, c);
							addedContacts.add(c);
						} else {
							// Resets the flag so the next candidate starts as not found.
							exists = false;
						}
					}
					members.addAll(addedContacts);
					// The label and grid are refreshed through the handler's message 1 rather than
					// directly.
					uiHandler.sendEmptyMessage(1);
				}
			}
			break;
		default:
			break;
		}
		
	}
	
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Same re-sync as in the click handler: the counter takes the list size, and the
				// total is the current members.size().
				if (selectedCount != selectedContacts.size()) {
					selectedCount = selectedContacts.size();
					membersCountText.setText("(" + selectedContacts.size() + "/" + members.size() + ")");
				} else {
					membersCountText.setText("(" + selectedCount + "/" + members.size() + ")");
				}
				memberAdapter.setContacts(members);
				memberAdapter.notifyDataSetChanged();
				break;
			
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.group_profile_activity2);
        setDefualtHeadContentView();
        // initData must run first. initViews binds memberAdapter and shows the counts it sets, and
        // initTitleBar uses titleBar and meetingGroup, which are also created there.
        initData();
		initViews();
		initTitleBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

}
