package com.draranex.pocketoffice.dial.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.dial.domain.AllCallLogListDomain;
import com.draranex.pocketoffice.dial.domain.ContactInfo;
import com.draranex.pocketoffice.tools.ContactCallLogManager;
import com.draranex.pocketoffice.tools.contacts.ViewHolders;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 最近的联系人
 */
@SuppressLint("ValidFragment")
public class LastContactsFragment extends Fragment{
	private Handler messageHandler;
	private View rootView;
	private ExpandableListView contactList;
	private boolean limitReached;
	List<Integer> expandedGroups = new ArrayList<Integer>();
	List<AllCallLogListDomain> callLogs = new ArrayList<AllCallLogListDomain>();
	public LastContactsAdapter adapter = null;
	List<String> selectedNumbers;
	RelativeLayout loadingLayout;
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private Map<Integer, Integer> groupCheckStates = new HashMap<Integer, Integer>();
	private DialMeetingSelectFragmentActivity meetingActivity ;

	public LastContactsFragment(){

	}

	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};
	private Context context;
	public LastContactsFragment(Context context, Handler handler){
		this.context = context;
		this.messageHandler = handler;
		ensureInitialized();
	}

	/**
	 * The adapter calls LayoutInflater.from(context) in its constructor, so context must be set
	 * before this runs. It is called from both the constructor and onCreate. It replaces the
	 * adapter each time but keeps an existing selectedNumbers list.
	 */
	private void ensureInitialized() {
		if (null == selectedNumbers) {
			selectedNumbers = new ArrayList<String>();
		}
		adapter = new LastContactsAdapter();
	}

	/**
	 * Matching uses PhoneNumberUtils.compare rather than equals, so two spellings of the same
	 * number count as selected.
	 */
	private boolean isNumberSelected(String number) {
		number.replaceAll(" ", "");
		for (String selectedNumber : selectedNumbers) {
			if (PhoneNumberUtils.compare(number, selectedNumber)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes every selected entry that PhoneNumberUtils.compare matches with the number.
	 */
	private void removeSelectedNumber(String number) {
		Iterator<String> iterator = selectedNumbers.iterator();
		while (iterator.hasNext()) {
			if (PhoneNumberUtils.compare(number, iterator.next())) {
				iterator.remove();
			}
		}
	}

	/**初始化控件*/
	private void initViews() {
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_load_data);
		contactList = (ExpandableListView) rootView.findViewById(R.id.elv_last_contacts);
		contactList.setGroupIndicator(null);
		contactList.requestFocus();
		contactList.setOnGroupClickListener(adapter);
		contactList.setOnChildClickListener(adapter);
		contactList.setAdapter(adapter);
		//监听触摸事件，滑动时通过Handler发送消息
		contactList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every ACTION_MOVE posts what 4 to messageHandler. Returning false leaves the
				// event to the list, so scrolling still works.
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					Bundle data = new Bundle();
					data.putString("method", "conmand");
					data.putSerializable("domain", "");
					Message msg = new Message();
					msg.setData(data);
					msg.what = 4;
					messageHandler.sendMessage(msg);
					break;
				default:
					break;
				}
				return false;
			}
			
		});
	}

	/**
	 * The numbers string is split on commas. The result is true only when the count of matches
	 * equals the count of entries. Each entry counts once for every selected number that
	 * PhoneNumberUtils.compare matches with it.
	 */
	private boolean areAllNumbersSelected(String numbers) {
		numbers.replaceAll(" ", "");
		String[] numberArray = numbers.split(",");
		int length = numberArray.length;
		int selectedCount = 0;
		for (String currentNumber : numberArray) {
			if (false == TextUtils.isEmpty(currentNumber)) {
				for (String selectedNumber : selectedNumbers) {
					if (PhoneNumberUtils.compare(currentNumber, selectedNumber)) {
						selectedCount++;
					}
				}
			}
		}
		return length == selectedCount;
	}

	/**
	 * Builds one entry for the multi-party batch (what 10). Returns null only when the number is
	 * unselected and limitReached is set; callers stop at the first null. A bundle without a
	 * "method" key means nothing changed: the number was already selected and select is true, or
	 * it was unselected and select is false.
	 */
	public Bundle buildSelectionBundle(Object object, boolean select) {
		Bundle data = new Bundle();
		data.putSerializable("domain", (Serializable) object);
		// 必须为ContactInfo类型，不能为AllCallLogListDomain类型
		if (!(object instanceof AllCallLogListDomain)) {
			ContactInfo contact = (ContactInfo) object;
			String selectedNumber = contact.getPhoneNumber().replaceAll(" ", "");
			if (isNumberSelected(selectedNumber)) {
				if (false == select) {
					removeSelectedNumber(selectedNumber);
					data.putString("method", "remove");
				}
			} else if (limitReached) {
				Toast.makeText(context , "选择人数已超过上限", Toast.LENGTH_SHORT).show();
				data = null;
			} else if (select) {
				selectedNumbers.add(selectedNumber);
				data.putString("method", "add");
			}
		}
		return data;
	}

	/**
	 * Only meeting calls have child contacts, parsed from the group each time. Every other group
	 * gets an empty list, and onGroupClick then treats the group as a single contact.
	 */
	public List<ContactInfo> getContactsForGroup(int groupPosition, List<AllCallLogListDomain> callLogsIn) {
		AllCallLogListDomain alarmDomain = callLogsIn.get(groupPosition);
		List<ContactInfo> returnNulllist = new ArrayList<ContactInfo>();
		if (alarmDomain.isMeetingCall()) {
			return DialControlActivity.parseContacts(callLogsIn.get(groupPosition));
		}
		return returnNulllist;
	}

	/**选中一项操作,如果显示的item超过最大人数，弹出提示，否则通过Handler刷新数据*/
	public void toggleSelection(Object object) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putSerializable("domain", (Serializable) object);
		// 必须为ContactInfo类型，不能为AllCallLogListDomain类型
		if (!(object instanceof AllCallLogListDomain)) {
			ContactInfo contact = (ContactInfo) object;
			String selectedNumber = contact.getPhoneNumber().replaceAll(" ", "");
			if (isNumberSelected(selectedNumber)) {
				removeSelectedNumber(selectedNumber);
				data.putString("method", "remove");
			} else if (limitReached) {
				Toast.makeText(context , "选择人数已超过上限", Toast.LENGTH_LONG).show();
				return;
			} else {
				selectedNumbers.add(selectedNumber);
				data.putString("method", "add");
			}
		}
		msg.setData(data);
		msg.what = 0;
		messageHandler.sendMessage(msg);
	}

	/**设置已选中的号码*/
	public void setSelectedNumbers(List<String> selectedNumbers) {
		if (this.selectedNumbers == null) {
			this.selectedNumbers = new ArrayList<String>();
		}
		this.selectedNumbers.clear();
		this.selectedNumbers.addAll(selectedNumbers);
	}

	public void setLimitReached(boolean limitReached) {
		this.limitReached = limitReached;
	}

	/**初始化数据，adapter和选中数据集合*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null == context) {
			context = getActivity();
		}
		ensureInitialized();
	}

	/**在该函数中设置Fragement的View*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_select_last_contact_layout, container, false);
		return rootView;
	}


	/**开启线程，获取calllog信息，然后用handler刷新adapter*/
	@Override
	public void onResume() {
		super.onResume();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare gives this worker thread its own message loop, which is quit at
				// the end so the thread ends after the data has been handed off.
				Looper.prepare();
				// Each resume reloads from ContactCallLogManager.allCallLogs. If that is null the
				// list stays empty and what 11 is sent; otherwise what 12 is sent.
				final List<AllCallLogListDomain> loaded = new ArrayList<AllCallLogListDomain>();
				if (ContactCallLogManager.allCallLogs != null) {
					loaded.addAll(ContactCallLogManager.allCallLogs);
				}
				meetingActivity = new DialMeetingSelectFragmentActivity();
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						callLogs.clear();
						callLogs.addAll(loaded);
						adapter.setData(callLogs, new HashMap<Integer, List<ContactInfo>>());
					}
				});
				uiHandler.sendEmptyMessage(1);
				Message msg = new Message();
				if (loaded.size() == 0) {
					msg.what = 11;
				} else {
					msg.what = 12;
				}
				messageHandler.sendMessage(msg);
				Looper.myLooper().quit();
			}
		}).start();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}
	
	class LastContactsAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener,
	ExpandableListView.OnGroupClickListener {
		private List<AllCallLogListDomain> groupList = new ArrayList<AllCallLogListDomain>();
		LayoutInflater inflater;

		public LastContactsAdapter() {
			inflater = LayoutInflater.from(context);
		}

		public AllCallLogListDomain getGroupItem(int groupPosition) {
			return groupList.get(groupPosition);
		}

		public ContactInfo getChildItem(int groupPosition, int childPosition) {
			return getContactsForGroup(groupPosition, groupList).get(childPosition);
		}

		/**
		 * Only groups is used. Child lists are computed on demand from each group.
		 */
		public void setData(List<AllCallLogListDomain> groups, Map<Integer, List<ContactInfo>> children) {
			groupList.clear();
			groupList.addAll(groups);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return super.areAllItemsEnabled();
		}

		/**
		 * Gets the data associated with the given child
		 * within the given group.
		 * 
		 * @param groupPosition
		 *            the position of the group that contains
		 *            the child
		 * @param childPosition
		 *            the position of the child within the group
		 * @return
		 * 		the data of the child
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildItem(groupPosition, childPosition);
		}

		/**
		 * Gets the ID for the given child within the given group.
		 * 
		 * @param groupPosition
		 *            the position of the group that contains
		 *            the child
		 * @param childPosition
		 *            the position of the child within the group for which the ID is wanted
		 * @return
		 * 		the ID associated with the child
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which is why hasStableIds returns false.
			return childPosition;
		}

		/**
		 * Gets a View that displays the data for the given
		 * group and child
		 * 
		 * @param groupPosition
		 *            the position of the group that contains
		 *            the child
		 * @param childPosition
		 *            the position of the child
		 *            (for which the View is
		 *            returned)
		 * @param isLastChild
		 *            Whether the child is the last child
		 * @param convertView
		 *            the old view to reuse, if possible. You
		 *            should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
		 * @param parent
		 *            the parent that this view will eventually be attached to
		 * @return
		 * 		the View correspondingto the child at the specified position
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ViewHolders.StaffHolder childViewHolder = null;
			if (convertView == null) {
				childViewHolder = new ViewHolders.StaffHolder();
				convertView = inflater.inflate(R.layout.meet_group_child_list_item, null);
				childViewHolder.nameView = (TextView) convertView.findViewById(R.id.phone_name);
				childViewHolder.locationView = (TextView) convertView.findViewById(R.id.phone_location);// 归属地
				childViewHolder.numberView = (TextView) convertView.findViewById(R.id.phone_num);// 号码
				childViewHolder.callLogCountView = (TextView) convertView.findViewById(R.id.tv_calllog_num);// 通话记录的数量
				childViewHolder.relationView = (TextView) convertView.findViewById(R.id.tv_relation);// 有的号码是同事
				childViewHolder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);// 展开的箭头
				childViewHolder.flagView = (ImageView) convertView.findViewById(R.id.iv_flag_state);// 旗标
				// 单选框
				childViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_list_item);
				childViewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
				convertView.setTag(childViewHolder);
			} else {
				childViewHolder = (ViewHolders.StaffHolder) convertView.getTag();
			}
			final ContactInfo contact = getChildItem(groupPosition, childPosition);
			childViewHolder.callLogCountView.setVisibility(View.GONE);
			// The checkbox always reflects selectedNumbers, not the recycled view's previous
			// state.
			if (isNumberSelected(contact.getPhoneNumber())) {
				childViewHolder.checkBox.setChecked(true);
			} else {
				childViewHolder.checkBox.setChecked(false);
			}
			childViewHolder.relationView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(contact.getStaffNo())) {
				childViewHolder.relationView.setText("【同事】");
				childViewHolder.relationView.setVisibility(View.VISIBLE);
			}
			childViewHolder.nameView.setText(contact.getDisplayName());
			childViewHolder.numberView.setText(contact.getPhoneNumber());
			childViewHolder.contentLayout.setClickable(false);
			return convertView;
		}

		/**
		 * Gets the number of children in a specified group.
		 * 
		 * @param groupPosition
		 *            the position of the group for which
		 *            the children count should be returned
		 * @return
		 * 		the children count in the specified group
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			AllCallLogListDomain alarmDomain = groupList.get(groupPosition);
			List<ContactInfo> returnNulllist = new ArrayList<ContactInfo>();
			if(alarmDomain.isMeetingCall()){
				return DialControlActivity.parseContacts(groupList.get(groupPosition)).size();
			}
			return 0;
		}

		/**
		 * Gets the data associated with the given group.
		 * 
		 * @param groupPosition
		 *            the position of the group
		 * @return
		 * 		the data for the specified group
		 */
		@Override
		public Object getGroup(int groupPosition) {
			return getGroupItem(groupPosition);
		}

		/**
		 * Gets the number of groups.
		 * 
		 * @return
		 * 		the number of groups
		 */
		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		/**
		 * Gets the ID for the group at the given position.
		 * 
		 * @param groupPosition
		 *            the position of the group
		 * @return
		 * 		the ID associated withthe group
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Gets a View that displays the given group.
		 * 
		 * @param group
		 *            the position of the group
		 * @param isExpanded
		 *            whether the group is expanded or collapsed
		 * @param convertView
		 *            the old view to reuse, if possible. You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
		 * @param parent
		 *            the parent that this view will eventually be attached to
		 * @return
		 * 		the View correspondingto the group at the specified position
		 */
		@Override
		public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
			final ViewHolders.StaffHolder groupViewHolder;
			if (convertView == null) {
				groupViewHolder = new ViewHolders.StaffHolder();
				convertView = inflater.inflate(R.layout.meet_group_list_item, null);
				groupViewHolder.nameView = (TextView) convertView.findViewById(R.id.phone_name);
				groupViewHolder.locationView = (TextView) convertView.findViewById(R.id.phone_location);// 归属地
				groupViewHolder.numberView = (TextView) convertView.findViewById(R.id.phone_num);// 号码
				groupViewHolder.callLogCountView = (TextView) convertView.findViewById(R.id.tv_calllog_num);
				groupViewHolder.relationView = (TextView) convertView.findViewById(R.id.tv_relation);// 有的号码是同事
				groupViewHolder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);// 展开的箭头
				groupViewHolder.flagView = (ImageView) convertView.findViewById(R.id.iv_flag_state);// 旗标
				groupViewHolder.checkImage = (ImageView) convertView.findViewById(R.id.iv_cb_img);// 选中图片
				convertView.setTag(groupViewHolder);
			} else {
				groupViewHolder = (ViewHolders.StaffHolder) convertView.getTag();
			}
			final AllCallLogListDomain alarmDomain = getGroupItem(group);
			
			// The check image shows checked only when all numbers in getNum are selected. It is
			// set on every bind because convertView may be a recycled row from another group.
			if(areAllNumbersSelected(alarmDomain.getNum())){
				groupCheckStates.put(group, 1);
				groupViewHolder.checkImage.setImageResource(R.drawable.yyz_btn_choose_check);
			}else{
				groupCheckStates.put(group, -1);
				groupViewHolder.checkImage.setImageResource(R.drawable.yyz_btn_choose_uncheck);
			}
			if (alarmDomain != null) {
				if (!alarmDomain.isMeetingCall()) {
					groupViewHolder.checkImage.setClickable(false);
					groupViewHolder.nameView.setText(alarmDomain.getName());
					groupViewHolder.numberView.setText(alarmDomain.getNum());
					groupViewHolder.callLogCountView.setText("(" + alarmDomain.getAll_calllog_list().size() + ")");
					groupViewHolder.callLogCountView.setVisibility(View.VISIBLE);
					groupViewHolder.arrowView.setVisibility(View.GONE);
					// Text and visibility are set in both branches because a recycled view may
					// still show a colleague tag from an earlier row.
					if (!TextUtils.isEmpty(alarmDomain.getStaffNo())) {
						groupViewHolder.relationView.setText("【同事】");
						groupViewHolder.relationView.setVisibility(View.VISIBLE);
					} else {
						groupViewHolder.relationView.setText("");
						groupViewHolder.relationView.setVisibility(View.GONE);
					}
					// Types 1, 2 and 3 pick the received, dialed and missed icons. Type 2 uses the
					// save icon when isCheapCall is true. Any other value falls back to the missed
					// icon.
					switch (alarmDomain.getFirst_type()) {
					case 1:
						groupViewHolder.flagView.setBackgroundResource(R.drawable.dial_ic_received_calls);
						break;
					case 2:
						if (alarmDomain.isCheapCall()) {// 省流量的电话
							groupViewHolder.flagView.setBackgroundResource(R.drawable.dial_ic_save_calls);
						} else {
							groupViewHolder.flagView.setBackgroundResource(R.drawable.dial_ic_dialed_calls);
						}
						break;
					case 3:
						groupViewHolder.flagView.setBackgroundResource(R.drawable.dial_ic_missed_calls);
						break;
					default:
						groupViewHolder.flagView.setBackgroundResource(R.drawable.dial_ic_missed_calls);
						break;
					}
				} 
				else {
					groupViewHolder.callLogCountView.setVisibility(View.GONE);
					if (alarmDomain.getSid() != null) {
						groupViewHolder.flagView.setVisibility(View.VISIBLE);
						groupViewHolder.flagView.setBackgroundResource(R.drawable.dial_ic_save_calls);
					} else {
						groupViewHolder.flagView.setVisibility(View.GONE);
					}
					List<ContactInfo> contacts = new ArrayList<ContactInfo>();
					contacts = DialControlActivity.parseContacts(alarmDomain);
					String contactAliases = "";
					final List<ContactInfo> contactsFianl = contacts;
					for (ContactInfo contact : contacts) {
						contactAliases += " " + contact.getDisplayName();
					}
					groupViewHolder.nameView.setText(contactAliases);// 所有绑定的人的名字
					// For a group of 3 parsed contacts this shows "多方通话3人". The name line joins
					// the display names, each with a leading space.
					groupViewHolder.numberView.setText("多方通话" + contacts.size() + "人");
					final ImageView checkImage = groupViewHolder.checkImage;
					groupViewHolder.checkImage.setClickable(true);
					groupViewHolder.checkImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (areAllNumbersSelected(alarmDomain.getNum())) {// 点亮的图片
								checkImage.setImageResource(R.drawable.yyz_btn_choose_uncheck);
								Message msg = new Message();
								List<Bundle> list =  new ArrayList<Bundle>();
								for (ContactInfo contact : contactsFianl) {
									Bundle demo = buildSelectionBundle(contact, false);
									if (demo != null) {
										list.add(demo);
									}else{
										break;
									}
								}
								msg.obj = list;
								msg.what = 10;
								messageHandler.sendMessage(msg);
							} else {
								checkImage.setImageResource(R.drawable.yyz_btn_choose_check);
								Message msg = new Message();
								List<Bundle> list =  new ArrayList<Bundle>();
								for (ContactInfo contact : contactsFianl) {
									Bundle demo = buildSelectionBundle(contact, true);
									if (demo != null) {
										list.add(demo);
									}else{
										checkImage.setImageResource(R.drawable.yyz_btn_choose_uncheck);
										break;
									}
								}
								msg.obj = list;
								msg.what = 10;
								messageHandler.sendMessage(msg);
							}
						}
					});
					groupViewHolder.arrowView.setVisibility(View.VISIBLE);
					if (expandedGroups.contains(group)) {
						groupViewHolder.arrowView.setBackgroundResource(R.drawable.calllog_btn_arrow_down);
					} else {
						groupViewHolder.arrowView.setBackgroundResource(R.drawable.calllog_btn_arrow_right);
					}
				}
			}
			return convertView;
		}

		/**
		 * Indicates whether the child and group IDs
		 * are stable across changes to the
		 * underlying data.
		 * 
		 * @return
		 * 		whether or not the same ID always refersto the same object
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Whether the child at the specified position is
		 * selectable.
		 * 
		 * @param groupPosition
		 *            the position of the group that contains the child
		 * @param childPosition
		 *            the position of the child within the group
		 * @return
		 * 		whether the child is selectable.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Callback method to be invoked when a child
		 * in this expandable list has been clicked.
		 * 
		 * @param parent
		 *            the AbsListView where the click happened
		 * @param view
		 *            the view within the AbsListView
		 *            that was clicked
		 * @param groupPosition
		 *            the group position that contains
		 *            the child that was clicked
		 * @param childPosition
		 *            the child position within the group
		 * @param id
		 *            the row id of the child that was
		 *            clicked
		 * @return
		 * 		True if the click was handled
		 */
		@Override
		public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition,
				long id) {
			// The checkbox is flipped at once for feedback. toggleSelection then updates
			// selectedNumbers, and notifyDataSetChanged redraws every row from that list.
			final ViewHolders.StaffHolder holder = (ViewHolders.StaffHolder)view.getTag();
			final CheckBox checkBox= holder.checkBox;
			boolean checked = checkBox.isChecked();
			checkBox.setChecked(!checked);
			toggleSelection(getChildItem(groupPosition, childPosition));
			adapter.notifyDataSetChanged();
			return false;
		}

		/**
		 * Callback method to be invoked when a group in this
		 * expandable list has been clicked.
		 * 
		 * @param parent
		 *            the AbsListView where the click happened
		 * @param view
		 *            the view within the AbsListView
		 *            that was clicked
		 * @param groupPosition
		 *            the position of the group that was
		 *            clicked
		 * @param id
		 *            the row id of the group that was clicked
		 * @return
		 * 		True if the click was handled
		 */
		@Override
		public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
			ViewHolders.StaffHolder groupViewHolder = (ViewHolders.StaffHolder) view.getTag();
			if (getContactsForGroup(groupPosition, groupList).size() <= 0) {
				AllCallLogListDomain temp = getGroupItem(groupPosition);
					ContactInfo contactInfo = new ContactInfo(temp.getContact_id(), temp.getRaw_id(), temp.getName(), temp.getNum(),
							temp.getStaffNo(), temp.getNum_type());
				toggleSelection(contactInfo);
			} else {
				ImageView arrow = (ImageView) view.findViewById(R.id.iv_arrow);
				
				if (expandedGroups.contains(groupPosition)) {
					arrow.setBackgroundResource(R.drawable.calllog_btn_arrow_right);
					// Removes by index found with indexOf, because remove(groupPosition) on a
					// List<Integer> would pick remove(int) and drop the entry at that position
					// instead of the value.
					expandedGroups.remove(expandedGroups.indexOf(groupPosition));
				} else {
					arrow.setBackgroundResource(R.drawable.calllog_btn_arrow_down);
					expandedGroups.add(groupPosition);
				}
			}

			// Returning false lets ExpandableListView do its own expand and collapse after the
			// arrow is updated.
			return false;
		}
	}
}
