/*
 * Collects one contact's call-log entries into an aggregate list and three typed lists for missed,
 * incoming and outgoing calls. It also holds a separately stored saved list and the contact's
 * identity fields. The constructor creates the four main lists up front, so the typed add methods
 * can append at once. Each typed add puts the entry in its own list and then passes it through
 * add_all_calllog_list, so with only these adds the aggregate holds every typed entry in insertion
 * order. The saved list is built lazily and filled by copying, while the other list setters swap
 * references outright.
 */
package com.draranex.pocketoffice.dial.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 单个联系人所有通话记录信息
 */
public class AllCallLogListDomain implements Serializable {

	private boolean CheapCall;// 是否是低价电话
	private ArrayList<CallLogInfo> all_calllog_list;// 所有通话记录
	private String contact_id;// 联系人id
	private int first_type;// 联系人的通话方式
	private ArrayList<CallLogInfo> income_calllog_list;// 呼入通话记录
	private boolean isMeetingCall;// 是否是会议通话
	private ArrayList<CallLogInfo> miss_calllog_list;// 未接来电通话记录
	private String name;// 联系人名称
	private String num; // 联系人号码
	private int num_type;// 号码的类型
	private ArrayList<CallLogInfo> out_calllog_list;// 呼出通话记录
	private String raw_id;// 联系人原始的id号
	/**
	 * Stays null until setSave_calllog_list is first called, so getSave_calllog_list returns null
	 * before that.
	 */
	private ArrayList<CallLogInfo> save_calllog_list;// 保存的通话记录
	/**
	 * sid, staffName and staffNo are never set by the constructor or setParameters; only their own
	 * setters fill them.
	 */
	private String sid;
	private String staffName;
	private String staffNo;

	/**
	 * Only the two type codes and the cheap-call flag are set here. The four main lists start
	 * empty, the saved list stays null, and name, num, contact_id and raw_id stay null until
	 * setParameters or their setters run.
	 */
	public AllCallLogListDomain(int first_type, int num_type,
			boolean cheapCall) {
		this.num_type = num_type;
		this.first_type = first_type;
		this.CheapCall = cheapCall;

		all_calllog_list = new ArrayList<CallLogInfo>();
		miss_calllog_list = new ArrayList<CallLogInfo>();
		income_calllog_list = new ArrayList<CallLogInfo>();
		out_calllog_list = new ArrayList<CallLogInfo>();
	}

	/**
	 * 添加all_calllog_list 数据
	 * 
	 * @param call_log_info
	 */
	public void add_all_calllog_list(CallLogInfo call_log_info) {
		// No null or duplicate check. A direct call adds the entry only to the aggregate list and
		// to none of the typed lists.
		this.all_calllog_list.add(call_log_info);
	}

	/**
	 * 添加income_calllog_list数据
	 * 
	 * @param call_log_info
	 */
	public void add_income_calllog_list(CallLogInfo call_log_info) {
		// Typed list first, then aggregate, so the same object sits in both. Example: one income
		// add and one miss add leave the aggregate with 2 entries and each of those typed lists
		// with 1.
		this.income_calllog_list.add(call_log_info);
		add_all_calllog_list(call_log_info);// 呼入记录添加到所有记录中
	}

	/**
	 * 添加miss_calllog_list数据
	 * 
	 * @param call_log_info
	 */
	public void add_miss_calllog_list(CallLogInfo call_log_info) {
		this.miss_calllog_list.add(call_log_info);
		add_all_calllog_list(call_log_info);// 未接记录添加到所有记录中
	}

	/**
	 * 添加 out_calllog_list数据
	 * 
	 * @param call_log_info
	 */
	public void add_out_calllog_list(CallLogInfo call_log_info) {
		this.out_calllog_list.add(call_log_info);
		add_all_calllog_list(call_log_info);// 呼出记录添加到所有记录中
	}

	/**
	 * Returns the live list, so changes a caller makes to it change this object's state.
	 */
	public ArrayList<CallLogInfo> getAll_calllog_list() {
		return all_calllog_list;
	}

	public String getContact_id() {
		return contact_id;
	}

	public int getFirst_type() {
		return first_type;
	}

	public ArrayList<CallLogInfo> getIncome_calllog_list() {
		return income_calllog_list;
	}

	public ArrayList<CallLogInfo> getMiss_calllog_list() {
		return miss_calllog_list;
	}

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public int getNum_type() {
		return num_type;
	}

	public ArrayList<CallLogInfo> getOut_calllog_list() {
		return out_calllog_list;
	}

	public String getRaw_id() {
		return raw_id;
	}

	public ArrayList<CallLogInfo> getSave_calllog_list() {
		return save_calllog_list;
	}

	public String getSid() {
		return sid;
	}

	public String getStaffName() {
		return staffName;
	}

	public String getStaffNo() {
		return staffNo;
	}

	public boolean isCheapCall() {
		return CheapCall;
	}

	public boolean isMeetingCall() {
		return isMeetingCall;
	}

	/**
	 * Replaces the reference, so later typed adds also append to the list passed in; passing null
	 * makes every later add throw NullPointerException.
	 */
	public void setAll_calllog_list(ArrayList<CallLogInfo> all_calllog_list) {
		this.all_calllog_list = all_calllog_list;
	}

	public void setCheapCall(boolean cheapCall) {
		CheapCall = cheapCall;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public void setFirst_type(int first_type) {
		this.first_type = first_type;
	}

	public void setIncome_calllog_list(
			ArrayList<CallLogInfo> income_calllog_list) {
		this.income_calllog_list = income_calllog_list;
	}

	public void setMeetingCall(boolean isMeetingCall) {
		this.isMeetingCall = isMeetingCall;
	}

	public void setMiss_calllog_list(ArrayList<CallLogInfo> miss_calllog_list) {
		this.miss_calllog_list = miss_calllog_list;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setNum_type(int num_type) {
		this.num_type = num_type;
	}

	public void setOut_calllog_list(ArrayList<CallLogInfo> out_calllog_list) {
		this.out_calllog_list = out_calllog_list;
	}

	/**
	 * Fills the four identity fields in one call and leaves sid and the staff fields as they were.
	 */
	public void setParameters(String name, String num, String contact_id,
			String raw_id) {
		this.name = name;
		this.num = num;
		this.contact_id = contact_id;
		this.raw_id = raw_id;
	}

	public void setRaw_id(String raw_id) {
		this.raw_id = raw_id;
	}

	public void setSave_calllog_list(ArrayList<CallLogInfo> save_calllog_list) {
		// Creates the owned list on first use, so the caller's list is never stored by reference.
		if (this.save_calllog_list == null) {
			this.save_calllog_list = new ArrayList<CallLogInfo>();
		}
		// Skips the copy when the caller passes back the list from getSave_calllog_list, since
		// clearing first would empty the source before addAll. A null argument clears the current
		// entries and then throws NullPointerException in addAll.
		if (this.save_calllog_list != save_calllog_list) {
			this.save_calllog_list.clear();
			this.save_calllog_list.addAll(save_calllog_list);
		}
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public void setStaffNo(String staffNo) {
		this.staffNo = staffNo;
	}

	/**
	 * Leaves out sid, raw_id, the saved list and both boolean flags.
	 */
	@Override
	public String toString() {
		return "AllCallLogListDomain [contact_id=" + contact_id
				+ ", first_type=" + first_type + ", all_calllog_list="
				+ all_calllog_list + ", miss_calllog_list="
				+ miss_calllog_list + ", income_calllog_list="
				+ income_calllog_list + ", out_calllog_list="
				+ out_calllog_list + ", name=" + name + ", num=" + num
				+ ", staffNo=" + staffNo + ", staffName=" + staffName
				+ ", num_type=" + num_type + "]";
	}

}
